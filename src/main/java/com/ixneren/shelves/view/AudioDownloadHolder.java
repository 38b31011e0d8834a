/*
 * Binds one audio-chapter download row to its task in the shared download manager and keeps the
 * row in step with that task. On each bind, refreshItemView builds a key from the row's book and
 * chapter ids, looks up the task's DownloadInfo, and fills in the cover, name and chapter. It then
 * attaches a new listener and renders the current state through refreshProcess. Progress callbacks
 * rerun refreshProcess, while finish and error go to the adapter's listener with the key captured
 * at bind time. Row clicks pause or restart the task based on the state cached by the last render,
 * and the delete icon asks the adapter listener to clear the task.
 */
package com.ixneren.shelves.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.login.LoginActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.RoundProgressBar;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.shelves.adapter.DownloadAdapter;
import com.ixneren.shelves.bean.DownloadItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;
import okserver.listener.DownloadListener;

public class AudioDownloadHolder extends AbsViewHolder<DownloadItem, DownloadAdapter> {
    /**
     * Null until refreshItemView finds a task for the key. The row click and refreshProcess return
     * early while it is null, but the delete click passes it on as it is.
     */
    private DownloadInfo downloadInfo;
    private SimpleDraweeView coverIV;
    private TextView nameTV;
    private TextView progressTV;
    private ImageView controltnBtn;
    private RoundProgressBar progressBar;
    private int progress;
    /**
     * Last value read in refreshProcess. The row click chooses between pause and restart from this
     * cached value, so it stays 0 until a render has run.
     */
    private int state;
    private DownloadAdapter adapter = null;
    private Context context;
    private TextView chapterNameTv;
    /**
     * Two decimals and at least one integer digit, so 0.5 formats as 0.50.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Rebuilt by getTaskKey on every bind and copied into each new listener when that listener is
     * constructed.
     */
    String taskKey = "";
    private DownloadManager downloadManager = DownloadService.getDownloadManager();
    private ImageView deleteImg;

    public AudioDownloadHolder(View itemView, DownloadAdapter adapter, Context context) {
        super(itemView, adapter);
        downloadInfo = null;
        this.adapter = adapter;
        this.context = context;

    }

