/*
 * Dialog for changing the password, with fields for the old password, the new one and a repeat.
 * Watchers on the new and repeat fields keep confirm enabled only while the new password has six
 * or more characters and the repeat is non-empty; the tap handler checks that the two match. Each
 * CheckBox switches its own field between plain and masked input. Every field gets the inherited
 * pwdFilter and lengthFilter(16). On a matching confirm, the old and new passwords go to the
 * DataReceiver and the dialog closes.
 */
package com.ixneren.login;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.dialog.BaseDialogFragment;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.widgets.ClearEditText;

public class EditPwdDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeIV;
    private TextView confirmTV;
    private ClearEditText oldPwdET;
    private ClearEditText pwdET;
    private ClearEditText checkPwdET;
    private CheckBox oldPwdCB;
    private CheckBox pwdCB;
    private CheckBox checkPwdCB;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit_pwd;
    }

    @Override
    protected void initViews(View root) {
        closeIV = (ImageView) root.findViewById(R.id.iv_close);
        closeIV.setOnClickListener(this);
        confirmTV = (TextView) root.findViewById(R.id.tv_confirm);
        confirmTV.setOnClickListener(this);
        oldPwdET = (ClearEditText) root.findViewById(R.id.et_old_pwd);
        pwdET = (ClearEditText) root.findViewById(R.id.et_pwd);
        // The old-password field has no watcher, so it never affects the confirm button.
        pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkConfirm();
            }
        });
        checkPwdET = (ClearEditText) root.findViewById(R.id.et_check_pwd);
        checkPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkConfirm();
            }
        });

        oldPwdCB = (CheckBox) root.findViewById(R.id.cb_show_old_pwd);
        oldPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked sets plain TYPE_CLASS_TEXT to show the text; unchecked adds the
                    // password variation to mask it again. The same toggle repeats for the other
                    // two fields.
                    oldPwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    oldPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        pwdCB = (CheckBox) root.findViewById(R.id.cb_show_pwd);
        pwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        checkPwdCB = (CheckBox) root.findViewById(R.id.cb_show_check_pwd);
        checkPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkPwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    checkPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // One filter instance is shared by all three fields, with pwdFilter applied before the
        // length cap.
        InputFilter lengthFilter = lengthFilter(16);
        oldPwdET.setFilters(new InputFilter[]{pwdFilter, lengthFilter});
        pwdET.setFilters(new InputFilter[]{pwdFilter, lengthFilter});
        checkPwdET.setFilters(new InputFilter[]{pwdFilter, lengthFilter});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                break;
            case R.id.tv_confirm:
                String oldPwd = oldPwdET.getText().toString();
                String pwd = pwdET.getText().toString();
                String checkPwd = checkPwdET.getText().toString();
                // A mismatch shows a toast and breaks out before the receiver is called, so the
                // dialog stays open for correction.
                if (!TextUtils.equals(pwd, checkPwd)) {
                    ToastUtils.showToast("前后两次密码不一致");
                    break;
                }
                // Only the old and new passwords are delivered. With no receiver nothing is sent
                // and the dialog stays open.
                if (dataReceiver != null) {
                    dataReceiver.onReceivePwd(oldPwd, pwd);
                    close();
                }
                break;
        }
    }

    private void checkConfirm() {
        String pwd = pwdET.getText().toString();
        String checkPwd = checkPwdET.getText().toString();
        // e.g. new "abcdef" with repeat "x" enables confirm, and the mismatch is then caught in
        // onClick. "abcde" keeps it disabled whatever the repeat holds. The old password may be
        // empty here.
        if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6 && !TextUtils.isEmpty(checkPwd)) {
            confirmTV.setEnabled(true);
        } else {
            confirmTV.setEnabled(false);
        }
    }

    private DataReceiver dataReceiver;

    public void setDataReceiver(DataReceiver dataReceiver) {
        this.dataReceiver = dataReceiver;
    }

    public interface DataReceiver {
        void onReceivePwd(String oldPwd, String pwd);
    }
}
