/*
 * Shows one book's unfinished chapter downloads in a dialog-style activity, with a button on each
 * row to pause or resume that chapter. onCreate reads the book id from the intent and loads its
 * chapters from the shared DownloadManager. It hands that same list object to the adapter, so rows
 * removed by the adapter also leave the activity's list. getView links each chapter's download
 * callback to the row holder showing it, so progress callbacks redraw that row. Chapters that
 * reach SUCCESS or FAILURE are removed, and the activity finishes once the list is empty.
 */
package com.ixneren.microbookroom.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.download.DownloadManager;
import com.ixneren.microbookroom.download.DownloadService;
import com.ixneren.microbookroom.utils.UIUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownLoadManagerActivity extends Activity {
	private ListView mListview;
	private List<Chapter> mChapters;
	private DownloadManager mDownloadManager;
	private DownLoadManagerAdapter mAdapter;
	private String mBookId;

	/**
	 * setFinishOnTouchOutside was added in API 11, so the annotation marks onCreate as needing
	 * Honeycomb.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		setContentView(R.layout.activity_download_manager);
		mBookId = getIntent().getStringExtra("mBookId");
		mDownloadManager = DownloadService.getDownloadManager(this);
		// This list is shared with the adapter, and Holder.refresh removes finished chapters from
		// it.
		mChapters = mDownloadManager.getChapterByBookId(mBookId);
		init();
	}

	/**
	 * 初始化界面组件
	 */
	private void init() {
		mListview = (ListView) findViewById(R.id.lv_download_list);
		WindowManager wm = (WindowManager) UIUtils.getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		ViewGroup.LayoutParams params = mListview.getLayoutParams();
		// The list takes half the display height; on a 1920 px tall display it is 960 px.
		params.height = wm.getDefaultDisplay().getHeight() / 2;
		mListview.setLayoutParams(params);

		mAdapter = new DownLoadManagerAdapter(this, mChapters);
		mListview.setAdapter(mAdapter);
	}

	/**
	 * 下载管理的适配器
	 * 
	 */
	private class DownLoadManagerAdapter extends BaseAdapter {

		private List<Chapter> mChapters;
		private Context mContext;
		private DownloadManager mDownloadManager;

		/**
		 * 实例化
		 * 
		 * @param mContext
		 *            上下文
		 * @param mChapters
		 *            item对象
		 */
		public DownLoadManagerAdapter(Context mContext,
				List<Chapter> mChapters) {
			this.mContext = mContext;
			this.mChapters = mChapters;
			mDownloadManager = DownloadService.getDownloadManager(mContext);
		}

		@Override
		public int getCount() {
			return mChapters.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the click listener below acts on the chapter bound at this position.
			final Chapter mChapter = mChapters.get(position);
			Holder mHolder;
			if (convertView == null) {
				// The chapter given here is replaced by update below whenever a recycled row is
				// rebound.
				mHolder = new Holder(mChapter);
				convertView = View.inflate(mContext,
						R.layout.activity_download_manager_item, null);
				// 书名
				mHolder.mTitle = (TextView) convertView
						.findViewById(R.id.tv_book_title);
				// 下载进度
				mHolder.mProgress = (TextView) convertView
						.findViewById(R.id.tv_book_download_pre);
				// 下载状态
				mHolder.mState = (ImageButton) convertView
						.findViewById(R.id.ib_download_statu);

				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}

			mHolder.update(mChapter);

			HttpHandler<File> handler = mChapter.getHandler();
			if (handler != null) {
				@SuppressWarnings("unchecked")
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					// Only set when absent, so repeated getView calls keep the callback that is
					// already attached.
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				// A weak reference lets the row views be collected while a download still holds
				// the callback. Each rebinding overwrites the tag, so only the newest holder for
				// this chapter is refreshed.
				callBack.setUserTag(new WeakReference<Holder>(mHolder));
			}

			final Holder holder1 = mHolder;
			// A new listener is built on every bind and replaces the one left on a recycled
			// button.
			final View.OnClickListener downloadControlListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HttpHandler.State state = mChapter.getState();
					// Active states (waiting, started, loading) stop the download; CANCELLED
					// resumes it; all other states are ignored.
					switch (state) {
					case WAITING:
					case STARTED:
					case LOADING:

						holder1.mState
								.setBackgroundResource(R.drawable.btn_download_press);
						try {
							mDownloadManager.stopDownload(mChapter);
						} catch (DbException e) {
							LogUtils.e(e.getMessage(), e);
						}
						DownLoadManagerAdapter.this.notifyDataSetChanged();
						break;
					case CANCELLED:
						holder1.mState
								.setBackgroundResource(R.drawable.btn_download_pause);
						HttpHandler<File> handler = mChapter.getHandler();
						DownloadManager.ManagerCallBack managerCallBack = null;
						RequestCallBack<File> callBack = null;
						// Reusing the existing DownloadRequestCallBack keeps a resumed download
						// refreshing this row; it stays null when the chapter has no handler.
						DownloadRequestCallBack downLoadCallBack = null;
						if (handler != null) {
							callBack = handler.getRequestCallBack();
							if (callBack instanceof DownloadManager.ManagerCallBack) {
								managerCallBack = (DownloadManager.ManagerCallBack) callBack;
								downLoadCallBack = (DownloadRequestCallBack) managerCallBack
										.getBaseCallBack();
							}
						}
						mDownloadManager.resumeDownload(mChapter,
								downLoadCallBack);
						DownLoadManagerAdapter.this.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			};
			mHolder.mState.setOnClickListener(downloadControlListener);

			return convertView;
		}

		/**
		 * 下载回调,刷新对应的列表项
		 * 
		 */
		private class DownloadRequestCallBack extends RequestCallBack<File> {

			@SuppressWarnings("unchecked")
			private void refreshListItem() {
				// userTag is null until getView has bound this chapter to a row.
				if (userTag == null) {
					return;
				}
				WeakReference<Holder> tag = (WeakReference<Holder>) userTag;
				// The holder may already be collected, and then there is nothing to redraw.
				Holder holder = tag.get();
				if (holder != null) {
					holder.refresh();
				}

			}

			/**
			 * 开始下载
			 */
			@Override
			public void onStart() {
				// Every callback only redraws the row; the displayed values come from the
				// Chapter's own state.
				refreshListItem();
			}

			/**
			 * 下载中
			 */
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				refreshListItem();
			}

			/**
			 * 下载成功
			 */
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				refreshListItem();
			}

			/**
			 * 下载失败
			 */
			@Override
			public void onFailure(HttpException error, String msg) {
				refreshListItem();
			}

			/**
			 * 取消下载
			 */
			@Override
			public void onCancelled() {
				refreshListItem();
			}
		}

		/**
		 * 添加对象的持有者
		 * 
		 */
		private class Holder {
			private TextView mProgress;
			private ImageButton mState;
			private TextView mTitle;
			private Chapter mChapter;

			public Holder(Chapter mChapter) {
				this.mChapter = mChapter;
			}

			/**
			 * item更新数据
			 * 
			 * @param downloadInfo
			 *            下载对象
			 */
			public void update(Chapter downloadInfo) {
				// Rebinding lets a recycled holder show the chapter at its new position.
				this.mChapter = downloadInfo;
				refresh();
			}

			public void refresh() {
				// Cleared first, so every state except LOADING shows no progress text.
				mProgress.setText("");
				mTitle.setText(mChapter.getChapterId());

				HttpHandler.State state = mChapter.getState();
        switch (state) {
          case WAITING:
            mState.setBackgroundResource(R.drawable.btn_download_pause);
            notifyDataSetChanged();
            break;
          case LOADING:
            if (mChapter.getFileSize() > 0) {
              // The multiplication is done in long before dividing: 512000 of 2048000 bytes gives
              // 51200000 / 2048000 = 25, shown as "25%".
              int progress = (int) (mChapter.getDownloadSize() * 100 / mChapter.getFileSize());
              mProgress.setText(progress + "%");
            } else {
              mProgress.setText("0%");
            }
            mState.setBackgroundResource(R.drawable.btn_download_pause);
            mAdapter.notifyDataSetChanged();
            break;
          case SUCCESS:
          case FAILURE:
            // Finished and failed chapters leave this list. When the last one goes, the activity
            // closes itself. Posted, as refresh also runs from getView, while the list lays out
            // its rows.
            final Chapter doneChapter = mChapter;
            new Handler().post(new Runnable() {
              @Override
              public void run() {
                mChapters.remove(doneChapter);
                mAdapter.notifyDataSetChanged();
                // Checked after the removal, so finishing the last chapter closes the activity.
                if (mChapters.size() <= 0) {
                  DownLoadManagerActivity.this.finish();
                }
              }
            });
            break;
          default:
            break;
        }
			}
		}
	}
}
