/*
 * Binds one whole-book download row to its download-manager task and keeps the progress ring, text
 * and control icon in step. Each bind fetches the task's DownloadInfo, fills in the cover and
 * name, attaches a new listener and renders once through refreshProcess; later progress callbacks
 * rerun that render. Finish and error go to the adapter's listener, whether they are seen in the
 * state switch or reported by the listener. The list view uses that listener to update records and
 * remove tasks. Row clicks pause or restart the task based on the state cached by the last render,
 * and the delete icon asks for the task to be cleared.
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

/**
 * Row for a whole-book download, keyed by book id alone. Like the audio row, the key and
 * download info are resolved again on every bind.
 */
public class BookDownloadHolder extends AbsViewHolder<DownloadItem, DownloadAdapter> {
    private DownloadInfo downloadInfo = null;
    private SimpleDraweeView coverIV;
    private TextView nameTV;
    private TextView progressTV;
    private ImageView controltnBtn;
    private RoundProgressBar progressBar;
    private int progress;
    /**
     * Set by refreshProcess and read by the row click; it is 0 until the first render.
     */
    private int state;
    private DownloadAdapter adapter = null;
    /**
     * Rewritten on every bind. Each new listener copies the value this field holds when the
     * listener is constructed.
     */
    private String taskKey = "";
    private DownloadManager downloadManager = DownloadService.getDownloadManager();
    private DecimalFormat df = new DecimalFormat("#0.00");
    private Context context;
    private ImageView deleteImg;

    public BookDownloadHolder(View itemView, DownloadAdapter adapter, Context context) {
        super(itemView, adapter);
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

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current info, which may be null, and the key. The list view asks for
                // confirmation in a dialog before it removes anything.
                adapter.listener.onClear(downloadInfo, taskKey);

            }
        });


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadInfo == null) {
                    return;
                }
                // Pauses for states 1 and 2 and asks to restart for every other state.
                if (state != 1 && (state != 2 || state == 4)) {
                    if (UserInfoManager.get().isLogin()) {
                        ((BaseActivity) context).wifiConform(new BaseActivity.WifiConformListener() {
                            @Override
                            public void allow() {
                                controltnBtn.setBackgroundResource(R.mipmap.downloading);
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
                // Reached on every path past the null check, whichever branch ran.
                adapter.listener.onRefreshBottom();
            }
        });
    }

    /**
     * Reads the holder's downloadInfo field directly; refreshItemView has just checked that field
     * for null.
     */
    private void refreshProcess() {
        adapter.listener.onRefreshBottom();
        // The bar is updated for every state before the switch. For example, progress 0.4567 gives
        // round(4567) / 100 = 45.67, cast to 45.
        progress = (int) (Math.round(downloadInfo.getProgress() * 10000) * 1.00 / 100);
        progressBar.setProgress(progress);
        state = downloadInfo.getState();
        LogUtils.e("---state---", "" + state);
        switch (state) {
            // State 0 changes only the text; the control icon keeps its previous image.
            case 0:
                progressTV.setText("已暂停");
                break;
            case 1:
                progressTV.setText("等待下载");
                controltnBtn.setBackgroundResource(R.mipmap.wait);
                break;
            case 2:
                float percent = downloadInfo.getProgress() * 100;
                // At zero the percentage text is skipped and keeps its earlier label; 0.4567 shows
                // as 45.67%.
                if (percent > 0) {
                    String percentString = df.format(percent);
                    progressTV.setText(percentString + "%");
                }


                controltnBtn.setBackgroundResource(R.mipmap.downloading);

                break;
            case 3:
                progressTV.setText("已暂停");
                controltnBtn.setBackgroundResource(R.mipmap.pause);
                break;
            case 4:
                // States 4 and 5 hand over with the holder's current key, whereas listener
                // callbacks use the key copied at bind time.
                adapter.listener.onFinish(downloadInfo, taskKey, position);
                break;
            case 5:
                adapter.listener.onError(downloadInfo, taskKey);
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        // Resolved on every bind: a recycled holder shows another book than the one it was made for.
        taskKey = getTaskKey();
        // When no info exists for the key, nothing else is bound and no listener is attached.
        downloadInfo = downloadManager.getDownloadInfo(taskKey);
        if (downloadInfo == null) {
            return;
        }
        EliteFresco.get().sourceNet(hostItem.dataBean.getBookCoverPath()).defaultResId(R.mipmap.ic_default_cover).build().intoTarget(coverIV);
        nameTV.setText(hostItem.dataBean.getBookName());
        hostItem.dataBean.getBookId();
        BookDownloadListener myDownloadListener = new BookDownloadListener();
        // Each bind gives the task a new listener tied to this holder.
        downloadInfo.setListener(myDownloadListener);
        refreshProcess();
    }

    /**
     * The same source rules as the audio row, without the chapter part. bookFrom 1 prefers
     * getBookShId when it is non-empty, otherwise the plain book id if that is non-empty. bookFrom
     * 0, 2 and 3 use the plain book id, and any other value gives an empty key. All chapters of
     * one book therefore share one key.
     */
    private String getTaskKey() {
        if (hostItem.dataBean.getBookFrom() == 1) {
            if (!TextUtils.isEmpty(hostItem.dataBean.getBookShId())) {
                return hostItem.dataBean.getBookShId();
            } else if (!TextUtils.isEmpty(hostItem.dataBean.getBookId())) {
                return hostItem.dataBean.getBookId();
            }
        } else if (hostItem.dataBean.getBookFrom() == 2 || hostItem.dataBean.getBookFrom() == 3 || hostItem.dataBean.getBookFrom() == 0) {
            return hostItem.dataBean.getBookId();
        }
        return "";
    }

    private class BookDownloadListener extends DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Ignores its argument and renders from the holder's own field.
            refreshProcess();
        }

        @Override
        public void onNetWorkError(DownloadInfo downloadInfo) {
            ToastUtils.showToast("网络异常！");
        }

        /**
         * Initialised when the listener is constructed in refreshItemView, after taskKey has been
         * set for this bind. The position passed in onFinish, by contrast, is read from the holder
         * when the callback fires.
         */
        private final String key = taskKey;

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            adapter.listener.onFinish(downloadInfo, key, position);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            adapter.listener.onError(downloadInfo, key);
        }
    }

}
