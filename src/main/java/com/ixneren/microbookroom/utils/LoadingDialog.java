package com.ixneren.microbookroom.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;

/**
 * 加载进度对话框：转圈加一行提示文字，不能点外部或返回键取消，由调用方 dismiss()。
 * 用法：new LoadingDialog(ctx, R.style.dialog)，setMessage("删除中...")，show()。
 * setMessage works before or after show().
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageTv;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.utils_loading_dialog);
        mMessageTv = (TextView) findViewById(R.id.tv_loading_dialog_msg);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置提示文字，空则只显示转圈
     */
    public void setMessage(String message) {
        if (mMessageTv == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            mMessageTv.setText("");
            mMessageTv.setVisibility(View.GONE);
        } else {
            mMessageTv.setText(message);
            mMessageTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe when the dialog is not showing or its window is already gone (e.g. the activity
     * finished while a background task was running).
     */
    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            LogUtils.e("LoadingDialog", "dismiss: " + e.getMessage());
        }
    }
}
