/*
 * Shows the user's e-book shelf and opens a tapped book, in MuPDFActivity for .pdf paths and in
 * FBReader otherwise. Each shelf cell is a group produced by DataUtils.handleData over the
 * database book list. A group holding one book with folder id 0 is a single book; any other group
 * is a folder, which opens InnerBookShelvesDialog. onResume reloads through initData and re-marks
 * books pending deletion, while the add and delete callbacks reload through notifyBookFragment.
 * Long presses flip the static delete-mode flag and report it through refreshUI. currPos remembers
 * the opened cell so onResume can write back the reading percentage from GloableParams.pre.
 */
package com.ixneren.microbookroom.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.adapter.BookFragmentRecyclerAdapter;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.download.IAddNewBookTask;
import com.ixneren.microbookroom.listener.IDeleteBookRefreshUI;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DataUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.microbookroom.view.InnerBookShelvesDialog;
import com.ixneren.microbookroom.view.MyItemDecoration;
import com.ixneren.microbookroom.view.RecyclerViewNoBugLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadManager;
import okserver.download.DownloadService;

import org.geometerplus.android.fbreader.FBReader;

/**
 * 电子书书籍主界面
 */
public class BookFragment extends Fragment implements BookFragmentRecyclerAdapter.OnItemClickLitener, IAddNewBookTask {
	private RelativeLayout book_nodata; //暂无书籍界面
	/**
	 * Static, so other classes can reach the shelf adapter; each initViews call replaces it with
	 * this instance's adapter.
	 */
	public static BookFragmentRecyclerAdapter mAdapter;//书籍适配器
	private BookView mBookView;//书籍封面视图
	private IDeleteBookRefreshUI refreshUI;//删除界面更新UI
	/**
	 * Static and shared: while true, taps on single books open nothing, and each long press flips
	 * it.
	 */
	public static boolean bookIsDeleteMode = false;//是否删除书籍标志
	/**
	 * 定义的一个二重集合
	 */
	public List<List<BookInfoNew>> mBookInfoList = new ArrayList<>();
	/**
	 * 当前位置
	 */
	public int currPos = -1;

	/**
	 * 标签名
	 */
	private final String Tag = "BookFragment";
	/**
	 * 最小点击时间
	 */
	private int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * 最后的点击时间
	 */
	private long lastClickTime = 0;
	/**
	 * 下载管理器
	 */
	private DownloadManager downloadManager;
	/**
	 * 列表视图
	 */
	private android.support.v7.widget.RecyclerView rv_bookShelves;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogUtils.e(Tag, "onCreateView");
		downloadManager = DownloadService.getDownloadManager();
		View rootView = inflater.inflate(R.layout.book_fragment_shelf, container, false);
		initViews(rootView);

