/*
 * Shows an update prompt as one shared dialog fragment: get() returns the single live instance,
 * with() stores the server's update result, and initViews reads that result to fill the text and
 * decide whether the dialog may be dismissed. The confirm button starts or pauses a download whose
 * listener rewrites the button text and drives the progress bar. onDestroy clears the shared
 * instance so the next get() builds a fresh dialog. with() must be called before the views are
 * built, because initViews dereferences result.object.
 */
package com.ixneren.login;

import android.support.v7.widget.CardView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.downloader.DldListener;
import com.ixneren.microbookroom.foundation.downloader.DldManager;
import com.ixneren.microbookroom.foundation.downloader.DldModel;
import com.ixneren.microbookroom.foundation.downloader.DldTask;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.dialog.BaseDialogFragment;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class GlobalUpdateDialog extends BaseDialogFragment {

    private UpdateResult result;
    private DldTask task;
    private CardView bodyView;
    private SimpleDraweeView headIV;
    private TextView contentTV;
    private TextView confirmTV;
    private RectProgressBar progressBar;
    private ImageView closeIV;

    /**
     * Volatile so the double-checked lock in get() sees a fully constructed instance from any
     * thread.
     */
    private static volatile GlobalUpdateDialog instance;

    public static GlobalUpdateDialog get() {
        if (instance == null) {
            synchronized (GlobalUpdateDialog.class) {
                if (instance == null) {
                    instance = new GlobalUpdateDialog();
                }
            }
        }
        return instance;
    }

    public GlobalUpdateDialog with(UpdateResult result) {
        this.result = result;
        return this;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics();
        bodyView = contentView.findViewById(R.id.view_body);
        // Card width is 70% of the screen width, and the header height keeps a 218:441 ratio to
        // that width: on a 1080 px wide screen the card is 756 px and the header is 756*218/441 =
        // 373 px after integer division.
        int bodyWidth = (int) (metrics.widthPixels * 0.7);
        ViewGroup.LayoutParams cardLp = bodyView.getLayoutParams();
        cardLp.width = bodyWidth;
        bodyView.setLayoutParams(cardLp);
        headIV = contentView.findViewById(R.id.iv_head);
        ViewGroup.LayoutParams lp = headIV.getLayoutParams();
        int w = bodyWidth;
        int h = w * 218 / 441;
        lp.height = h;
        headIV.setLayoutParams(lp);
        EliteFresco.get()
                .sourceRes(R.drawable.update_header)
                .actualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build()
                .intoTarget(headIV);
        contentTV = contentView.findViewById(R.id.tv_content);
        contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A forceUpdate of 1 makes the dialog non-cancelable, so back presses and outside taps
        // cannot dismiss it and only the close icon below can end it.
        boolean isForce = result.object.forceUpdate == 1;
        contentTV.setText(result.object.desc);
        setCancelable(!isForce);
        confirmTV = contentView.findViewById(R.id.tv_confirm);
        progressBar = contentView.findViewById(R.id.pb_progress);
        closeIV = contentView.findViewById(R.id.iv_close);

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an existing task in state 4 pauses that task; in every other case,
                // including the first tap, a new task is created and set up.
                if (task != null && task.getState() == 4) {
                    DldManager.get().pause(task.getTaskId());
                } else {
                    download();
                }
            }
        });

        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a forced update, closing ends the whole app process instead of just
                // dismissing the dialog.
                if (isForce) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                } else {
                    close();
                }
            }
        });
    }

    /**
     * Builds a task for the update URL and replaces the task field, so later taps check this
     * task's state; each listener callback only rewrites the button text or the progress bar.
     */
    private void download() {
        LogUtil.d("下载");
        DldModel model = new DldModel.Builder()
                .url(result.object.downloadUrl)
                .build();
        task = DldManager.get().createTask(model);
        task.listener(new DldListener() {
            @Override
            public void onPending(int taskId) {
                confirmTV.setText("等待中");
            }

            @Override
            public void onStart(int taskId) {
                confirmTV.setText("开始下载");
            }

            @Override
            public void onConnect(int taskId) {
                confirmTV.setText("下载中");
            }

            @Override
            public void onProgress(int taskId, long downloadSize, long totalSize) {
                // Progress is a percentage: 5,242,880 of 20,971,520 bytes gives 25.
                progressBar.setProgress(downloadSize * 100f / totalSize);
            }

            @Override
            public void onComplete(int taskId, long totalSize) {
                confirmTV.setText("下载完成");
                progressBar.setProgress(100f);
            }

            @Override
            public void onPause(int taskId, long downloadSize, long totalSize) {
                confirmTV.setText("已暂停");
            }

            @Override
            public void onError(int taskId, String error) {
                confirmTV.setText("下载出错");
            }
        })
                .notify(true)
                .apkInstall(true)
        .setUp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Locks on the same class monitor as get(), and clears the field only if it still points
        // to this dialog, so a newer instance is not dropped.
        synchronized (GlobalUpdateDialog.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }
}
