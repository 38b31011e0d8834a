/*
 * Dialog fragment that shows the chosen organization in a tip and reports the user's confirm tap
 * through a DataReceiver callback. setOrgInfo and setDataReceiver are meant to be called before
 * show so initViews can fill the tip.
 */
package com.ixneren.login;

import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.dialog.BaseDialogFragment;

/**
 * 注册信息确认弹窗
 */
public class RegisterConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView mTipTV;
    private TextView mConfirmTV, mCancelTV;

    private OrgInfo mOrgInfo;
    private DataReceiver dataReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_register_confirm;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mTipTV = v.findViewById(R.id.tv_register_tip);
        mConfirmTV = v.findViewById(R.id.tv_confirm);
        mCancelTV = v.findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
        // The tip is formatted only when an org was set before the views were built; otherwise the
        // layout's own text stays.
        if (mOrgInfo != null) {
            String tip = getResources().getString(R.string.register_confirm_tip);
            mTipTV.setText(String.format(tip, mOrgInfo.name));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                close();
                break;
            case R.id.tv_confirm:
                // With no receiver set, confirm does nothing and the dialog stays open.
                if (dataReceiver != null) {
                    dataReceiver.onConfirm();
                    close();
                }
                break;
        }
    }

    public void setOrgInfo(OrgInfo orgInfo) {
        mOrgInfo = orgInfo;
    }

    public void setDataReceiver(DataReceiver dataReceiver) {
        this.dataReceiver = dataReceiver;
    }

    /**
     * Callback run on confirm, just before the dialog closes.
     */
    public interface DataReceiver {
        void onConfirm();
    }
}
