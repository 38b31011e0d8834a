/*
 * Shows the local listen shelf as a three-column grid of groups, each either one standalone book
 * or a folder of books, and opens the player for a tapped book. initData, notifyListenFragment and
 * addNewListenTask all rebuild the groups from the DBUtils type-1 books through
 * DataUtils.handleData, push them to the adapter and swap the grid with the no-data layout. Long
 * clicks flip a static delete-mode flag and report it, along with BookFragment's flag, to the
 * host's IDeleteBookRefreshUI; folder groups open in an InnerListenShelvesDialog.
 */
package com.ixneren.microbookroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.MediaPlayerActivity;
import com.ixneren.microbookroom.adapter.ListenFragmentRecyclerAdapter;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.IAddNewListenTask;
import com.ixneren.microbookroom.listener.IDeleteBookRefreshUI;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DataUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.SingleToast;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.microbookroom.view.InnerListenShelvesDialog;
import com.ixneren.microbookroom.view.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ListenFragment extends Fragment implements IAddNewListenTask, ListenFragmentRecyclerAdapter.OnItemClickLitener {
	private final String Tag = "ListenFragment";
	private RecyclerView rv_listen_bookShelves;
	/**
	 * Static, so it refers to the adapter of the last instance whose view was created, and every
	 * refresh writes through it.
	 */
	public static ListenFragmentRecyclerAdapter mAdapter;
	private RelativeLayout book_listen_nodata;
	public List<List<BookInfoNew>> mBookInfoList = new ArrayList<>();

	// 默认有声书不是编辑模式
	public static boolean listenIsDeleteMode = false;
	/**
	 * Set when a folder dialog is opened and kept afterwards; addNewListenTask calls notifyData on
	 * it whenever it is non-null.
	 */
	private InnerListenShelvesDialog.Builder builder;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		LogUtils.e(Tag, "onCreateView");
		View view = inflater.inflate(R.layout.listen_view, container, false);// 为Fragment加载布局，注意第三个参数一定要为false，不要让其在运行时自动添加到container中，要不然会报错
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		LogUtils.e(Tag, "initViews");
		// view
		rv_listen_bookShelves = (RecyclerView) view.findViewById(R.id.rv_listen_bookShelves);

		// 设置布局管理器
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		rv_listen_bookShelves.setLayoutManager(gridLayoutManager);

		MyItemDecoration myItemDecoration = new MyItemDecoration(getActivity());
		rv_listen_bookShelves.addItemDecoration(myItemDecoration);

		book_listen_nodata = (RelativeLayout) view.findViewById(R.id.book_listen_nodata);
		// adapter
		mAdapter = new ListenFragmentRecyclerAdapter(getActivity(), mBookInfoList);
		rv_listen_bookShelves.setAdapter(mAdapter);
		mAdapter.setAddNewListenTask(this);
		mAdapter.setListener(this);
	}

	@Override
	public void onResume() {
		LogUtils.e(Tag, "onResume");
		super.onResume();
			// Reloads on every resume and re-marks the books listed in
			// BookShelfFragment.deleteBooks, so a pending delete selection survives the rebuild.
			initData(BookShelfFragment.deleteBooks);
	}

	private void initData(List<BookInfoNew> deleteBooks) {
		LogUtils.e(Tag, "initData");

		mBookInfoList = DataUtils.getInstance().handleData(DBUtils.getInstance().getAllBookList(1), 1);

		// Each deleted book is compared by id with every book in every group, so an id found in
		// several groups is marked in each; a null list skips the marking.
		if (deleteBooks != null) {
			for (int i = 0; i < deleteBooks.size(); i ++){
				BookInfoNew book = deleteBooks.get(i);
				for (int j = 0; j < mBookInfoList.size(); j ++){
					for (int k = 0; k < mBookInfoList.get(j).size(); k++){
						BookInfoNew bookInfoNew = mBookInfoList.get(j).get(k);
						if (book.getBookId().equals(bookInfoNew.getBookId())){
							mBookInfoList.get(j).get(k).setSelected(true);
						}
					}
				}
			}
		}

		mAdapter.setDatas(mBookInfoList);
		if (mBookInfoList.size() == 0) {
			//没有数据的情况
			book_listen_nodata.setVisibility(View.VISIBLE);
			rv_listen_bookShelves.setVisibility(View.GONE);
		} else {
			//有数据的情况
			book_listen_nodata.setVisibility(View.GONE);
			rv_listen_bookShelves.setVisibility(View.VISIBLE);
		}
	}

	private IDeleteBookRefreshUI refreshUI;

	public void setRefreshUI(IDeleteBookRefreshUI refreshUI) {
		this.refreshUI = refreshUI;
	}

	public void notifyListenFragment() {
		// Same rebuild as initData but without restoring selections from deleteBooks.
		mBookInfoList = DataUtils.getInstance().handleData(DBUtils.getInstance().getAllBookList(1), 1);

		mAdapter.setDatas(mBookInfoList);
		if (mBookInfoList.size() == 0) {
			//没有数据的情况
			book_listen_nodata.setVisibility(View.VISIBLE);
			rv_listen_bookShelves.setVisibility(View.GONE);
		} else {
			//有数据的情况
			book_listen_nodata.setVisibility(View.GONE);
			rv_listen_bookShelves.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void addNewListenTask() {
		// The list is rebuilt on the calling thread and the views are changed on the UI thread;
		// when detached, the field is still replaced but the screen is not touched.
		mBookInfoList = DataUtils.getInstance().handleData(DBUtils.getInstance().getAllBookList(1), 1);
		if (getActivity() == null) return;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.setDatas(mBookInfoList);
				if (builder != null){
					builder.notifyData();
				}
				if(mBookInfoList.size()==0){
					//没有数据的情况
					book_listen_nodata.setVisibility(View.VISIBLE);
					rv_listen_bookShelves.setVisibility(View.GONE);
				}else{
					//有数据的情况
					book_listen_nodata.setVisibility(View.GONE);
					rv_listen_bookShelves.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onItemClick(View view, int position) {
		//点击没数据则重给赋值
		if (mBookInfoList.size() == 0){
			initData(null);
		}
		//获取点击的某一本书
		List<BookInfoNew> bookInfoNewList = mBookInfoList.get(position);
		BookInfoNew bookInfoNew = null;
		// Only a group holding exactly one book with folder id 0 counts as a playable book; folder
		// groups leave bookInfoNew null and end at the toast below.
		if (bookInfoNewList != null && bookInfoNewList.size() == 1 && bookInfoNewList.get(0).getFolderId() == 0) {
			bookInfoNew = bookInfoNewList.get(0);
		}

		long currentTime = System.currentTimeMillis();
		// Clicks too close to the last accepted one are dropped without moving the clock: with
		// lastClickTime 4500, a click at 5000 (gap 500) is ignored and one at 5600 (gap 1100) is
		// accepted.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;

			if (!listenIsDeleteMode) {  //不是编辑状态
				// An empty chapter list for type 4 is handled as a catalogue still downloading.
				List<ChapterInfoNew> chapterList = bookInfoNew == null ? null : DBUtils.getInstance().getChaptersByBookId(
						bookInfoNew.getBookId(), 4);
				if (bookInfoNew == null || chapterList.isEmpty()) {
					//TODO:目录未下载

					Toast.makeText(UIUtils.getContext(), "下载中，请稍后。", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			boolean isTheSameBook = false;
				// Compared before currentPlayBookID is overwritten below, otherwise the new book
				// would always match itself.
				if (GloableParams.currentPlayBookID != null && GloableParams.currentPlayBookID.equals(
						bookInfoNew.getBookId())) {
					isTheSameBook = true;
				}
				GloableParams.currentPlayChapter = 0;
				GloableParams.currentBookName = bookInfoNew.getBookName();
				GloableParams.currentPlayBookID = bookInfoNew.getBookId();

				Intent intent = new Intent(UIUtils.getContext(), MediaPlayerActivity.class);
				intent.putExtra("mBookInfo", bookInfoNew);
				intent.putExtra("isTheSameBook", isTheSameBook);
				UIUtils.startActivity(intent);
			}
		}
	}

	private int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onItemLongClick(View view, int position) {
		List<BookInfoNew> bookInfoNewList = mBookInfoList.get(position);
		listenIsDeleteMode = !listenIsDeleteMode;
		if (refreshUI != null) {
			refreshUI.refreshUI(BookFragment.bookIsDeleteMode, listenIsDeleteMode, bookInfoNewList.get(0));
		}
	}

	@Override
	public void deleteBook(int position, BookInfoNew bookInfoNew) {
		String id = bookInfoNew.getBookId();
		// The book that is currently playing cannot be selected for deletion; the id is compared
		// by equals, so it must be non-null.
		if (id.equals(GloableParams.currentPlayBookID)) {
			SingleToast.showToast("文件正在播放，无法删除！", getActivity());
		} else {
			if (refreshUI != null) {
				refreshUI.getSelectedBookInfo(bookInfoNew);
			}
		}
	}

	@Override
	public void onManyBookItemClick(View view, int item) {
		List<BookInfoNew> bookInfoNewList = mBookInfoList.get(item);
		// The dialog gets the same refreshUI, so selections made inside a folder report to the
		// same listener as the grid.
		builder =  new InnerListenShelvesDialog.Builder(getActivity(), bookInfoNewList, this);
		builder.setRefreshUI(refreshUI);
		builder.create().show();
		return;
	}

	@Override
	public void onManyBookItemLongClick(View view, int item) {
		// Unlike onItemLongClick, no book is reported for a folder group.
		listenIsDeleteMode = !listenIsDeleteMode;
		if (refreshUI != null) {
			refreshUI.refreshUI(BookFragment.bookIsDeleteMode, listenIsDeleteMode, null);
		}
		return;
	}
}
