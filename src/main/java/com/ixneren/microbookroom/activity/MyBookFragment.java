/*
 * Shows the user's books of one type in a grid and opens, deletes or tracks their downloads. The
 * grid is filled from books already in the database and, for type 0, from books still queued in
 * the DownloadManager. onResume rebuilds that list and adapter each time, after writing back the
 * read percentage of the book that was last opened. A tap opens a finished book (PDF in
 * MuPDFActivity, other files in FBReader, audio in MediaPlaybackActivity). A long press toggles
 * delete mode, and the adapter's delBook callback removes database rows and files.
 * onChapterNumberChanged drops an audio book once it has no chapters left.
 */
package com.ixneren.microbookroom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixneren.microbookroom.DataBaseAdapter;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.OnChapterNumberChangedListener;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.adapter.MyBookAdapter;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.CatalogInfo;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.bean.DownloadInfo;
import com.ixneren.microbookroom.download.DownloadManager;
import com.ixneren.microbookroom.download.DownloadService;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.music.MediaPlaybackActivity;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.microbookroom.view.MyGridView;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class MyBookFragment extends Fragment implements AdapterView.OnItemClickListener, OnChapterNumberChangedListener, AdapterView.OnItemLongClickListener, MyGridView.OnTouchBlankPositionListener {
	private BookView mBookView;
	private ListView mBookListView;
	private MyGridView mBookGridView;
	private MyBookAdapter mAdapter;
	private int mBookType; // 0 我的图书 1我的听书
	private DataBaseAdapter mDb;
	private List<BookInfo> mBookInfoList;
	private DownloadManager mDownloadManager;
	LinearLayout mContentView;
	public int currPos=-1;
	private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    public boolean mIsDeleteMode = false;
	/**
	 * The type is read back from the "booktype" argument in onCreateView.
	 */
	public static MyBookFragment newInstance(int bootype) {
		MyBookFragment fragment = new MyBookFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("booktype", bootype);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The database and grid are set up here, before onResume's initBookData sets an adapter on
		// mBookGridView.
		mDb = new DataBaseAdapter(getActivity());
		mBookType = getArguments().getInt("booktype");
		mDownloadManager = DownloadService.getDownloadManager(getActivity());

		mContentView = (LinearLayout) inflater.inflate(R.layout.book_view, null);
		initViews();
		return mContentView;
	}

	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause for page analytics.
		MobclickAgent.onPageStart("MyBookFragment");
		// currPos is set only when a book is opened. The value in GloableParams.pre is copied into
		// that book once, and both are reset to -1.
		if(currPos>=0){
			mBookInfoList.get(currPos).setReadNumPer(GloableParams.pre);
			mAdapter.setData(mBookInfoList);
			currPos=-1;
			GloableParams.pre=-1;
		}
		initBookData();
		Log.e("ltt", "onResume");
		super.onResume();
	}

	private void initBookData() {
		// The list and adapter are replaced on every call, so nothing in the old list carries
		// over.
		mBookInfoList = mDb.getAlreadyDownloadList(mBookType);
		// 如果是我的书
		if (mBookType == 0) {
			mBookInfoList.addAll(getNeedDownloadList());
		}


		// The anonymous subclass sends the adapter's delete action to delLocalBook.
		mAdapter = new MyBookAdapter(getActivity(), mBookInfoList) {
			@Override
			public void delBook(int pos, BookInfo downloadInfo) {
				delLocalBook(pos, downloadInfo);

			}
		};

		mBookGridView.setAdapter(mAdapter);

	}

	private List<BookInfo> getNeedDownloadList() {
		List<BookInfo> needDownloadList = new ArrayList<BookInfo>();
		List<DownloadInfo> downloadList = mDownloadManager.getDownloadList();
		for (DownloadInfo downloadItem : downloadList) {
			// The download list also holds chapter entries; only whole books are shown here.
			if (downloadItem instanceof BookInfo) {
				needDownloadList.add((BookInfo) downloadItem);
			}
		}

		return needDownloadList;
	}

	private void initViews() {
		mBookListView = (ListView) mContentView.findViewById(R.id.booklist_listview);
		mBookListView.setOnItemClickListener(this);

		mBookGridView  = (MyGridView) mContentView.findViewById(R.id.booklist_gridview);
		mBookGridView.setOnItemClickListener(this);
		mBookGridView.setOnItemLongClickListener(this);
		mBookGridView.setOnTouchBlankPositionListener(this);
	}

	private void openLocalBook(final BookInfo bookInfo, final BookView mBookView, final BookView mCloseBookView) {
		// Shadows the field: this is the clicked book's type, not the fragment's type.
		final int mBookType = bookInfo.getBookType();

		if (mBookType == 0) {

			mBookView.openBook(); // 打开显示动画

			int[] location = new int[2];
			mCloseBookView.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			mBookView.setLocation(location);

			// The 800 ms delay gives the open animation time to run before the reader starts.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					String dstPath = bookInfo.getBookDecPath(getActivity());
					if (dstPath != null) {
						// Only an all-lowercase or all-uppercase extension counts, so "a.Pdf" goes
						// to FBReader.
						if (dstPath.endsWith(".pdf") || dstPath.endsWith(".PDF")) {
							Uri uri = Uri.parse(dstPath);
							if (uri != null) {
								Intent intent = new Intent(UIUtils.getContext(), MuPDFActivity.class);
								bookInfo.setHandler(null);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								intent.putExtra("mBookInfo", bookInfo);

								// Needed because the activity is started from the application
								// context rather than an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								UIUtils.getContext().startActivity(intent);
							}
						} else {
							Uri uri = Uri.parse(dstPath);
							FBReader.openBookActivity(UIUtils.getContext(), null,  null, uri, bookInfo);
						}
					}

				}
			}, 800);
		} else if (mBookType == 1) {
			// 如果该书没有已下载完成的章节,Toast提示
			List<Chapter> chapters = mDb.getChaptersByBookId(bookInfo.getBookId(), HttpHandler.State.SUCCESS.value());
			
			// An audio book opens only if at least one chapter has finished downloading; otherwise
			// a toast is shown.
			if (bookInfo != null && !chapters.isEmpty()) {
				boolean isTheSameBook = false;
				// isTheSameBook is true when this book is already the one recorded as playing, and
				// playback is set to start at chapter 0.
				if (GloableParams.currentPlayBookID != null
						&& GloableParams.currentPlayBookID.equals(bookInfo.getBookId()))
					isTheSameBook = true;
				GloableParams.currentPlayChapter = 0;
				
				GloableParams.currentBookName = bookInfo.getBookName();
				GloableParams.currentPlayBookID = bookInfo.getBookId();
				
				Intent intent = new Intent(UIUtils.getContext(), MediaPlaybackActivity.class);
				intent.putExtra("mBookInfo", bookInfo);
				intent.putExtra("isTheSameBook", isTheSameBook);
				UIUtils.startActivity(intent);
			} else {
				Toast.makeText(UIUtils.getContext(), "下载中，请稍后。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 添加已下载的对象
	 * 
	 * @param downloadItem
	 *            添加的对象
	 */
	public synchronized void addDownloadInfo(BookInfo downloadItem) {

		// The list and adapter are created here if this is called before onResume has built them;
		// an adapter made here is not yet attached to the grid.
		if (mBookInfoList == null) {
			mBookInfoList = new ArrayList<BookInfo>();
		}
		if (mAdapter == null) {
			mAdapter = new MyBookAdapter(getActivity(), mBookInfoList) {
				@Override
				public void delBook(int pos, BookInfo downloadInfo) {
					delLocalBook(pos, downloadInfo);

				}
			};
		}

		int bookType = downloadItem.getBookType();

		// Only books of this fragment's type are added, and one already in the list is skipped.
		if (mBookType == bookType && !mBookInfoList.contains(downloadItem)) {
			mBookInfoList.add(downloadItem);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/** 屏蔽连点操作 **/
		long currentTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted one are ignored: last at 5000, a tap at 5800
        // gives 800 and is dropped, and a tap at 6001 is accepted.
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
        } else
        	return;
        
		// 1.计算view在当前座标系中的位置，坐标系比是：当前Activity窗口
		int[] location1 = new int[2];
		// The cover of the first visible grid child; its window position is passed to the opening
		// animation.
		BookView mCloseBookView  = (BookView) parent.getChildAt(0).findViewById(R.id.bookcover_img);

		mBookView = (BookView) view.findViewById(R.id.bookcover_img);
		mBookView.getLocationInWindow(location1);
		mBookView.setLocation(location1);

		BookInfo clickItem = mBookInfoList.get(position);
		
		Log.e("ltt", "onItemClick");
		// While delete mode is on, a tap only turns it off.
		if (mIsDeleteMode) {
			mIsDeleteMode = !mIsDeleteMode;
			mAdapter.setIsDeleteMode(mIsDeleteMode);
		} else if (clickItem != null && clickItem.getBookType() == 0) {
			// For type 0, only a finished book opens and one still loading shows a toast; other
			// states do nothing.
			if (clickItem.getState().value() == HttpHandler.State.SUCCESS.value()) {
				currPos = position;
				openLocalBook(clickItem, mBookView, mCloseBookView);
			} else if (clickItem.getState().value() == HttpHandler.State.LOADING.value()) {
				Toast.makeText(getActivity(), "正在下载文件，请稍后！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Types other than 0 open directly; openLocalBook checks for finished chapters itself.
			currPos = position;
			openLocalBook(clickItem, mBookView, mCloseBookView);
		}

	}

	private void delLocalBook(int position, BookInfo clickItem) {
		// 正在播放的书不能被删除
		if(clickItem.getBookId().equals(GloableParams.currentPlayBookID)){
			Toast.makeText(getActivity(), "文件正在播放，无法删除！", Toast.LENGTH_SHORT).show();
			return;
		}else {
			mDb.deleteBookInfo(clickItem.getBookId(),
					clickItem.getBookType());
			// Catalog rows are deleted only when any exist for this book.
			if (isExistCataLog(clickItem.getBookId())) {
				mDb.deleteCatalogInfoByBookId(clickItem.getBookId());
			}
			mBookInfoList.remove(position);
			mAdapter.notifyDataSetChanged();
			if (mBookType == 0) {
				// Type 0 books still unfinished are taken out of the download queue, and the file
				// at the book's path is deleted.
				if (clickItem.getState() != HttpHandler.State.SUCCESS) {
					mDownloadManager.removeDownload(clickItem);
				}

				ConstantUtil.deleteFileOrFolder(new File(clickItem.getBookPath()));

			} else {
				// Audio books leave the queue only when flagged, and their whole folder under
				// MicrobookRoom/Tings is deleted.
				if (clickItem.isShowDownloadMng()) {
					mDownloadManager.removeDownload(clickItem);
				}
				ConstantUtil.deleteFileOrFolder(new File(ConstantUtil.getSDCardPath() + File.separator
				+ "MicrobookRoom/Tings" 
				+ File.separator + clickItem.getBookId()));
			}
		}

	}

	private boolean isExistCataLog(String bookId) {
		List<CatalogInfo> infos = mDb.getCatalogInfoByBookId(bookId);
		if (infos.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 章节数量变化时,若该书已没有任何章节则移除该书,否则刷新列表
	 */
	@Override
	public void onChapterNumberChanged (DownloadInfo downloadInfo) {
		try {
			// Only chapter notifications are handled; book entries are ignored.
			if (!(downloadInfo instanceof BookInfo)) {
				String bookId = downloadInfo.getBookId();
				int alreadySuccess = mDb.getChaptersByBookId(bookId, HttpHandler.State.SUCCESS.value()).size();
				int unSuccess = mDownloadManager.getChapterByBookId(bookId).size();

				// Counts finished chapters in the database plus unfinished ones in the queue; when
				// both are zero, the book row is deleted.
				if (alreadySuccess + unSuccess <= 0) {

					mDb.deleteBookInfo(bookId, 1);

					for (BookInfo item : mBookInfoList) {
						if (item.getBookId().equals(bookId)) {
							// Returning right after the removal stops the for-each from going on
							// over the changed list.
							mBookInfoList.remove(item);
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				} else {
					mAdapter.onChapterNumberChanged(downloadInfo);
				}
			}

		} catch (NullPointerException e) {

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("ltt", "onItemLongClick");
		// Returning true consumes the long press, so no item click follows.
		mIsDeleteMode = !mIsDeleteMode;
		mAdapter.setIsDeleteMode(mIsDeleteMode);
		return true;
	}
	@Override
	public void onTouchBlankPosition() {
		// Tapping an empty area of the grid leaves delete mode.
		if (mIsDeleteMode) {
			mIsDeleteMode = !mIsDeleteMode;
			mAdapter.setIsDeleteMode(mIsDeleteMode);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyBookFragment");
	}
}
