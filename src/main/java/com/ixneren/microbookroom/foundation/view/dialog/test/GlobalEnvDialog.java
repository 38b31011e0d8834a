/*
 * A bottom dialog for switching between the online and test environments. initViews highlights the
 * active one according to WebParams.isTest(). A click stores the choice in MMKV under "app_env",
 * closes the dialog, deletes application data plus two folders on external storage, then ends the
 * process. get() hands out a static instance built with double-checked locking, and
 * onDestroyView() clears it, so the next get() after the view is gone builds a new dialog.
 */
package com.ixneren.microbookroom.foundation.view.dialog.test;

import android.graphics.Color;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.foundation.view.dialog.BaseBottomDialog;
import com.tencent.mmkv.MMKV;

public class GlobalEnvDialog extends BaseBottomDialog implements View.OnClickListener {
    private TextView onlineTV, testTV;

    /**
     * Writes go to the default MMKV store, fetched when the dialog object is constructed.
     */
    private MMKV mmkv = MMKV.defaultMMKV();

    /**
     * volatile is needed for the double-checked locking in get(), so a thread that sees a non-null
     * value also sees a fully built dialog.
     */
    private static volatile GlobalEnvDialog instance;

    public static GlobalEnvDialog get() {
        if (instance == null) {
            synchronized (GlobalEnvDialog.class) {
                if (instance == null) {
                    instance = new GlobalEnvDialog();
                }
            }
        }
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onlineTV = null;
        testTV = null;
        synchronized (GlobalEnvDialog.class) {
            // The static is cleared only if it still points at this dialog, so an older dialog's
            // teardown cannot drop a newer instance.
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_env;
    }

    @Override
    protected void initViews(View rootView) {
        onlineTV = rootView.findViewById(R.id.tv_online);
        testTV = rootView.findViewById(R.id.tv_test);
        onlineTV.setOnClickListener(this);
        testTV.setOnClickListener(this);
        // The active environment gets the highlight colour and the other one the dark colour.
        if (WebParams.isTest()) {
            testTV.setTextColor(Color.parseColor("#FF7375"));
            onlineTV.setTextColor(Color.parseColor("#3F3737"));
        } else {
            onlineTV.setTextColor(Color.parseColor("#FF7375"));
            testTV.setTextColor(Color.parseColor("#3F3737"));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 1: online environment, 2: test environment
        if (id == R.id.tv_online) {
            mmkv.encode("app_env", 1);
        } else if (id == R.id.tv_test) {
            mmkv.encode("app_env", 2);
        }
        // Both options share this teardown: close, wipe app data and the two external folders,
        // then killProcess followed by System.exit.
        close();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MicrobookRoom";
        String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MicrobookRoomTemp";
        AppUtil.cleanApplicationData(EnvConfig.application, dir, downloadDir);
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