		return rootView;
	}

	/**
	 * 初始化控件
	 *
	 * @param rootView 根视图
	 */
	private void initViews(View rootView) {
		LogUtils.e(Tag, "initViews");
		rv_bookShelves = (android.support.v7.widget.RecyclerView) rootView.findViewById(R.id.rv_bookShelves);
		//设置RecyclerView的布局管理器
		RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 3);
		rv_bookShelves.setLayoutManager(mLayoutManager);
		MyItemDecoration decoration = new MyItemDecoration(getActivity());
		rv_bookShelves.addItemDecoration(decoration);
		book_nodata = (RelativeLayout) rootView.findViewById(R.id.book_nodata);
		// The adapter starts with the empty list; onResume fills it through initData.
		mAdapter = new BookFragmentRecyclerAdapter(getActivity(), mBookInfoList);
		mAdapter.setAddNewBookTask(this);
		mAdapter.setListener(this);
		rv_bookShelves.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		LogUtils.e(Tag, "onResume");
		super.onResume();
		// On return from a book opened from a single-book cell, this copies GloableParams.pre onto
		// that entry as its read percentage, then clears both markers so it happens only once. The
		// size check skips the update if the shelf has shrunk since.
		if (currPos >= 0) {
			if (mBookInfoList.size() > currPos) {
				if (mBookInfoList.get(currPos).size() == 1 && mBookInfoList.get(currPos).get(0).getFolderId() == 0) {
					mBookInfoList.get(currPos).get(0).setReadNumPer(GloableParams.pre);
					currPos = -1;
					GloableParams.pre = -1;
				}
			}
		}
		// BookShelfFragment.deleteBooks holds the books chosen for deletion; passing it restores
		// their selection marks after a resume.
		initData(BookShelfFragment.deleteBooks);
	}

	/**
	 * 初始化数据
	 */
	public void initData(List<BookInfoNew> deleteBooks) {
		LogUtils.e(Tag, "initData");
		// The grouped list is rebuilt from the database every time, so selection flags come only
		// from the loop below.
		mBookInfoList = DataUtils.getInstance().handleData(DBUtils.getInstance().getAllBookList(0), 0);
		if (deleteBooks != null) {
			// Marks every entry whose book id matches a pending deletion, scanning all cells; a
			// book listed twice is simply marked again.
			for (int i = 0; i < deleteBooks.size(); i++) {
				BookInfoNew deleteBook = deleteBooks.get(i);
				for (int j = 0; j < mBookInfoList.size(); j++) {
					for (int k = 0; k < mBookInfoList.get(j).size(); k++) {
						if (deleteBook.getBookId().equals(mBookInfoList.get(j).get(k).getBookId())) {
							mBookInfoList.get(j).get(k).setSelected(true);
						}
					}
				}
			}
		}
		mAdapter.setDatas(mBookInfoList);
		// An empty shelf hides the list and shows the no-data view instead.
		if (mBookInfoList.size() == 0) {
			book_nodata.setVisibility(View.VISIBLE);
			rv_bookShelves.setVisibility(View.GONE);
		} else {
			book_nodata.setVisibility(View.GONE);
			rv_bookShelves.setVisibility(View.VISIBLE);
		}

	}

	public void setRefreshUI(IDeleteBookRefreshUI refreshUI) {
		this.refreshUI = refreshUI;
	}

	/**
	 * 打开书籍
	 *
	 * @param bookInfo 书籍信息
	 */
	private void openLocalBook(final BookInfoNew bookInfo, BookView bookView, BookView bookCover) {
		bookView.openBook();
		int[] location = new int[2];
		bookCover.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
		bookView.setLocation(location);
		LogUtils.e("--打开书籍bookInfo--", "" + bookInfo);

		// The reader starts 800 ms after openBook and setLocation are called on the cover view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String dstPath = bookInfo.getBookDecPath(getActivity());
				LogUtils.e("dstPath", dstPath);
				// A null path means there is nothing to open, so the tap ends without a message.
				if (dstPath == null) {
					return;
				}
				// Only a lowercase or all-uppercase .pdf suffix goes to MuPDFActivity; any other
				// path, including .Pdf, goes to FBReader.
				if (dstPath.endsWith(".pdf") || dstPath.endsWith(".PDF")) { //pdf
					Uri mUri = Uri.parse(dstPath);
					if (mUri != null) {
						Intent docIntent = new Intent(UIUtils.getContext(), MuPDFActivity.class);
						docIntent.setAction(Intent.ACTION_VIEW);
						docIntent.setData(mUri);
						docIntent.putExtra("mBookInfo", bookInfo);
						// NEW_TASK lets the activity start from a context that may not be an
						// Activity.
						docIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UIUtils.getContext().startActivity(docIntent);
					}
				} else {
					Uri uri = Uri.parse(dstPath);
					try {
						// Any exception while opening the file becomes a toast instead of a crash.
						FBReader.openBookActivity(UIUtils.getContext(), null, null, uri, bookInfo);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToast("文件打开失败！");
					}
				}
			}
		}, 800);

	}

	@Override
	public void addNewBookTask() {
		notifyBookFragment();
	}

	@Override
	public void deleteNewBookTask() {
		notifyBookFragment();
	}

	/**
	 * Same reload as initData but without re-marking pending deletions, so selection flags are not
	 * restored here.
	 */
	public void notifyBookFragment() {
		mBookInfoList = DataUtils.getInstance().handleData(DBUtils.getInstance().getAllBookList(0), 0);
		LogUtils.e("notifyBookFragment", "mBookInfoList.size()=" + mBookInfoList.size());
		mAdapter.setDatas(mBookInfoList);
		if (mBookInfoList.size() == 0) {
			book_nodata.setVisibility(View.VISIBLE);
			rv_bookShelves.setVisibility(View.GONE);
		} else {
			book_nodata.setVisibility(View.GONE);
			rv_bookShelves.setVisibility(View.VISIBLE);
		}

	}


	//打开书籍
	@Override
	public void onItemClick(View view, int position) {
		//防止重复点击
		long currentTimeMillis = System.currentTimeMillis();
		// A tap counts only if more than 1000 ms have passed since the last counted tap: with the
		// last at 5000, a tap at 6000 is ignored and one at 6001 goes through. Ignored taps leave
		// lastClickTime unchanged.
		if (currentTimeMillis - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTimeMillis;
			final int[] location = new int[2];

			BookView bookCover = (BookView) view.findViewById(R.id.shelves_bookcover_img);

			mBookView = (BookView) view.findViewById(R.id.shelves_bookcover_img);

			mBookView.getLocationInWindow(location);
			mBookView.setLocation(location);

			// Reloads if the list is still empty; the bound check below then drops taps on
			// positions the reload does not cover.
			if (mBookInfoList.size() == 0)
				initData(null);
			if (position >= mBookInfoList.size()) return;
			List<BookInfoNew> bookInfos = mBookInfoList.get(position);
			BookInfoNew bookInfo = null;
			if (bookInfos != null && bookInfos.size() == 1 && bookInfos.get(0).getFolderId() == 0) {
				bookInfo = bookInfos.get(0);
			}
			// In delete mode, or for folder cells where bookInfo stays null, the tap opens
			// nothing; folders are handled by onManyBookItemClick.
			if (bookIsDeleteMode)
				return;
			if (bookInfo == null) return;
			if (bookInfo.getBookType() == 0) {
				// A book with this exact id opens directly, without a download-manager lookup.
				if (bookInfo.getBookId().equalsIgnoreCase("134827")) {
					// currPos is set only when a book actually opens, so onResume writes progress
					// back to the right cell.
					currPos = position;
					openLocalBook(bookInfo, mBookView, bookCover);
				} else {
					// The download record is looked up first by book id, then by bookShId; if
					// neither is found, nothing happens. State 4 on the book or its record opens
					// it, state 2 shows the still-downloading toast, and any other state does
					// nothing.
					if (downloadManager.getDownloadInfo(bookInfo.getBookId()) != null) {
						if (bookInfo.getBookState() == 4 || downloadManager.getDownloadInfo(bookInfo.getBookId()).getState() == 4) {
							currPos = position;
							openLocalBook(bookInfo, mBookView, bookCover);
						} else if (downloadManager.getDownloadInfo(bookInfo.getBookId()).getState() == 2) { //正在下载文件，请稍后！
							Toast.makeText(getActivity(), "正在下载文件，请稍后！", Toast.LENGTH_SHORT).show();
						}
					} else if (downloadManager.getDownloadInfo(bookInfo.getBookShId()) != null) {
						if (bookInfo.getBookState() == 4 || downloadManager.getDownloadInfo(bookInfo.getBookShId()).getState() == 4) {
							currPos = position;
							openLocalBook(bookInfo, mBookView, bookCover);
						} else if (downloadManager.getDownloadInfo(bookInfo.getBookShId()).getState() == 2) { //正在下载文件，请稍后！
							Toast.makeText(getActivity(), "正在下载文件，请稍后！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	//长按切换删除模式
	@Override
	public void onItemLongClick(View view, int position) {
		// Flips delete mode and passes the cell's first book to the listener; ListenFragment's
		// flag is passed through unchanged.
		List<BookInfoNew> bookInfoNews = mBookInfoList.get(position);
		bookIsDeleteMode = !bookIsDeleteMode;
		if (refreshUI != null)
			refreshUI.refreshUI(bookIsDeleteMode, ListenFragment.listenIsDeleteMode, bookInfoNews.get(0));
	}

	@Override
	public void deleteBook(int size, BookInfoNew bookInfo) {
		if (refreshUI != null)
			refreshUI.getSelectedBookInfo(bookInfo);
	}

	/**
	 * 多本书籍弹框
	 *
	 * @param view
	 * @param position
	 */
	@Override
	public void onManyBookItemClick(View view, int position) {
		// A folder cell opens a dialog over its inner books, and the dialog gets the same
		// refreshUI listener so deletions made inside it reach the host.
		List<BookInfoNew> innerbookLists = mBookInfoList.get(position);

		InnerBookShelvesDialog.Builder builder = new InnerBookShelvesDialog.Builder(getActivity(), innerbookLists);
		builder.setRefreshUI(refreshUI);
		builder.create().show();

	}

	@Override
	public void onManyBookItemLongClick(View view, int position) {
		// Same toggle as onItemLongClick, but it passes null instead of a book.
		bookIsDeleteMode = !bookIsDeleteMode;
		if (refreshUI != null)
			refreshUI.refreshUI(bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
	}


	/**
	 * 从分享中打开相关书籍
	 */
	public void openBookFromShare(final BookInfoNew bookInfo) {

		// Same launch path as openLocalBook, but without the cover animation or currPos, so
		// onResume writes no progress for a book opened this way.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String dstPath = bookInfo.getBookDecPath(getActivity());
				if (dstPath == null) {
					return;
				}
				if (dstPath.endsWith(".pdf") || dstPath.endsWith(".PDF")) {
					Uri mUri = Uri.parse(dstPath);
					if (mUri != null) {
						Intent docIntent = new Intent(UIUtils.getContext(), MuPDFActivity.class);
						docIntent.setAction(Intent.ACTION_VIEW);
						docIntent.setData(mUri);
						docIntent.putExtra("mBookInfo", bookInfo);
						docIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UIUtils.getContext().startActivity(docIntent);
					}
				} else {
					Uri uri = Uri.parse(dstPath);
					try {
						FBReader.openBookActivity(UIUtils.getContext(), null, null, uri, bookInfo);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToast("文件打开失败！");
					}
				}
			}
		}, 800);
	}
}
