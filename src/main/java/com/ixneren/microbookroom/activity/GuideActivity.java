/*
 * Shows four full-screen guide pages in a ViewPager with a row of dots marking the current page,
 * and goes to the home screen when the user taps skip or the start button on the last page.
 * initGuideViews inflates the pages and wires listeners, initDots binds one dot per page, and page
 * selection moves the selected dot. A dot is marked selected by disabling it, so exactly one dot
 * is disabled at any time.
 */
package com.ixneren.microbookroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.home.HomeActivity;
import com.ixneren.login.CommonActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.adapter.GuideViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends CommonActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * 用于切换引导图片的view
     */
    private ViewPager mViewPager;
    /**
     * 跳过Tv
     */
    private TextView mSkipTv;
    /**
     * 即刻体验btn
     */
    private Button mStartBtn;

    /**
     * 存放引导图片的列表
     */
    private List<View> mPageViews;
    /**
     * 引导页点
     */
    private ImageView[] mDots;
    /**
     * 当前索引
     */
    private int mCurrentIndex = 0;

    public static void start(Context context) {
        Intent i = new Intent(context, GuideActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化引导页views
        initGuideViews();
        // initDots needs mPageViews, so it follows initGuideViews.
        initDots();
        GuideViewAdapter adapter = new GuideViewAdapter(mPageViews);
        mViewPager.setAdapter(adapter);
    }

    private void initDots() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dot_layout);

        // One dot per page, taken from the first children of dot_layout, so the layout must hold
        // at least four ImageView children in page order.
        mDots = new ImageView[mPageViews.size()];
        // 遍历数组，所有点默认设为未选中
        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = (ImageView) linearLayout.getChildAt(i); // 得到每一个点(LinearLayout下的ImageView)
            mDots[i].setEnabled(true); // 都设为可用（未选中）
            mDots[i].setTag(i); // 设置位置tag，方便取出与当前位置对应
        }
        // 设置当前默认点（即第一个）为选中，不可用
        mDots[mCurrentIndex].setEnabled(false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initListener() {

    }

    /**
     * 初始化起始页views
     */
    private void initGuideViews() {
        // 定义viewpager
        mViewPager = (ViewPager) findViewById(R.id.guidePages);
        mSkipTv = (TextView) findViewById(R.id.tv_skip);

        mPageViews = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();

        // 初始化引导页view
        mPageViews.add(inflater.inflate(R.layout.guideview01, null));
        mPageViews.add(inflater.inflate(R.layout.guideview02, null));
        mPageViews.add(inflater.inflate(R.layout.guideview03, null));

        // The last page is inflated separately to reach its start button, which leaves the guide
        // just as skip does.
        RelativeLayout end = (RelativeLayout) inflater.inflate(R.layout.guideview04, null);
        mStartBtn = (Button) end.findViewById(R.id.startBtn);
        mPageViews.add(end);

        mSkipTv.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);

        //监听页面切换
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        //设置底部小点选中状态
        setCurrentDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 设置当前的小点的位置
     */
    private void setCurrentDot(int positon) {
        // Ignores out-of-range positions and a reselection of the current page. Moving from page 0
        // to page 2 disables dot 2, re-enables dot 0 and stores 2.
        if (positon < 0 || positon > mDots.length - 1 || mCurrentIndex == positon) {
            return;
        }
        mDots[positon].setEnabled(false);
        mDots[mCurrentIndex].setEnabled(true);
        mCurrentIndex = positon;
    }

    @Override
    protected boolean darkMode() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Both skip and start open HomeActivity and finish the guide, so going back does not
        // return to it.
        switch (view.getId()) {
            case R.id.startBtn:
            case R.id.tv_skip:
                HomeActivity.start(this);
                finish();
                break;
        }
    }

    @Override
    public void initData() {

    }


}
