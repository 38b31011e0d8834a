/*
 * Reads the ad image, target URL and title from the launching intent, loads the image, and runs a
 * once-per-second countdown on a main-thread Handler that updates the skip label. The countdown
 * ending, a tap on the image and a tap on skip each start the home screen and finish. onDestroy
 * removes the pending tick so it cannot fire after the screen is gone.
 */
package com.ixneren.microbookroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.reader.H5WebActivity;

/**
 * Ad screen that counts down before opening HomeNewActivity. Tapping the image opens the ad
 * content above the home, and tapping skip goes home at once. Each route finishes this activity.
 */
public class ADActivity extends Activity implements View.OnClickListener {

    /**
     * Tick interval in milliseconds.
     */
    private static final int delayTime = 1000;

    private Handler handler = new Handler();

    private String ImageUrl;

    private String contentUrl;

    private String title;

    private ImageView mImage;

    /**
     * Seconds left as shown on the skip label; the runnable counts it down to zero.
     */
    private Integer duration = 3;

    private TextView mTvSkip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_activity);

        initData();
        initView();
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            ImageUrl = data.getStringExtra("imageUrl");
            contentUrl = data.getStringExtra("contentUrl");
            title = data.getStringExtra("title");
        }
    }

    private void initView() {
        mImage = findViewById(R.id.ad_image);
        mImage.setOnClickListener(this);
        Glide.with(this).load(ImageUrl).into(mImage);

        mTvSkip = findViewById(R.id.ad_tv_skip);
        mTvSkip.setOnClickListener(this);
        // Starting at 3, the label reads 3, 2, 1, 0 at one-second steps and the tick after 0 opens
        // home, so the ad stays up about four seconds.
        setDuration(3);
        handler.postDelayed(timerRunnable, delayTime);
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick either leaves or reschedules itself, so at most one tick is pending at a
            // time.
            if (duration == 0) {
                // 倒计时结束
                // 先移除定时器回调
                handler.removeCallbacks(timerRunnable);
                // 跳转到其他页面
                Intent intent = new Intent(ADActivity.this, HomeNewActivity.class);
                startActivity(intent);
                finish();

            } else {
                // 倒计时没有结束需要更新倒计时数字
                setDuration(duration - 1);
                // 延迟一秒后执行定时任务
                handler.postDelayed(timerRunnable, delayTime);
            }
        }
    };

    /**
     * Keeps the count and its label in step; the label is filled through String.format with the
     * seconds value.
     */
    private void setDuration(Integer duration) {
        this.duration = duration;
        // 更新到文本中
        mTvSkip.setText(String.format("跳过%d s", duration));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_image:
                // The home goes beneath the ad page, so leaving the ad page lands on it.
                startActivity(new Intent(this, HomeNewActivity.class));
                H5WebActivity.start(this, contentUrl, title);
                finish();
                break;

            case R.id.ad_tv_skip:
                startActivity(new Intent(this, HomeNewActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops it from starting the home screen again after a tap has
        // already left this screen.
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
            handler = null;
        }

        super.onDestroy();
    }
}
