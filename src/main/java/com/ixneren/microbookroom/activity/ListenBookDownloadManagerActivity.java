/*
 * Shows the unfinished audio-chapter downloads of one book in a half-screen list and lets the user
 * pause or resume each one. initData picks tasks from the shared DownloadManager, initView binds
 * them to the adapter, and each getView attaches a fresh listener to the row's task so download
 * callbacks redraw that row through refresh. When a task finishes, onFinish or refresh updates the
 * database, posts the chapter to the bookshelf and removes the task. Rows are dropped from the
 * list the adapter shares with the activity, and the screen closes once that list is empty,
 * telling the home screen to update if it is the current activity.
 */
package com.ixneren.microbookroom.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.IAddNewListenTask;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.onlinebookstore.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * desc : 听书下载管理
 */
public class ListenBookDownloadManagerActivity extends BaseActivity {
    private ListView mListview;
    /**
     * The adapter keeps this same list as listDatas, so any row it removes also disappears from
     * here.
     */
    private List<DownloadInfo> mDatas = new ArrayList<>();
    private String mBookId;
    private ListenDownloadAdapter mAdapter;
    private DownloadManager downloadManager;
    /**
     * Static, so it is shared by every instance and outlives the activity; onFinish calls it only
     * on a successful download.
     */
    private static IAddNewListenTask addNewListen;

    public static void setAddNewListenTask(IAddNewListenTask addNew){
        addNewListen = addNew;
    }

    @Override
    public void initData() {
        // A task is listed only if its chapter's book id equals this extra; if the extra is
        // missing, equals(null) is false and no task is listed.
        mBookId = getIntent().getStringExtra("mBookId");
        downloadManager = DownloadService.getDownloadManager();
        List<DownloadInfo> allTask = downloadManager.getAllTask();
        for (DownloadInfo info : allTask) {
            // Tasks whose data is not a ChapterInfoNew are skipped, which lets the adapter cast
            // getData() without checking.
            if (info.getData() instanceof ChapterInfoNew) {
                // Every state except FINISH is kept, so NONE, WAITING, DOWNLOADING, PAUSE and
                // ERROR tasks all appear.
                if(((ChapterInfoNew)info.getData()).getBookId().equals(mBookId) && info.getState() != DownloadManager.FINISH){
                    mDatas.add(info);
                }
            }
        }
    }

