/*
 * onCreate reads the "first_install_date" preference to pick one of two paths. On the first launch
 * it stores today's date, reports the install through PostBookShelfData, opens the guide and
 * finishes at once. On later launches loadAdvert sends an asynchronous OkGo request tagged with
 * this activity, and both callbacks end the splash: onSuccess opens ADActivity or HomeNewActivity,
 * and onError opens the home page. onDestroy cancels requests by the same tag, so a response that
 * arrives after the splash is gone is dropped.
 */
package com.ixneren.microbookroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.AdInfo;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.DateUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 启动页：首次安装记下安装日期、上报首次安装并进入引导页；
 * 以后每次启动先取广告，有广告进入 ADActivity，没有（或取不到）直接进入首页。
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences preferences = getSharedPreferences("phone", Context.MODE_PRIVATE);
        // A missing key reads back as the default, which is how a first launch is recognised; once
        // the date is saved, every later launch takes the advert branch.
        if (TextUtils.isEmpty(preferences.getString("first_install_date", ""))) {
            // 首次安装：推荐书单从安装日期算起
            preferences.edit().putString("first_install_date", DateUtils.getCurrentDate()).apply();
            new PostBookShelfData().insertFirstInstall();
            GuideActivity.start(this);
            // Finishing here keeps the splash off the back stack behind the guide.
            finish();
        } else {
            loadAdvert();
        }
    }

    //获取广告
    private void loadAdvert() {
        OkGo.get(WebParams.ADVERT).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                AdInfo adInfo = null;
                // A parse failure is only logged; adInfo stays null and the code below falls
                // through to the home page.
                try {
                    adInfo = JSONObject.parseObject(s, AdInfo.class);
                } catch (Exception e) {
                    LogUtils.e("SplashActivity", "广告解析失败：" + e.getMessage());
                }
                // All four checks must pass to show the advert; for example, success true with an
                // empty imgUrl still goes straight to the home page.
                if (adInfo != null && adInfo.success && adInfo.object != null && !TextUtils.isEmpty(adInfo.object.imgUrl)) {
                    Intent intent = new Intent(SplashActivity.this, ADActivity.class);
                    intent.putExtra("imageUrl", adInfo.object.imgUrl);
                    intent.putExtra("contentUrl", adInfo.object.url);
                    intent.putExtra("title", adInfo.object.title);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(SplashActivity.this, HomeNewActivity.class));
                }
                // Runs after either branch, so the splash never stays on screen once the advert
                // request answers.
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network or server error never blocks startup; the user lands on the home page.
                startActivity(new Intent(SplashActivity.this, HomeNewActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged request before the activity is torn down, so neither callback can
        // start a screen from a destroyed splash.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
