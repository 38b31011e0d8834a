/*
 * Identity-check screen with two swipeable pages, a mobile check at index 0 and an account check
 * at index 1, plus a text tab for each above the ViewPager. Tapping a tab scrolls the pager, and
 * the page-change listener then restyles the tabs, so the list order, the tab indexes and
 * onPageSelected must agree. Each page gets this activity as its VerifyListener. Either success
 * opens BindMobileActivity through reviseBind and closes this screen.
 */
package com.ixneren.login;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;

import java.util.ArrayList;
import java.util.List;

public class VerifyActivity extends CommonActivity implements VerifyListener {
    private TextView mbVerifyTV;
    private TextView acVerifyTV;
    private ViewPager verifyVP;

    private VerifyPagerAdapter adapter;
    private List<LazyView> views;

    private MobileVerifyView mbVerifyView;
    private AccountVerifyView acVerifyView;

    /**
     * Last page index reported by onPageSelected; starts at the mobile page.
     */
    private int curPosition = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, VerifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getCustomTitle() {
        return "身份验证";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify;
    }

    @Override
    protected boolean showHeaderSeperator() {
        return false;
    }

    @Override
    public void initView() {
        super.initView();
        acVerifyTV = (TextView) findViewById(R.id.tv_verify_account);
        mbVerifyTV = (TextView) findViewById(R.id.tv_verify_mobile);
        verifyVP = (ViewPager) findViewById(R.id.vp_content);


        // The order in which pages are added fixes their indexes: 0 is mobile and 1 is account,
        // matching the tab clicks and onPageSelected.
        mbVerifyView = new MobileVerifyView(this, this);
        acVerifyView = new AccountVerifyView(this, this);
        views = new ArrayList<>();
        views.add(mbVerifyView);
        views.add(acVerifyView);
        adapter = new VerifyPagerAdapter(this, views);
        verifyVP.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // ViewPager does not call onPageSelected for its starting page, so the first tab is styled
        // here.
        onMobile();
    }

    @Override
    public void initData() {

    }

    /**
     * Highlights the mobile tab, which turns dark and grows from 17 to 19 sp, while the account
     * tab turns gray and shrinks from 19 to 17; both animations take 500 ms.
     */
    private void onMobile() {
        mbVerifyTV.setTextColor(Color.parseColor("#333333"));
        acVerifyTV.setTextColor(Color.parseColor("#BBBBBB"));

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(17f, 19f);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        // The evaluator sets the text size as a side effect on each frame. At factor 0.5 it gives
        // 17 + (19 - 17) * 0.5 = 18; the overshoot interpolator pushes the factor past 1 near the
        // end, so the text briefly goes beyond 19 before settling.
        valueAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float factor, Float startValue, Float endValue) {
                float value = startValue + (endValue - startValue) * factor;
                mbVerifyTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator.start();

        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(19f, 17f);
        valueAnimator2.setInterpolator(new OvershootInterpolator());
        valueAnimator2.setDuration(500);
        valueAnimator2.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float factor, Float startValue, Float endValue) {
                float value = startValue + (endValue - startValue) * factor;
                acVerifyTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator2.start();
    }

    /**
     * Mirror of onMobile with the roles swapped: the account tab grows and darkens while the
     * mobile tab shrinks and grays.
     */
    private void onAccount() {
        acVerifyTV.setTextColor(Color.parseColor("#333333"));
        mbVerifyTV.setTextColor(Color.parseColor("#BBBBBB"));

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(17f, 19f);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float factor, Float startValue, Float endValue) {
                float value = startValue + (endValue - startValue) * factor;
                acVerifyTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator.start();

        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(19f, 17f);
        valueAnimator2.setInterpolator(new OvershootInterpolator());
        valueAnimator2.setDuration(500);
        valueAnimator2.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float factor, Float startValue, Float endValue) {
                float value = startValue + (endValue - startValue) * factor;
                mbVerifyTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator2.start();
    }

    @Override
    public void initListener() {
        verifyVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                curPosition = i;
                if (curPosition == 0) {
                    onMobile();
                } else if (curPosition == 1) {
                    onAccount();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mbVerifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls smoothly instead of jumping, and the resulting onPageSelected call
                // restyles the tabs.
                verifyVP.setCurrentItem(0, true);
            }
        });

        acVerifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyVP.setCurrentItem(1, true);
            }
        });
    }

    /**
     * Both outcomes lead to the same rebind screen; finishing removes this screen from the back
     * stack, so Back does not return to it.
     */
    @Override
    public void onAccountSuccess() {
        BindMobileActivity.reviseBind(this);
        finish();
    }

    @Override
    public void onMobileSuccess() {
        BindMobileActivity.reviseBind(this);
        finish();
    }
}