    @Override
    public void initView() {
        // Lets a tap outside the window close the screen, as with a dialog.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_download_manager);
        mListview = (ListView) findViewById(R.id.lv_download_list);
        WindowManager wm = (WindowManager) UIUtils.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // For example, a 1920-pixel-high display gives a 960-pixel list.
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams layoutParams = mListview.getLayoutParams();
        //列表高度为屏幕高度的一半
        layoutParams.height = height/2;
        mListview.setLayoutParams(layoutParams);
        // The adapter receives mDatas itself, not a copy.
        mAdapter = new ListenDownloadAdapter(this, mDatas);
        mListview.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {

    }

    private class ListenDownloadAdapter extends BaseAdapter {
        private Context context;
        private List<DownloadInfo> listDatas;
        /**
         * One flag for all rows: after the first network-error toast, later network errors stay
         * silent until a click restarts a task and clears the flag.
         */
        private boolean hasTip = false;
        public ListenDownloadAdapter(Context context, List<DownloadInfo> downloadInfoList) {
            this.context = context;
            this.listDatas = downloadInfoList;
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DownloadInfo downloadInfo = listDatas.get(position);
            final ListView listView = (ListView) parent;
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context,R.layout.activity_download_manager_item,null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The holder's task is set before refresh and before the listener is attached, because
            // onProgress compares against it to ignore callbacks for a task this view no longer
            // shows.
            holder.setDownloadInfo(downloadInfo);
            // In the FINISH state, refresh removes this item from listDatas while the row is still
            // being built.
            refresh(downloadInfo,holder);
            ChapterInfoNew chapterInfo = (ChapterInfoNew) downloadInfo.getData();
            if (chapterInfo != null) {
                holder.mTitle.setText(chapterInfo.getChapterName());
            }
            holder.mState.setOnClickListener(holder);
            // A new listener replaces the task's previous one on each getView, and the holder in
            // its user tag is how callbacks reach the row's views.
            final DownloadListener downloadListener = new ListenBookDownloadListener(downloadInfo, listView);
            downloadListener.setUserTag(holder);
            downloadInfo.setListener(downloadListener);
            return convertView;
        }

        private class ListenBookDownloadListener extends DownloadListener{

            private DownloadInfo downloadInfo;
            private ListView listView;
           public ListenBookDownloadListener(DownloadInfo downloadInfo, ListView listView){
               this.downloadInfo  = downloadInfo;
               this.listView = listView;
           }
            @Override
            public void onNetWorkError(DownloadInfo downloadInfo) {
                if (!hasTip){
                    ToastUtils.showToast("网络异常！");
                    hasTip = true;
                }
            }
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                if (getUserTag() == null) return;
                Holder holder = (Holder) getUserTag();
                // A recycled view may now show another task, and this check keeps one chapter's
                // progress from being drawn into another chapter's row.
                if (holder.getDownloadInfo() != this.downloadInfo) return;
                refresh(this.downloadInfo,holder);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                if (getUserTag() == null) return;
                Holder holder = (Holder) getUserTag();
                // The chapter is read from this listener's own task, not from the callback argument.
                DownloadInfo download = this.downloadInfo;
                ChapterInfoNew chapter = (ChapterInfoNew) download.getData();
                //章节文件不存在，视为下载失败
                if (BookUtils.isBookNull(chapter.getChapterPath())) {
                    ToastUtils.showToast(chapter.getChapterName() + "未下载成功，请重新下载");
                    DBUtils.getInstance().deleteChapterById(chapter.getBookId(), chapter.getChapterId());
                    List<ChapterInfoNew> chapters = DBUtils.getInstance().getAllChaptersByBookId(chapter.getBookId());
                    // A null result skips the book deletion; only a non-null, empty list triggers
                    // it.
                    if (chapters != null && chapters.size() == 0) {
                        DBUtils.getInstance().deleteBookInfo(chapter.getBookId(), 1);
                    }
                    // The task is removed under both key forms, each built by string
                    // concatenation; for example, book id "12" and chapter id "3" give the key
                    // "123".
                    downloadManager.removeTask(chapter.getBookId() + chapter.getChapterId());
                    downloadManager.removeTask(chapter.getAudioShId() + chapter.getAudioEpisodeShId());

                    // This also shrinks the activity's mDatas, because both names refer to the
                    // same list.
                    listDatas.remove(download);
                    mAdapter.notifyDataSetChanged();
                    // With no rows left the screen closes, and the home screen is told to update
                    // only if it is the current activity.
                    if (listDatas.size() <= 0){
                        finish();
                        if (FBReaderApplication.CURRENT_ACTIVITY != null && FBReaderApplication.CURRENT_ACTIVITY instanceof HomeNewActivity){
                            ((HomeNewActivity)FBReaderApplication.CURRENT_ACTIVITY).notifyListenBook();
                        }
                    }
                } else {
                    // The success path updates the chapter state and the book's recent number,
                    // calls addNewListen, removes both task keys and posts to the bookshelf. It
                    // does not remove the row here; refresh removes a FINISH row when it is drawn
                    // again and repeats these database and bookshelf steps.
                    DBUtils.getInstance().updateChapterState(chapter.getBookId(), chapter.getChapterId(), 4);
                    DBUtils.getInstance().updateRecentNo(chapter.getBookId());
                    if (addNewListen != null){
                        addNewListen.addNewListenTask();
                    }
                    downloadManager.removeTask(chapter.getBookId() + chapter.getChapterId());
                    downloadManager.removeTask(chapter.getAudioShId() + chapter.getAudioEpisodeShId());
                    ToastUtils.showToast(chapter.getChapterName() + "下载完成");
                    /**添加到书架**/
                    new PostBookShelfData().addListenShelfData(chapter.getBookId(), chapter.getChapterId(), chapter.getAudioShId());
                }
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                if (getUserTag() == null) return;
                // Reads the chapter from this listener's own task, like onFinish, and shows the
                // toast only while a holder is attached.
                ChapterInfoNew chapter = (ChapterInfoNew) this.downloadInfo.getData();
                ToastUtils.showToast(chapter.getChapterName() + "下载失败");
            }
        }

        private void refresh(DownloadInfo downloadInfo, Holder holder) {
            // Cleared first so that only the DOWNLOADING case shows a percentage.
            holder.mProgress.setText("");
            if (downloadInfo == null) return;
            int state = downloadInfo.getState();
            ChapterInfoNew chapter = (ChapterInfoNew) downloadInfo.getData();
            switch (state) {
                // NONE is drawn the same as PAUSE.
                case DownloadManager.NONE:
                    holder.mState.setBackgroundResource(R.drawable.btn_download_press);
                    holder.mStateTv.setText("暂停下载");
                    break;
                case DownloadManager.WAITING:
                    holder.mState.setBackgroundResource(R.drawable.btn_download_pause);
                    holder.mStateTv.setText("等待下载");
                    break;
                case DownloadManager.DOWNLOADING:
                    // Rounds to two decimals: a progress of 0.12345 gives 1234.5, rounded to 1235,
                    // and 1235 / 100 prints as "12.35%".
                    holder.mProgress.setText(Math.round(downloadInfo.getProgress() * 10000)*1.0f/100  + "%");
                    holder.mState.setBackgroundResource(R.drawable.btn_download_pause);
                    holder.mStateTv.setText("正在下载");
                    break;
                case DownloadManager.PAUSE:
                    holder.mState.setBackgroundResource(R.drawable.btn_download_press);
                    holder.mStateTv.setText("暂停下载");
                    break;
                case DownloadManager.FINISH:
                    // Repeats the success steps of onFinish, then removes the row and the task
                    // under its own key.
                    DBUtils.getInstance().updateChapterState(chapter.getBookId(), chapter.getChapterId(), 4);
                    DBUtils.getInstance().updateRecentNo(chapter.getBookId());
                    /**添加到书架**/
                    new PostBookShelfData().addListenShelfData(chapter.getBookId(), chapter.getChapterId(), chapter.getAudioShId());
                    listDatas.remove(downloadInfo);
                    downloadManager.removeTask(downloadInfo.getTaskKey());
                    // Redraws the list without the removed row; an empty list then closes the
                    // screen as in onFinish.
                    mAdapter.notifyDataSetChanged();
                    if (listDatas.size() <= 0){
                        finish();
                        if (FBReaderApplication.CURRENT_ACTIVITY != null && FBReaderApplication.CURRENT_ACTIVITY instanceof HomeNewActivity){
                            ((HomeNewActivity)FBReaderApplication.CURRENT_ACTIVITY).notifyListenBook();
                        }
                    }
                    break;
                case DownloadManager.ERROR:
                    // There is no break, so control falls through to default; the state text keeps
                    // whatever the view showed before.
                    holder.mState.setBackgroundResource(R.drawable.btn_download_press);
                default:
                    break;
            }
        }

        /**
         * Caches the row's views and handles its state button; it keeps the row's current task so
         * a click acts on the task now shown in that view.
         */
        private class Holder implements View.OnClickListener{
            private TextView mTitle;
            private  TextView mProgress;
            private ImageButton mState;
            private TextView mStateTv;
            private DownloadInfo downloadInfo;
            public Holder(View view) {
                mTitle = (TextView) view.findViewById(R.id.tv_book_title);
                mProgress = (TextView) view.findViewById(R.id.tv_book_download_pre);
                mState = (ImageButton) view.findViewById(R.id.ib_download_statu);
                mStateTv = (TextView) view.findViewById(R.id.tv_book_download_statu);
            }

            public void setDownloadInfo(DownloadInfo downloadInfo){
                this.downloadInfo  = downloadInfo;
            }

            public DownloadInfo getDownloadInfo(){
                return this.downloadInfo ;
            }

            @Override
            public void onClick(View v) {
                // The button image changes at once, before the manager's next callback redraws the
                // row through refresh.
                if (v.getId() == R.id.ib_download_statu){
                    int status = downloadInfo.getState();
                    switch (status){
                        // A click restarts a task in NONE, PAUSE or ERROR and pauses one that is
                        // WAITING or DOWNLOADING; clearing hasTip before a restart lets the next
                        // network error show its toast again.
                        case DownloadManager.NONE:
                            mState.setBackgroundResource(R.drawable.btn_download_pause);
                            hasTip = false;
                            downloadManager.restartTask(downloadInfo.getTaskKey());
                            break;
                        case DownloadManager.WAITING:
                            mState.setBackgroundResource(R.drawable.btn_download_press);
                            downloadManager.pauseTask(downloadInfo.getTaskKey());
                            break;
                        case DownloadManager.PAUSE:
                            // A paused task resumes only when wifiConform calls allow(); until
                            // then the row is left unchanged.
                            wifiConform(new WifiConformListener() {
                                @Override
                                public void allow() {
                                    mState.setBackgroundResource(R.drawable.btn_download_pause);
                                    hasTip = false;
                                    downloadManager.restartTask(downloadInfo.getTaskKey());
                                }
                            });
                            break;
                        case DownloadManager.ERROR:
                            mState.setBackgroundResource(R.drawable.btn_download_pause);
                            hasTip = false;
                            downloadManager.restartTask(downloadInfo.getTaskKey());
                            break;
                        case DownloadManager.DOWNLOADING:
                            mState.setBackgroundResource(R.drawable.btn_download_press);
                            downloadManager.pauseTask(downloadInfo.getTaskKey());
                            break;
                        // A click in any other state, such as FINISH, does nothing.
                        default:
                            break;
                    }
                }
            }
        }
    }

}
