/*
 * Runs the download manager screen: a ViewPager with a book page at index 0 and an audio page at
 * index 1, animated tab titles with count badges, and a bottom bar with clear-all and a
 * start/pause-all toggle. The presenter fetches both lists. Its results come back through
 * showBookList and showListenList, which store the list, pass it to the page, update the badge and
 * recompute the bottom bar. mStart records whether every task is downloading, and that decides
 * whether the toggle pauses or starts. The pages report back through DownLoadListener, and the
 * activity reloads both lists in response.
 */
package com.ixneren.shelves.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.login.LoginActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.CommonPagerAdapter;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.ActionBarManager;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.shelves.DownLoadListener;
import com.ixneren.shelves.bean.AudioDownloadItem;
import com.ixneren.shelves.bean.BookDownloadItem;
import com.ixneren.shelves.bean.DownloadItem;
import com.ixneren.shelves.contract.DownLoadMangerContract;
import com.ixneren.shelves.presenter.DownLoadMangerPresenter;

import java.util.ArrayList;
import java.util.List;

public class DownLoadMangerActivity extends BaseActivity implements DownLoadMangerContract.View, DownLoadListener {

    private ViewPager contentVP;
    private TextView bookTV, bookNumTv, audioTV, audioNumTv, clearAllTv, startAllTv;

    private BookDownloadLazyView bookLazyView;
    private AudioDownloadLazyView audioLazyView;
    /**
     * Created in initData. Every list fetch and every bulk start, stop or clear goes through it.
     */
    private DownLoadMangerContract.DownLoadPresenter iPresener;
    private CommonPagerAdapter adapter;
    /**
     * The order here fixes the page indices: 0 is books and 1 is audio. onPageSelected and the tab
     * clicks rely on that.
     */
    private List<LazyView> views;
    private int curPosition = 0;

    private LinearLayout tabLinearLayout;
    /**
     * Replaced by the presenter's lists in showBookList and showListenList. Until the first result
     * they are empty, so the bulk buttons only show the no-task toast.
     */
    private List<BookDownloadItem> bookItems = new ArrayList<>();
    private List<AudioDownloadItem> audioItems = new ArrayList<>();

    /**
     * True means the presenter reported every task as downloading, so the toggle acts as
     * pause-all. False makes it start-all. Its initial true value sends an early click to the stop
     * branch.
     */
    private Boolean mStart = true;

    public static void start(Context context) {
        Intent intent = new Intent(context, DownLoadMangerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_layout_downloadmanager);
        bookTV = (TextView) bindId(R.id.tv_book);
        bookNumTv = (TextView) bindId(R.id.tv_book_num);
        audioTV = (TextView) bindId(R.id.tv_audio);
        audioNumTv = (TextView) bindId(R.id.tv_audio_num);
        contentVP = (ViewPager) bindId(R.id.vp_content);
        clearAllTv = (TextView) bindId(R.id.txt_clearall);
        startAllTv = (TextView) bindId(R.id.txt_startall);
        tabLinearLayout = (LinearLayout) bindId(R.id.tab_menu);
        views = new ArrayList<>();
        // Both pages get this activity as their context and as the listener they call after a row
        // changes.
        bookLazyView = new BookDownloadLazyView(this, this);
        audioLazyView = new AudioDownloadLazyView(this, this);
        views.add(bookLazyView);
        views.add(audioLazyView);

        adapter = new CommonPagerAdapter(this, views);
        contentVP.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        ActionBarManager.init(this, "下载管理", true, null, null);
        iPresener = new DownLoadMangerPresenter(this, this);

        // onBook ends in updateBottomState, which queries iPresener whenever any items exist, so
        // the presenter is created first. Both lists are still empty here, so the bottom bar is
        // only hidden.
        onBook();

        //获取下载的书籍和听书任务
        getList(0);
        getList(1);
    }

    /**
     * 0 fetches books; any other value fetches audio.
     */
    private void getList(int type) {
        if (type == 0) {
            iPresener.getBookDownLoadList();
        } else {
            iPresener.getListenDownLoadList();
        }
    }

