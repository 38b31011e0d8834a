/*
 * Dialog for changing the nickname. It prefills the field from the stored user info and enables
 * confirm only while the text has four or more characters. On confirm it hands the text to the
 * caller's DataReceiver and closes. The field uses the inherited accountFilter plus
 * lengthFilter(16).
 */
package com.ixneren.login;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.dialog.BaseDialogFragment;
import com.ixneren.widgets.ClearEditText;

public class EditNickDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeIV;
    private TextView confirmTV;
    private ClearEditText nickET;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit_nick;
    }

    @Override
    protected void initViews(View root) {
        closeIV = (ImageView) root.findViewById(R.id.iv_close);
        closeIV.setOnClickListener(this);
        confirmTV = (TextView) root.findViewById(R.id.tv_confirm);
        confirmTV.setOnClickListener(this);
        nickET = (ClearEditText) root.findViewById(R.id.et_nick);
        // The prefill comes before the watcher and the filters are attached. It neither runs
        // checkConfirm nor passes through the filters, so the button keeps its layout state until
        // the first edit.
        UserInfo userInfo = UserInfoManager.get().readUserInfo();
        if (userInfo != null) {
            nickET.setText(userInfo.account.nick);
        }
        nickET.addTextChangedListener(new TextWatcher() {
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
        InputFilter lengthFilter = lengthFilter(16);
        nickET.setFilters(new InputFilter[]{accountFilter, lengthFilter});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                break;
            case R.id.tv_confirm:
                // With no receiver the tap does nothing and the dialog stays open. The nick is
                // sent as typed, untrimmed.
                if (dataReceiver != null) {
                    String nick = nickET.getText().toString();
                    dataReceiver.onReceiveNick(nick);
                    close();
                }
                break;
        }
    }

    private void checkConfirm() {
        // e.g. "abc" disables confirm and "abcd" enables it; a cleared field also disables it.
        String nick = nickET.getText().toString();
        if (!TextUtils.isEmpty(nick) && nick.length() >= 4) {
            confirmTV.setEnabled(true);
        } else {
            confirmTV.setEnabled(false);
        }
    }

    /**
     * Must be set before confirm is tapped, or the nick never leaves the dialog.
     */
    private DataReceiver dataReceiver;

    public void setDataReceiver(DataReceiver dataReceiver) {
        this.dataReceiver = dataReceiver;
    }

    public interface DataReceiver {
        void onReceiveNick(String nick);
    }
}
