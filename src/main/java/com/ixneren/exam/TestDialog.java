/*
 * Bottom sheet of developer test tools. initViews binds four TextViews from layout_dialog_exam and
 * sends all their clicks to onClick. Each tap either opens one of three further test dialogs on
 * the host activity or copies the user token to the clipboard, and then closes this sheet.
 */
package com.ixneren.exam;

import android.view.View;
import android.widget.TextView;

import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.foundation.view.dialog.BaseBottomDialog;
import com.ixneren.microbookroom.foundation.view.dialog.test.DownloadTestDialog;
import com.ixneren.microbookroom.foundation.view.dialog.test.GlobalEnvDialog;
import com.ixneren.microbookroom.foundation.view.dialog.test.ScanTestDialog;
import com.ixneren.microbookroom.utils.ToastUtils;

public class TestDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Each call builds a new dialog instance, and nothing is kept between calls.
     */
    public static TestDialog get(){
        return new TestDialog();
    }

    private TextView envTV;
    private TextView dldTV;
    private TextView tokenTV;
    private TextView scanTV;

    @Override
    protected void initViews(View view) {
        envTV = (TextView) view.findViewById(R.id.tv_change_env);
        dldTV = (TextView) view.findViewById(R.id.tv_download_test);
        tokenTV = (TextView) view.findViewById(R.id.tv_get_token);
        scanTV = (TextView) view.findViewById(R.id.tv_scan_test);

        envTV.setOnClickListener(this);
        dldTV.setOnClickListener(this);
        tokenTV.setOnClickListener(this);
        scanTV.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_exam;
    }

    @Override
    public void onClick(View v) {
        // The ids compared here are the same four that initViews registered listeners on.
        int id = v.getId();
        if(id == R.id.tv_change_env){
            GlobalEnvDialog.get().show(getActivity());
        }else if(id == R.id.tv_download_test){
            DownloadTestDialog.get().show(getActivity());
        }else if(id == R.id.tv_get_token){
            // The toast appears only when AppUtil.copy returns true; a false result closes the
            // sheet with no message.
            if(AppUtil.copy(UserInfoManager.get().getUserToken(true))){
                ToastUtils.showToast("token已复制到剪切板");
            }
        }else if(id == R.id.tv_scan_test){
            ScanTestDialog.get().show(getActivity());
        }

        // Runs after every branch, including an id that matches none, so the sheet is closed after
        // any tap.
        close();
    }
}