    @Override
    public void initListener() {
        clearAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The combined list holds audio items first, then book items. Clearing only
                // happens if the user confirms in onClearAll.
                List<DownloadItem> allItems = new ArrayList<>();
                allItems.addAll(audioItems);
                allItems.addAll(bookItems);
                if (allItems.size() > 0) {
                    onClearAll(allItems);
                } else {
                    ToastUtils.showToast("没有下载任务！");
                }
            }
        });

        startAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starting requires login. When not logged in, a toast is shown and the login
                // screen opens without touching any task. Pausing works either way.
                if (!mStart) {
                    if (UserInfoManager.get().isLogin()) {
                        List<DownloadItem> allItems = new ArrayList<>();
                        allItems.addAll(audioItems);
                        allItems.addAll(bookItems);
                        if (allItems.size() > 0) {
                            onStartAll(allItems);
                        } else {
                            ToastUtils.showToast("没有下载任务！");
                        }
                    } else {//没有登录
                        ToastUtils.showToast("登录后可下载");
                        LoginActivity.start(DownLoadMangerActivity.this);
                    }
                } else {
                    List<DownloadItem> allItems = new ArrayList<>();
                    allItems.addAll(audioItems);
                    allItems.addAll(bookItems);
                    if (allItems.size() > 0) {
                        onStopAll(allItems);
                    } else {
                        ToastUtils.showToast("没有下载任务！");
                    }
                }
            }
        });
        contentVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only the newly shown tab's list is fetched. onBook or onAudio then restyles the
                // tabs and recomputes the bottom bar from the lists already held, and the fetch
                // result recomputes it again when it arrives.
                curPosition = i;
                if (curPosition == 0) {
                    getList(0);
                    onBook();
                } else if (curPosition == 1) {
                    getList(1);
                    onAudio();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        bookTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab only moves the pager. Fetching and restyling come from the page change
                // listener.
                contentVP.setCurrentItem(0, true);
            }
        });
        audioTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentVP.setCurrentItem(1, true);
            }
        });
    }

    private void onBook() {
        bookTV.setTextColor(Color.parseColor("#333333"));
        bookTV.setTypeface(null, Typeface.BOLD);
        audioTV.setTextColor(Color.parseColor("#BBBBBB"));
        audioTV.setTypeface(null, Typeface.NORMAL);
        // The book title grows from 16 to 18 over 500 ms. The evaluator applies each value as a
        // text size, so no update listener is needed. For example, fraction 0.5 gives 16 + 0.5 × 2
        // = 17. The overshoot interpolator pushes the fraction past 1 briefly, so the size goes
        // slightly above 18 before it settles.
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(16, 18);
        valueAnimator1.setInterpolator(new OvershootInterpolator());
        valueAnimator1.setDuration(500);
        valueAnimator1.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                Float value = startValue + fraction * (endValue - startValue);
                bookTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator1.start();
        // The audio title shrinks from 18 to 16 the same way, overshooting below 16 before it
        // settles.
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(18, 16);
        valueAnimator2.setInterpolator(new OvershootInterpolator());
        valueAnimator2.setDuration(500);
        valueAnimator2.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                Float value = startValue + fraction * (endValue - startValue);
                audioTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator2.start();

        updateBottomState();
    }

    private void onAudio() {
        audioTV.setTextColor(Color.parseColor("#333333"));
        audioTV.setTypeface(null, Typeface.BOLD);
        bookTV.setTextColor(Color.parseColor("#BBBBBB"));
        bookTV.setTypeface(null, Typeface.NORMAL);

        // This mirrors onBook with the roles swapped: the book title shrinks and the audio title
        // grows.
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(18, 16);
        valueAnimator1.setInterpolator(new OvershootInterpolator());
        valueAnimator1.setDuration(500);
        valueAnimator1.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                Float value = startValue + fraction * (endValue - startValue);
                bookTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator1.start();
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(16, 18);
        valueAnimator2.setInterpolator(new OvershootInterpolator());
        valueAnimator2.setDuration(500);
        valueAnimator2.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                Float value = startValue + fraction * (endValue - startValue);
                audioTV.setTextSize(value);
                return value;
            }
        });
        valueAnimator2.start();

        updateBottomState();
    }

    @Override
    public void showBookList(ArrayList<BookDownloadItem> data) {
        // A null result is ignored, so the previous list, badge and bottom bar remain.
        if (null != data) {
            bookItems = data;
            bookLazyView.setData(bookItems);

            // The badge shows the item count, for example "3" for three tasks. It is hidden when
            // the list is empty.
            if (data.size() > 0) {
                bookNumTv.setVisibility(View.VISIBLE);
                bookNumTv.setText(data.size() + "");
            } else {
                bookNumTv.setVisibility(View.GONE);
            }
            updateBottomState();
        }
    }

    private void updateBottomState() {
        // Audio and book tasks are combined, so the bar reflects both tabs whichever tab is
        // showing.
        List<DownloadItem> allItems = new ArrayList<>();
        allItems.addAll(audioItems);
        allItems.addAll(bookItems);

        if (allItems.size() > 0) {
            tabLinearLayout.setVisibility(View.VISIBLE);
            // The label names the action the next click will perform: pause when all are
            // downloading, otherwise start.
            mStart = iPresener.isAllDownloading(allItems);
            if (mStart) {
                startAllTv.setText("全部暂停");
            } else {
                startAllTv.setText("全部开始");
            }
        } else {
            // INVISIBLE hides the bar but keeps the space it takes up in the layout.
            tabLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showListenList(ArrayList<AudioDownloadItem> data) {
        if (null != data) {
            audioItems = data;
            audioLazyView.setData(audioItems);

            if (data.size() > 0) {
                audioNumTv.setVisibility(View.VISIBLE);
                audioNumTv.setText(data.size() + "");
            } else {
                audioNumTv.setVisibility(View.GONE);
            }
            updateBottomState();
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void startAllTaskFinish() {
        // The state is set straight from the finished bulk action, without asking the presenter
        // again.
        mStart = true;
        startAllTv.setText("全部暂停");
    }

    @Override
    public void stopAllTaskFinish() {
        mStart = false;
        startAllTv.setText("全部开始");
    }

    @Override
    public void onRefresh() {
        // Both lists are reloaded: a row of either tab may finish or be removed while the other
        // tab shows.
        getList(0);
        getList(1);
    }

    @Override
    public void onRefreshBottom() {
        // Only the bottom bar is recomputed. The lists are not fetched again.
        updateBottomState();
    }

    public void onStartAll(List<DownloadItem> list) {
        iPresener.startAllDownloadTask(list);
    }

    /**
     * The clearing only happens on confirm. Cancel does nothing.
     */
    public void onClearAll(final List<DownloadItem> list) {
        TipDialog.get()
                .title("清空提示")
                .tip("是否要清空所有要下载的资源？")
                .receiver(new TipDialog.EventReceiver() {
                    @Override
                    public void onConfirm() {
                        iPresener.clearAllDownloadTask(list);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show(this);
    }

    public void onStopAll(List<DownloadItem> list) {
        iPresener.stopAllDownloadTask(list);
    }

}
