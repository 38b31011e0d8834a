/*
 * Shows the signed-in user's locally recorded books and audio on two ViewPager pages, and restores
 * the ones chosen. initView builds both pages and their lists. initData either empties the lists
 * when logged out or loads them through ShelfManager; both paths end in refresPage, which syncs
 * the batch controls and hands the lists to the pages. The batch button flips isBatched, pushes it
 * to both pages and opens a BatchManagerDialog. That dialog's action gathers selected items from
 * both lists and, after Wi-Fi and confirmation prompts, starts one HomeRecoveryUtil request per
 * item.
 */
package com.ixneren.shelf2.localrestore;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.login.CommonActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.HomeRecoveryUtil;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.shelf2.BatchManagerDialog;
import com.ixneren.shelf2.ShelfManager;
import com.ixneren.shelf2.common.ShelfItem;
import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;
import com.ixneren.shelf2.common.ShelfPagerAdapter;
import com.ixneren.shelf2.common.ShelfSeatItem;
import com.ixneren.shelves.bean.BookShelfBean;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class LocalRestoreActivity extends CommonActivity implements ShelfListener {
    private TextView bookTV;
    private TextView audioTV;
    private TextView batchTV;
    private ImageView batchIV;
    private ViewPager contentVP;
    /**
     * Page order sets the indices used everywhere else: 0 is books, 1 is audio.
     */
    private List<ShelfLazyView> views;
    private BookRestoreView bookView;
    private AudioRestoreView audioView;
    private ShelfPagerAdapter adapter;
    private int curPosition = 0;
    /**
     * Batch mode flag, flipped by the batch button and forced to false by checkBatch when both
     * lists are empty.
     */
    private boolean isBatched = false;
    private BatchManagerDialog batchDialog;

    /**
     * The activity owns these lists; loading clears and refills them in place, and refresPage
     * hands them to the pages.
     */
    private List<ShelfItem> bookItems;
    private List<ShelfItem> audioItems;
    /**
     * Subscription of the latest load, disposed before a reload and on destroy so an older result
     * cannot overwrite the lists.
     */
    private Disposable restoreDisp;

    public static void start(Context context) {
        Intent intent = new Intent(context, LocalRestoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_shelf_common_page;
    }

    @Override
    protected String getCustomTitle() {
        return "本地数据恢复";
    }

    @Override
    public void initView() {
        super.initView();
        bookTV = findViewById(R.id.tv_book);
        audioTV = findViewById(R.id.tv_audio);
        batchTV = findViewById(R.id.tv_batch);
        batchIV = findViewById(R.id.iv_batch);
        contentVP = findViewById(R.id.vp_content);
        views = new ArrayList<>();
        bookView = new BookRestoreView(this,this);
        audioView = new AudioRestoreView(this,this);
        views.add(bookView);
        views.add(audioView);
        adapter = new ShelfPagerAdapter(this,views);
        contentVP.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The page listener is only added in initListener, so the first page's tab styling is
        // applied directly here.
        onBook();

        // initData and refresPage use these lists, so initView must run before them.
        bookItems = new ArrayList<>();
        audioItems = new ArrayList<>();

        // Batch controls stay hidden until the first refresPage decides from the loaded data.
        hideBatch();
    }

    @Override
    public void initData() {
        if (!UserInfoManager.get().isLogin()){
            ToastUtils.showToast("您还未登录");
            // Logged out: show both pages empty instead of loading.
            bookItems.clear();
            audioItems.clear();
            refresPage();
        }else {
            loadLocalRecords();
        }
    }

    @Override
    public void initListener() {
        contentVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curPosition = position;
                if (curPosition == 0){
                    onBook();
                }else if (curPosition == 1){
                    onAudio();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        batchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, because onBatch reads the new value.
                isBatched = !isBatched;
                onBatch();
            }
        });
        bookTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentVP.setCurrentItem(0,true);
            }
        });
        audioTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentVP.setCurrentItem(1,true);
            }
        });
    }

    private void showRestoreTip() {
        // The selection is fixed now: items picked or dropped while the prompts are open do not
        // change what gets restored.
        List<ShelfItem> list = getSelectedItems();
        if (list.isEmpty()){
            ToastUtils.showToast("您还未选择");
            return;
        }
        wifiConform(new BaseActivity.WifiConformListener() {
            @Override
            public void allow() {
                TipDialog.get().title("恢复本地书籍")
                        .tip("您确定要恢复所选书籍吗？")
                        .receiver(new TipDialog.EventReceiver() {
                            @Override
                            public void onConfirm() {
                                restoreLocalBooks(list);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show(LocalRestoreActivity.this);
            }
        });
    }

    private void restoreLocalBooks(List<ShelfItem> list) {
        for (ShelfItem item:list){
            // Every selected entry must wrap a BookShelfBean; the cast throws otherwise.
            BookShelfBean dataBean = (BookShelfBean) item.dataBean;
            // AudioRestoreItem extends BookRestoreItem, so audio items must be excluded here
            if (item instanceof BookRestoreItem && !(item instanceof AudioRestoreItem)){
                // Books need the type, shelf id and book id; audio uses the shelf id and the
                // episode shelf id.
                new HomeRecoveryUtil(this).getBookDetail(dataBean.getBookType(),dataBean.getShId(),dataBean.getBookId());
            }else {
                new HomeRecoveryUtil(this).getAudioDetail(dataBean.getShId(),dataBean.getEpisodeShId());
            }
        }
        // Shown right after the requests start, without waiting for them; confirm keeps this
        // screen open, cancel closes it.
        TipDialog.get().title("书籍回复中")
                .tip("前往书架查看恢复进度？")
                .confirm("好的").cancel("退出")
                .receiver(new TipDialog.EventReceiver() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }).show(this);
    }

    /**
     * Brings the batch button, both pages and the dialog in line with the current lists and
     * isBatched. With entries present, the button reads "取消" in batch mode and "批量管理" otherwise.
     * With both lists empty, batch mode is switched off and the button hidden. Example: a reload
     * that empties both lists while batch mode is on resets isBatched to false, turns batch mode
     * off on both pages and closes the dialog.
     */
    private void checkBatch() {
        if (bookItems.size()>0 || audioItems.size()>0){
            batchTV.setVisibility(View.VISIBLE);
            if (isBatched){
                batchTV.setText("取消");
                batchIV.setVisibility(View.GONE);
            }else {
                batchTV.setText("批量管理");
                batchIV.setVisibility(View.VISIBLE);
            }
        }else {
            isBatched = false;
            batchTV.setText("批量管理");
            batchIV.setVisibility(View.GONE);
            batchTV.setVisibility(View.GONE);
        }
        bookView.setBatched(isBatched);
        audioView.setBatched(isBatched);
        if (!isBatched){
            getBatchDialog().close();
        }
    }

    /**
     * Hides the controls without touching isBatched or the pages.
     */
    private void hideBatch() {
        batchIV.setVisibility(View.GONE);
        batchTV.setVisibility(View.GONE);
    }

    private void onBatch() {
        checkBatch();
        if (isBatched){
            // The receiver is set again each time batch mode is entered, on the single cached
            // dialog.
            getBatchDialog()
                    .receiver(new BatchManagerDialog.EventReceiver() {
                        @Override
                        public void onHandle() {
                            //恢复所有选中
                            showRestoreTip();
                        }

                        @Override
                        public void onSelectAll(boolean isAll) {
                            // Select-all applies to both pages at once, then the count is
                            // recomputed from both lists.
                            bookView.setSelectedAll(isAll);
                            audioView.setSelectedAll(isAll);
                            updateBatchCount();
                        }
                    }).
                    show(this);
        }
    }

    /**
     * Styles the book tab as selected: dark and bold, with its text size animated from 16 to 18
     * while the audio tab shrinks from 18 to 16 over 500 ms. The evaluator sets the size on each
     * frame. The overshoot interpolator lets the fraction pass 1, so at fraction 1.1 the size
     * briefly reaches 16 + 1.1 × 2 = 18.2 before settling.
     */
    private void onBook(){
        bookTV.setTextColor(Color.parseColor("#333333"));
        bookTV.setTypeface(null, Typeface.BOLD);
        audioTV.setTextColor(Color.parseColor("#BBBBBB"));
        audioTV.setTypeface(null, Typeface.NORMAL);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(16, 18);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float f = startValue+fraction*(endValue-startValue);
                bookTV.setTextSize(f);
                return f;
            }
        });
        valueAnimator.start();
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(18, 16);
        valueAnimator1.setInterpolator(new OvershootInterpolator());
        valueAnimator1.setDuration(500);
        valueAnimator1.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float f = startValue+fraction*(endValue-startValue);
                audioTV.setTextSize(f);
                return f;
            }
        });
        valueAnimator1.start();
    }

    /**
     * Mirror of onBook, with the audio tab selected.
     */
    private void onAudio(){
        audioTV.setTextColor(Color.parseColor("#333333"));
        audioTV.setTypeface(null, Typeface.BOLD);
        bookTV.setTextColor(Color.parseColor("#BBBBBB"));
        bookTV.setTypeface(null, Typeface.NORMAL);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(18, 16);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float f = startValue+fraction*(endValue-startValue);
                bookTV.setTextSize(f);
                return f;
            }
        });
        valueAnimator.start();
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(16, 18);
        valueAnimator1.setInterpolator(new OvershootInterpolator());
        valueAnimator1.setDuration(500);
        valueAnimator1.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float f = startValue+fraction*(endValue-startValue);
                audioTV.setTextSize(f);
                return f;
            }
        });
        valueAnimator1.start();
    }

    /**
     * Any refresh key reloads both lists.
     */
    @Override
    public void onRefresh(String key) {
        initData();
    }

    @Override
    public void onLoadMore(String key) {

    }

    @Override
    protected void onDestroy() {
        // Stops a pending load so its callbacks do not run after the activity is gone.
        if (restoreDisp != null) {
            restoreDisp.dispose();
        }
        super.onDestroy();
    }

    /**
     * Replaces the lists with the result of ShelfManager's local-record load. Each emission clears
     * both lists and refills them from the pair, books from first and audio from second. The pages
     * are refreshed only on completion or error, not on each emission.
     */
    private void loadLocalRecords() {
        if (restoreDisp != null) {
            restoreDisp.dispose();
        }
        restoreDisp = ShelfManager.get().loadLocalRecords()
                .subscribe(new Consumer<Pair<List<RestoreItem>, List<RestoreItem>>>() {
                    @Override
                    public void accept(Pair<List<RestoreItem>, List<RestoreItem>> pair) throws Exception {
                        LocalRestoreActivity.this.bookItems.clear();
                        LocalRestoreActivity.this.audioItems.clear();
                        if (!pair.first.isEmpty()){
                            LocalRestoreActivity.this.bookItems.addAll(pair.first);
                        }
                        if (!pair.second.isEmpty()){
                            LocalRestoreActivity.this.audioItems.addAll(pair.second);
                        }
                        // Both lists empty after loading: tell the user; the pages are still
                        // refreshed on completion.
                        if (LocalRestoreActivity.this.bookItems.isEmpty() &&
                                LocalRestoreActivity.this.audioItems.isEmpty()) {
                            ToastUtils.showToast("没有可恢复数据");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast("数据加载失败");
                        refresPage();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        refresPage();
                    }
                });
    }

    private void refresPage() {
        // checkBatch runs first so both pages know the batch state before they receive data.
        checkBatch();
        bookView.setData(bookItems);
        audioView.setData(audioItems);
    }

    @Override
    public void onShelfItemSelect(int position, ShelfItem item, boolean isSelected) {
        if (isSelected){
            LogUtil.d("选择："+item.getName());
        }else {
            LogUtil.d("取消选择："+item.getName());
            // Deselecting any item unchecks the dialog's select-all.
            getBatchDialog().setSelectedAll(false);
        }
        updateBatchCount();
    }

    @Override
    public void onShelfItemClick(int position, ShelfItem item) {
        // Order matters: AudioRestoreItem extends BookRestoreItem, so it is tested first;
        // otherwise audio entries would open the book detail screen. A ShelfSeatItem posts true on
        // "tab_book_store" and closes this screen.
        if (item instanceof ShelfSeatItem){
            LogUtil.d("点击跳转书城");
            LiveEventBus
                    .get().with("tab_book_store")
                    .post(true);
            finish();
        }else if (item instanceof AudioRestoreItem){
            LogUtil.d("点击跳转听书详情："+item.getName());
            Intent intent = new Intent(this, AudioDetailActivity.class);
            intent.putExtra("audioShId", item.getShId());
            startActivity(intent);
        }else if (item instanceof BookRestoreItem){
            LogUtil.d("点击跳转图书详情："+item.getName());
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("shId", item.getShId());
            startActivity(intent);
        }
    }

    /**
     * Collects selected entries, books first and then audio, skipping ShelfSeatItem placeholders.
     * Example: two selected books and one selected audio item give a list of three, in that order.
     */
    private List<ShelfItem> getSelectedItems() {
        List<ShelfItem> items = new ArrayList<>();
        for (ShelfItem item:bookItems){
            if (item instanceof ShelfSeatItem)
                continue;
            if (item.isSelected){
                items.add(item);
            }
        }
        for (ShelfItem item:audioItems){
            if (item instanceof ShelfSeatItem)
                continue;
            if (item.isSelected){
                items.add(item);
            }
        }
        return items;
    }

    private void updateBatchCount() {
        List<ShelfItem> items = getSelectedItems();
        getBatchDialog().setCount(items.size());
    }

    private BatchManagerDialog getBatchDialog() {
        // Created once with the "恢复" action label and reused, so every batch toggle works on the
        // same dialog instance.
        if (batchDialog == null) {
            batchDialog = new BatchManagerDialog().handle("恢复");
        }
        return batchDialog;
    }
}
