/*
 * Shows the about screen, with its title supplied through getCustomTitle and the installed app
 * version written into tv_version.
 */
package com.ixneren.microbookroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ixneren.login.CommonActivity;
import com.ixneren.microbookroom.R;

/**
 * @Title: AboutActivity
 * @Desc: 关于我们
 */

public class AboutActivity extends CommonActivity {

    private TextView mVersionTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    public static void start(Context context){
        Intent i = new Intent(context,AboutActivity.class);
        context.startActivity(i);
    }

    @Override
    public void initView() {
        super.initView();
        mVersionTv = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // The version comes from the package manager for this app; if the lookup throws, the error
        // is ignored and the label keeps its layout text.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            mVersionTv.setText("当前版本： V " + info.versionName+"           ");
        } catch (Exception e) {

        }
    }

    @Override
    protected String getCustomTitle() {
        return "关于我们";
    }


}
