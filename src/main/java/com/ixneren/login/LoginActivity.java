/*
 * Runs a login screen with two swipeable pages, account login and mobile login, in a ViewPager,
 * plus a link to a separate card login screen. initView builds the pages and adapter, styles the
 * account tab, sets the notice text and starts listening for a login success event; initListener
 * links the tab labels and the pager in both directions. The page-change callback restyles the
 * tabs, so taps on the labels only move the pager and leave the styling to that callback. Any
 * login_success event on the bus closes the activity.
 */
package com.ixneren.login;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends CommonActivity implements LoginListener {

    private TextView acLoginTV;
    private TextView mbLoginTV;
    private TextView cardLoginTV;
    private ViewPager loginVP;
    private TextView noticeTV;

    private List<LazyView> views;
    private LoginPagerAdapter adapter;
    /**
     * Index of the selected pager page, 0 for account and 1 for mobile, set in onPageSelected.
     */
    private int curPosition = 0;

    private AccountLoginView acLoginView;
    private MobileLoginView mbLoginView;

    public static void start(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected String getCustomTitle() {
        return "登录";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        super.initView();
        acLoginTV = findViewById(R.id.tv_account_login);
        mbLoginTV = findViewById(R.id.tv_mobile_login);
        loginVP = findViewById(R.id.vp_content);
        noticeTV = findViewById(R.id.tv_notice);
        cardLoginTV = findViewById(R.id.tv_card_login);
        views = new ArrayList<>();
        // Both page views get this activity as context and as their LoginListener; their order in
        // the list sets page indices 0 and 1, which the tab handlers below rely on.
        acLoginView = new AccountLoginView(this, this);
        mbLoginView = new MobileLoginView(this, this);
        views.add(acLoginView);
        views.add(mbLoginView);
        adapter = new LoginPagerAdapter(this, views);
        loginVP.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Applies the account-tab styling for page 0 directly, since it is the page shown first.
        onAccount();
        // Notice text: the first segment is tinted #BBBBBB by an exclusive span over its full
        // length, and the appended remainder keeps the TextView's own colour.
        SpannableStringBuilder notice = new SpannableStringBuilder();
        SpannableString red = new SpannableString("登录即代表您");
        red.setSpan(new ForegroundColorSpan(Color.parseColor("#BBBBBB")), 0, red.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notice.append(red);
        notice.append(" 保证不滥用账号发布违法信息，否则愿意承担法律责任");
        noticeTV.setText(notice);
        observeSth();
    }

    /**
     * Highlights the account label and grows it from 17 to 19 sp while shrinking the mobile label
     * from 19 to 17 sp over 500 ms; onMobile mirrors this for the other label.
     */
    private void onAccount(){
        acLoginTV.setTextColor(Color.parseColor("#333333"));
        mbLoginTV.setTextColor(Color.parseColor("#BBBBBB"));
        ValueAnimator animator = ValueAnimator.ofFloat(17f, 19f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        // The evaluator sets the text size as a side effect of computing each frame's value: at
        // fraction 0.5 it gives 17 + 0.5*2 = 18 sp. The overshoot interpolator can push fraction
        // past 1, so the size briefly exceeds 19 sp before settling.
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float spValue = startValue + fraction * (endValue - startValue);
                acLoginTV.setTextSize(spValue);
                return spValue;
            }
        });
        animator.start();
        ValueAnimator animatorMobile = ValueAnimator.ofFloat(19f, 17f);
        animatorMobile.setInterpolator(new OvershootInterpolator());
        animatorMobile.setDuration(500);
        animatorMobile.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float spValue = startValue + fraction * (endValue - startValue);
                mbLoginTV.setTextSize(spValue);
                return spValue;
            }
        });
        animatorMobile.start();
    }

    private void onMobile(){
        mbLoginTV.setTextColor(Color.parseColor("#333333"));
        acLoginTV.setTextColor(Color.parseColor("#BBBBBB"));
        ValueAnimator animator = ValueAnimator.ofFloat(17f, 19f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        animator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float spValue = startValue + fraction * (endValue - startValue);
                mbLoginTV.setTextSize(spValue);
                return spValue;
            }
        });
        animator.start();
        ValueAnimator animatorMobile = ValueAnimator.ofFloat(19f, 17f);
        animatorMobile.setInterpolator(new OvershootInterpolator());
        animatorMobile.setDuration(500);
        animatorMobile.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float spValue = startValue + fraction * (endValue - startValue);
                acLoginTV.setTextSize(spValue);
                return spValue;
            }
        });
        animatorMobile.start();
    }

    @Override
    public void initListener() {
        loginVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curPosition = position;
                if (curPosition == 0){
                    onAccount();
                } else if (curPosition == 1){
                    onMobile();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        acLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smooth-scrolls the pager; the tab restyling then comes from onPageSelected
                // rather than from this handler.
                loginVP.setCurrentItem(0, true);
            }
        });

        mbLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginVP.setCurrentItem(1, true);
            }
        });

        cardLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RdCardLoginActivity.start(LoginActivity.this);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected boolean showHeaderSeperator() {
        return false;
    }

    /**
     * Observes the bus key login_success with this activity as lifecycle owner, so delivery
     * follows the activity's lifecycle; any value received finishes the screen.
     */
    private void observeSth(){
        LiveEventBus
                .get()
                .with("login_success", String.class)
                .observe(LoginActivity.this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        LoginActivity.this.finish();
                    }
                });
    }

    @Override
    public void onAccountSuccess() {

    }

    @Override
    public void onMobileSuccess() {

    }
}