    @Override
    protected void initItemView() {
        super.initItemView();
        deleteImg = itemView.findViewById(R.id.delete_img);
        coverIV = itemView.findViewById(R.id.iv_cover);
        nameTV = itemView.findViewById(R.id.shelves_bookname_tv);
        progressTV = itemView.findViewById(R.id.shelves_bookstate_tv);
        controltnBtn = itemView.findViewById(R.id.shelves_download_control_btn);
        progressBar = itemView.findViewById(R.id.shelves_download_progressbar);
        chapterNameTv = itemView.findViewById(R.id.shelves_chapter_tv);

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current info, possibly null, and the key. The adapter listener in
                // AudioDownloadLazyView shows a confirm dialog and, on confirm, runs the same
                // removal as a failed download.
                adapter.listener.onClear(downloadInfo, taskKey);

            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadInfo == null) {
                    return;
                }
                // True for any state other than 1 and 2, so states 1 and 2 take the pause branch
                // and every other state asks to restart.
                if (state != 1 && (state != 2 || state == 4)) {
                    // Restarting needs a logged-in user; otherwise a toast and the login screen
                    // are shown and the task is left as it is.
                    if (UserInfoManager.get().isLogin()) {
                        ((BaseActivity) context).wifiConform(new BaseActivity.WifiConformListener() {
                            @Override
                            public void allow() {
                                controltnBtn.setBackgroundResource(R.mipmap.downloading);
                                // Runs only when wifiConform calls allow(), so the downloading
                                // icon and the restart both wait for that check to pass.
                                downloadManager.restartTask(taskKey);
                            }
                        });
                    } else {
                        ToastUtils.showToast("登录后可下载");
                        LoginActivity.start(context);
                    }
                } else {
                    controltnBtn.setBackgroundResource(R.mipmap.pause);
                    downloadManager.pauseTask(taskKey);
                }
                // Reached on every path past the null check, including the login redirect and the
                // pause branch.
                adapter.listener.onRefreshBottom();
            }
        });
    }

    protected void refreshProcess() {
        // Called before the null check, so the bottom area is refreshed even for a row that has no
        // task.
        adapter.listener.onRefreshBottom();
        if (downloadInfo == null) {
            return;
        }
        // Cached here so the row click can read it.
        state = downloadInfo.getState();
        LogUtils.e("---state---", "" + state);
        switch (state) {
            case 0:
                progressTV.setText("已暂停");
                controltnBtn.setBackgroundResource(R.mipmap.pause);
                break;
            case 1:
                progressTV.setText("等待下载");
                controltnBtn.setBackgroundResource(R.mipmap.wait);
                break;
            case 2:
                float percent = downloadInfo.getProgress() * 100;
                // At zero progress neither the text nor the bar is touched, so both keep whatever
                // the previous state showed.
                if (percent > 0) {
                    String percentString = df.format(percent);
                    progressTV.setText(percentString + "%");
                    // getProgress() is a fraction. For example, 0.4567 shows as 45.67% in the
                    // text, and for the bar 0.4567 × 10000 = 4567 after rounding, / 100 = 45.67,
                    // cast to 45.
                    progress = (int) (Math.round(downloadInfo.getProgress() * 10000) * 1.00 / 100);
                    progressBar.setProgress(progress);
                }
                controltnBtn.setBackgroundResource(R.mipmap.downloading);
                break;
            case 3:
                progressTV.setText("已暂停");
                controltnBtn.setBackgroundResource(R.mipmap.pause);
                break;
            case 4:
                // Uses the holder's current key and position. The adapter listener then checks the
                // chapter file, updates the database and asks the owner to reload.
                adapter.listener.onFinish(downloadInfo, taskKey, position);
                break;
            case 5:
                // Sends the task into the same removal path the delete icon uses, but without the
                // confirm dialog.
                adapter.listener.onError(downloadInfo, taskKey);
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        taskKey = getTaskKey();
        // When the manager gives no info for the key, the method returns before any view is filled
        // or any listener is attached.
        downloadInfo = downloadManager.getDownloadInfo(taskKey);
        if (downloadInfo == null) {
            return;
        }
        EliteFresco.get().sourceNet(hostItem.dataBean.getBookCoverPath()).defaultResId(R.mipmap.ic_default_cover).build().intoTarget(coverIV);
        nameTV.setText(hostItem.dataBean.getBookName());
        chapterNameTv.setText(hostItem.dataBean.getCurChapterName());
        // Must come after the key assignment above, because the listener copies taskKey when it is
        // constructed. It also carries this bind's position.
        BookDownloadListener myDownloadListener = new BookDownloadListener(position);
        downloadInfo.setListener(myDownloadListener);
        // Renders the current state at once instead of waiting for a callback.
        refreshProcess();
    }

    /**
     * The key is the book id plus the current chapter id, so each chapter gets its own task. For
     * bookFrom 1, the getBookShId pair wins when that id is non-empty (for example "A7" + "c3"
     * gives "A7c3"); otherwise the plain ids are used if the book id is non-empty. bookFrom 0, 2
     * and 3 always use the plain ids. Any other value, or bookFrom 1 with both book ids empty,
     * gives an empty key.
     */
    private String getTaskKey() {
        if (hostItem.dataBean.getBookFrom() == 1) {
            if (!TextUtils.isEmpty(hostItem.dataBean.getBookShId())) {
                return hostItem.dataBean.getBookShId() + hostItem.dataBean.getCurChapterShId();
            } else if (!TextUtils.isEmpty(hostItem.dataBean.getBookId())) {
                return hostItem.dataBean.getBookId() + hostItem.dataBean.getCurChapterId();
            }
        } else if (hostItem.dataBean.getBookFrom() == 2 || hostItem.dataBean.getBookFrom() == 3 || hostItem.dataBean.getBookFrom() == 0) {
            return hostItem.dataBean.getBookId() + hostItem.dataBean.getCurChapterId();
        }
        return "";
    }

    private class BookDownloadListener extends DownloadListener {
        /**
         * Position at bind time, passed to onFinish so the adapter listener gets the row this
         * listener was made for.
         */
        int position;
        // Key of the row this listener was created for, kept even if the holder is bound again.
        final String taskKey = AudioDownloadHolder.this.taskKey;

        public BookDownloadListener(int position) {
            this.position = position;
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            if (downloadInfo != null) {
                // Only null-checks its argument; refreshProcess then reads the holder's own
                // downloadInfo field.
                refreshProcess();
            }
        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // Uses the key and position captured at construction, not the holder's current ones,
            // which may belong to another row after the holder is bound again.
            adapter.listener.onFinish(downloadInfo, taskKey, position);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            adapter.listener.onError(downloadInfo, taskKey);
        }
    }
}
