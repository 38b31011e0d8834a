/*
 * Lets a user type a URL, download it through DldManager and watch the result. One button either
 * starts a download or, while the current task reports state 4, pauses it. download() builds a
 * DldModel from the text field, creates a task, attaches a listener and calls setUp(). The
 * listener's callbacks then relabel the button, fill the message line and drive the progress bar.
 * The task field is shared between the click handler and download(), so only the most recently
 * created task can be paused from the button. onStart() sizes and centres the window each time the
 * dialog starts.
 */
package com.ixneren.microbookroom.foundation.view.dialog.test;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.downloader.DldListener;
import com.ixneren.microbookroom.foundation.downloader.DldManager;
import com.ixneren.microbookroom.foundation.downloader.DldModel;
import com.ixneren.microbookroom.foundation.downloader.DldTask;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.dialog.BaseDialogFragment;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;

public class DownloadTestDialog extends BaseDialogFragment {
    private EditText et;
    private RectProgressBar pb;
    private Button btn;
    private TextView msg;

    /**
     * Most recent task made by download(); null until the first click, and replaced on every later
     * click that does not pause.
     */
    private DldTask task;

    /**
     * Returns a fresh dialog on every call; no instance is shared.
     */
    public static DownloadTestDialog get() {
        return new DownloadTestDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_download_test;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        et = rootView.findViewById(R.id.et_url);
        pb = rootView.findViewById(R.id.pb_progress);
        btn = rootView.findViewById(R.id.btn_download);
        msg = rootView.findViewById(R.id.tv_msg);
        // The branch depends only on the current task's state, so a task that has completed,
        // paused or failed falls to the else branch, and a new task is built from whatever the
        // field holds.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // state 4: task is running
                if (task != null && task.getState() == 4) {
                    // 暂停
                    DldManager.get().pause(task.getTaskId());
                } else {
                    // 下载
                    download();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Multiplying before dividing keeps integer precision: an app width of 1080 px gives
            // 1080 * 320 / 375 = 921 px, since 921.6 is truncated.
            layoutParams.width = ScreenUtil.getAppSize()[0] * 320 / 375;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    private void download() {
        // No check is made here; whatever text the field holds goes into the model.
        String url = et.getText().toString();
        DldModel model = new DldModel.Builder().url(url).build();
        task = DldManager.get().createTask(model);
        // listener() and notify(true) are chained before setUp(), so the listener is already
        // attached when setUp() runs.
        task.listener(new DldListener() {
                    @Override
                    public void onPending(int taskId) {
                        btn.setText("等待中");
                        msg.setText("");
                    }

                    @Override
                    public void onStart(int taskId) {
                        btn.setText("开始下载");
                        msg.setText("");
                    }

                    @Override
                    public void onConnect(int taskId) {
                        btn.setText("下载中");
                        msg.setText("");
                    }

                    @Override
                    public void onProgress(int taskId, long currentSize, long totalSize) {
                        // Multiplying by 100f first makes the division float: 512 of 2048 bytes
                        // gives 512 * 100f / 2048 = 25.0.
                        pb.setProgress(currentSize * 100f / totalSize);
                    }

                    @Override
                    public void onComplete(int taskId, long totalSize) {
                        btn.setText("下载完成");
                        // Sets the bar to full directly rather than relying on the last onProgress
                        // value.
                        pb.setProgress(100f);
                        msg.setText("");
                    }

                    @Override
                    public void onPause(int taskId, long currentSize, long totalSize) {
                        btn.setText("已暂停");
                        msg.setText("");
                    }

                    @Override
                    public void onError(int taskId, String message) {
                        btn.setText("下载出错");
                        // Only this callback fills the message line; every other state clears it.
                        msg.setText(message);
                    }
                })
                .notify(true)
                .setUp();
    }
}
