/*
 * Single shared loading dialog: get(msg) stores the message in a static field and returns one
 * lazily created fragment, which BaseDialogFragment shows and closes. The message is read only
 * when the view is created, and the view references are released when the view is destroyed, so
 * the long-lived instance does not keep them.
 */
package com.ixneren.microbookroom.foundation.view.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class GlobalLoadingDialog extends BaseDialogFragment {
    private volatile static GlobalLoadingDialog instance = null;
    private static String mMsg;
    private SimpleDraweeView loadingIV;
    private TextView msgTv;

    public static GlobalLoadingDialog get(String msg) {
        // Written on every call, even when the instance already exists; a dialog already on screen
        // keeps its text until its view is recreated.
        mMsg = msg;
        if (instance == null) {
            synchronized (GlobalLoadingDialog.class) {
                // Double-checked locking on the volatile field means at most one instance is ever
                // created.
                if (instance == null) {
                    instance = new GlobalLoadingDialog();
                }
            }
        }

        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_loading;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loadingIV = (SimpleDraweeView) view.findViewById(R.id.iv_loading);
        msgTv = (TextView) view.findViewById(R.id.tv_msg);

        // A null or empty message leaves the layout's default text.
        if (!TextUtils.isEmpty(mMsg)) {
            msgTv.setText(mMsg);
        }

        EliteFresco.get()
                .sourceRes(R.mipmap.ic_loading)
                .actualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .build()
                .intoTarget(loadingIV);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingIV = null;
        msgTv = null;
    }

}
