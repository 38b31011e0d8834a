/*
 * Shows local books and local audio books as two swipeable grid pages, with styled tab labels,
 * batch selection and deletion. ShelfManager.loadLocalBooks fills bookItems and audioItems.
 * refresPage then appends a trailing seat item to each, reapplies the batch state and hands both
 * lists to the page views. The batch label toggles batch mode, and BatchManagerDialog drives
 * select-all and delete, which reloads the lists when it succeeds. initView creates the views and
 * lists that every other method uses, so it must run first.
 */
package com.ixneren.shelf2.localbook;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.login.CommonActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.FileUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.shelf2.BatchManagerDialog;
import com.ixneren.shelf2.ShelfManager;
import com.ixneren.shelf2.common.ShelfItem;
import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;
import com.ixneren.shelf2.common.ShelfPagerAdapter;
import com.ixneren.shelf2.common.ShelfSeatItem;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class LocalBookActivity extends CommonActivity implements ShelfListener {

    /**
     * Subscription of the most recent load; onDestroy disposes it.
     */
    private Disposable localDisp;
    private ViewPager contentVP;
    private TextView batchTV;
    private ImageView batchIV;
    private TextView audioTV;
    private TextView bookTV;
    /**
     * Index of the selected pager page: 0 is books and 1 is audio, matching the order in initView.
     */
    private int curPosition = 0;

    /**
     * Whether batch selection is on. checkBatch forces it off when neither list has more than one
     * entry.
     */
    private boolean isBatched = false;
    /**
     * Set by a read_back event so the next load shows no empty or failure toast. The success or
     * error callback of that load clears it.
     */
    private boolean isSilence = false;

    private List<ShelfLazyView> views;
    private BookLocalView bookView;
    private AudioLocalView audioView;
    private ShelfPagerAdapter adapter;
    /**
     * Backing list of the book page. After each refresPage it ends with a ShelfSeatItem.
     */
    private List<ShelfItem> bookItems;
    private List<ShelfItem> audioItems;
    private Disposable deleteDisp;
    /**
     * Created lazily; reach it only through getBatchDialog so it is never null.
     */
    private BatchManagerDialog batchDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LocalBookActivity.class));
    }

    @Override
    public void initView() {
        super.initView();
        bookTV = findViewById(R.id.tv_book);
        audioTV = findViewById(R.id.tv_audio);
        batchTV = findViewById(R.id.tv_batch);
        batchIV = findViewById(R.id.iv_batch);
        contentVP = findViewById(R.id.vp_content);
        // The order of adds fixes the pager indexes: 0 is bookView and 1 is audioView, which
        // onPageSelected and the tab clicks rely on.
        views = new ArrayList<>();
        bookView = new BookLocalView(this,this);
        audioView = new AudioLocalView(this,this);
        views.add(bookView);
        views.add(audioView);
        adapter = new ShelfPagerAdapter(this,views);
        contentVP.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Styles the tabs for the initial page 0, because no page change callback fires for it.
        onBook();
        bookItems = new ArrayList<>();
        audioItems = new ArrayList<>();
    }


    @Override
    public void initData() {
        loadLocalBooks();
    }

    @Override
    public void initListener() {
        // Registers the read_back observer, which reloads both lists without toasts.
        observeSth();
        contentVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only indexes 0 and 1 change the tab styling; any other index leaves it as it is.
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
                // The flag is flipped before onBatch so that checkBatch reads the new state, and
                // checkBatch may still force it back to false.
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

    /**
     * Collects selections from both pages. With none it only shows a toast; otherwise it asks for
     * confirmation and deletes when the user confirms.
     */
    private void showDeleteTip() {
        List<BookInfoNew> selectedItems = getSelectedItems();
        if (selectedItems.isEmpty()) {
            ToastUtils.showToast("您还未选择");
            return;
        }
        TipDialog.get().title("删除本地书籍").tip("您确定要删除所选书籍吗？")
                .receiver(new TipDialog.EventReceiver() {
                    @Override
                    public void onConfirm() {
                        // Deletes the list taken when the dialog opened, not a fresh selection.
                        deleteLocalBooks(selectedItems);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(this);
    }

    /**
     * Shows a global loading dialog and deletes through ShelfManager; the dialog closes on error
     * or on completion. A true result shows a success toast and reloads; a false result only
     * closes the dialog.
     */
    private void deleteLocalBooks(List<BookInfoNew> selectedItems) {
        GlobalLoadingDialog.get("").show(this);
        this.deleteDisp = ShelfManager.get().deleteLocalBooks(selectedItems).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    ToastUtils.showToast("删除成功");
                    // The reload ends in refresPage, which rebuilds the seat items and reruns
                    // checkBatch with the new sizes.
                    initData();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                GlobalLoadingDialog.get("").close();
                ToastUtils.showToast("删除失败");
            }
        }, new Action() {
            @Override
            public void run() {
                GlobalLoadingDialog.get("").close();
            }
        });
    }

    /**
     * Syncs the batch label, icon, both views and the dialog with isBatched. In batch mode the
     * label reads cancel and the icon is hidden; outside it the label reads batch management and
     * the icon shows.
     */
    private void checkBatch() {
        // Sizes include the trailing seat item, so a size of 1 means no real entries. Example: one
        // book plus its seat gives size 2, which keeps the batch controls visible.
        if (bookItems.size() <= 1 && audioItems.size() <= 1) {
            isBatched = false;
            batchTV.setText("批量管理");
            batchIV.setVisibility(View.GONE);
            batchTV.setVisibility(View.GONE);
        } else {
            batchTV.setVisibility(View.VISIBLE);
            if (isBatched) {
                batchTV.setText("取消");
                batchIV.setVisibility(View.GONE);
            } else {
                batchTV.setText("批量管理");
                batchIV.setVisibility(View.VISIBLE);
            }
        }
        bookView.setBatched(isBatched);
        audioView.setBatched(isBatched);
        // Leaving batch mode closes the dialog; getBatchDialog creates it first if it never
        // existed.
        if (!isBatched) {
            getBatchDialog().close();
        }
    }

    /**
     * Applies the new isBatched state, then shows the dialog only when batch mode is on, wired for
     * select-all and delete.
     */
    private void onBatch() {
        checkBatch();
        if (isBatched)
            getBatchDialog().receiver(new BatchManagerDialog.EventReceiver() {
                @Override
                public void onSelectAll(boolean selectAll) {
                    // Select-all applies to both pages at once, and the count is then recomputed
                    // from both lists.
                    bookView.setSelectedAll(selectAll);
                    audioView.setSelectedAll(selectAll);
                    updateBatchCount();
                }

                @Override
                public void onHandle() {
                    showDeleteTip();
                }
            }).show(this);
    }

    /**
     * Marks the book tab as active. It animates the book label from 16 to 18 and the audio label
     * from 18 to 16 over 500 ms.
     */
    private void onBook(){
        bookTV.setTextColor(Color.parseColor("#333333"));
        bookTV.setTypeface(null,Typeface.BOLD);
        audioTV.setTextColor(Color.parseColor("#BBBBBB"));
        audioTV.setTypeface(null,Typeface.NORMAL);
        ValueAnimator bookAnimator = ValueAnimator.ofFloat(16.0f,18.0f);
        bookAnimator.setInterpolator(new OvershootInterpolator());
        bookAnimator.setDuration(500);
        // The evaluator sets the text size as a side effect, using start + fraction × (end −
        // start). Example: fraction 0.5 gives 16 + 0.5 × 2 = 17. OvershootInterpolator briefly
        // pushes fraction past 1, so the size passes 18 before it settles.
        bookAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float v = (startValue + fraction * (endValue - startValue));
                bookTV.setTextSize(v);
                return v;
            }
        });
        bookAnimator.start();
        ValueAnimator audioAnimator = ValueAnimator.ofFloat(18.0f,16.0f);
        audioAnimator.setInterpolator(new OvershootInterpolator());
        audioAnimator.setDuration(500);
        audioAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float v = (startValue + fraction * (endValue - startValue));
                audioTV.setTextSize(v);
                return v;
            }
        });
        audioAnimator.start();
    }

    /**
     * Mirror of onBook: the audio label grows to 18 and turns dark, while the book label shrinks
     * to 16 and turns grey.
     */
    private void onAudio(){
        audioTV.setTextColor(Color.parseColor("#333333"));
        audioTV.setTypeface(null,Typeface.BOLD);
        bookTV.setTextColor(Color.parseColor("#BBBBBB"));
        bookTV.setTypeface(null,Typeface.NORMAL);
        ValueAnimator bookAnimator = ValueAnimator.ofFloat(18.0f,16.0f);
        bookAnimator.setInterpolator(new OvershootInterpolator());
        bookAnimator.setDuration(500);
        bookAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float v = (startValue + fraction * (endValue - startValue));
                bookTV.setTextSize(v);
                return v;
            }
        });
        bookAnimator.start();
        ValueAnimator audioAnimator = ValueAnimator.ofFloat(16.0f,18.0f);
        audioAnimator.setInterpolator(new OvershootInterpolator());
        audioAnimator.setDuration(500);
        audioAnimator.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float v = (startValue + fraction * (endValue - startValue));
                audioTV.setTextSize(v);
                return v;
            }
        });
        audioAnimator.start();
    }

    /**
     * Replaces both lists with the pair from ShelfManager: first holds books, second holds audio.
     * refresPage runs on completion or error, not in the success callback. After an error the
     * lists keep whatever they held before.
     */
    private void loadLocalBooks() {
        this.localDisp = ShelfManager.get().loadLocalBooks().subscribe(new Consumer<Pair<List<LocalItem>, List<LocalItem>>>() {
            @Override
            public void accept(Pair<List<LocalItem>, List<LocalItem>> listListPair) {
                bookItems.clear();
                audioItems.clear();
                if (!listListPair.first.isEmpty()) {
                    bookItems.addAll(listListPair.first);
                }
                if (!listListPair.second.isEmpty()) {
                    audioItems.addAll(listListPair.second);
                }
                // The empty toast shows only when both lists are empty and the load was not
                // started by read_back.
                if (bookItems.isEmpty() && audioItems.isEmpty()) {
                    if (!isSilence) {
                        ToastUtils.showToast("本地没有书籍");
                    }
                }
                // Clearing here makes only the single load after read_back silent.
                isSilence = false;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (isSilence) {
                    isSilence = false;
                } else {
                    ToastUtils.showToast("数据加载失败");
                }
                refresPage();
            }
        }, new Action() {
            @Override
            public void run() {
                refresPage();
            }
        });
    }

    /**
     * Appends a ShelfSeatItem to a list only if it does not already end with one, so repeated
     * calls add no duplicates. Example: an empty list becomes [seat], and [a, b] becomes [a, b,
     * seat].
     */
    private void refresPage() {
        int bookSize = bookItems.size();
        int audioSize = audioItems.size();
        // make sure each list ends with a seat item
        if (!(bookSize > 0 && bookItems.get(bookSize - 1) instanceof ShelfSeatItem)) {
            bookItems.add(new ShelfSeatItem());
        }
        if (!(audioSize > 0 && audioItems.get(audioSize - 1) instanceof ShelfSeatItem)) {
            audioItems.add(new ShelfSeatItem());
        }
        // checkBatch runs after the seat items are added, so its size checks count them.
        checkBatch();
        bookView.setData(bookItems);
        audioView.setData(audioItems);

    }

    @Override
    protected String getCustomTitle() {
        return "本地书籍";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_shelf_common_page;
    }

    /**
     * Does nothing; loadLocalBooks returns both full lists in one call.
     */
    @Override
    public void onLoadMore(String pageSign) {

    }

    /**
     * Reloads both lists whichever page asks, since a single load fills both.
     */
    @Override
    public void onRefresh(String pageSign) {
        initData();
    }

    /**
     * Deselecting any item clears the dialog's select-all state. In either case the dialog count
     * is recomputed from both lists.
     */
    @Override
    public void onShelfItemSelect(int position, ShelfItem shelfItem, boolean isSelected) {
        if (isSelected) {
            LogUtil.d("选择：" + shelfItem.getName());
        } else {
            LogUtil.d("取消选择：" + shelfItem.getName());
            getBatchDialog().setSelectedAll(false);
        }
        updateBatchCount();
    }

    /**
     * Dispatches by item class. AudioLocalItem must be tested before BookLocalItem because it
     * extends it; swapping the branches would open audio items as books.
     */
    @Override
    public void onShelfItemClick(int position, ShelfItem shelfItem) {
        if (shelfItem instanceof ShelfSeatItem) {
            LogUtil.d("点击跳转书城");
            // Posts true on tab_book_store and then finishes this screen.
            LiveEventBus.get().with("tab_book_store").post(true);
            finish();
        } else if (shelfItem instanceof AudioLocalItem) {
            LogUtil.d("点击跳转听书详情：" + shelfItem.getName());
            Intent intent = new Intent(this, AudioDetailActivity.class);
            intent.putExtra("audioShId", shelfItem.getShId());
            startActivity(intent);
        } else if (shelfItem instanceof BookLocalItem) {
            LogUtil.d("打开本地书籍：" + shelfItem.getName());
            // The cast requires the item's dataBean to be a BookInfoNew.
            openLocalBook((BookInfoNew) shelfItem.dataBean);
        }
    }

    /**
     * Uses the path from getBookDecPath only when it is non-empty and the file exists; otherwise
     * it only shows a toast.
     */
    private void openLocalBook(BookInfoNew bookInfoNew) {
        String bookDecPath = bookInfoNew.getBookDecPath(this);
        if (!TextUtils.isEmpty(bookDecPath) && FileUtils.isExit(bookDecPath)) {
            // Only the exact suffixes .pdf and .PDF go to MuPDFActivity; a mixed case such as .Pdf
            // falls through to FBReader.
            if (bookDecPath.endsWith(".pdf") || bookDecPath.endsWith(".PDF")) {
                Uri uri = Uri.parse(bookDecPath);
                if (uri != null) {
                    Intent intent = new Intent(UIUtils.getContext(), MuPDFActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.putExtra("mBookInfo", bookInfoNew);
                    // The flag lets startActivity work when the context returned by
                    // UIUtils.getContext() is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UIUtils.getContext().startActivity(intent);
                }
            } else {
                Uri uri = Uri.parse(bookDecPath);
                try {
                    // Failures here show a toast instead of crashing the screen.
                    FBReader.openBookActivity(UIUtils.getContext(), null, null, uri, bookInfoNew);
                } catch (Exception e) {
                    // Failures from FBReader are printed and reported to the user with a toast.
                    e.printStackTrace();
                    ToastUtils.showToast("打开书籍失败");
                }
            }
        } else {
            ToastUtils.showToast("本地资源不存在");
        }

    }

    /**
     * Gathers the BookInfoNew beans of selected entries, from the book list and then the audio
     * list. Seat items and beans of other types are skipped.
     */
    private List<BookInfoNew> getSelectedItems() {
        List<BookInfoNew> selectdItems = new ArrayList<>();
        for (ShelfItem item : bookItems) {
            if (item instanceof ShelfSeatItem) {
                continue;
            }
            if (item.isSelected && item.dataBean instanceof BookInfoNew)
                selectdItems.add((BookInfoNew) item.dataBean);
        }
        for (ShelfItem item : audioItems) {
            if (item instanceof ShelfSeatItem) {
                continue;
            }
            if (item.isSelected && item.dataBean instanceof BookInfoNew)
                selectdItems.add((BookInfoNew) item.dataBean);
        }
        return selectdItems;
    }

    private void updateBatchCount() {
        List<BookInfoNew> selectedItems = getSelectedItems();
        getBatchDialog().setCount(selectedItems.size());
    }


    /**
     * Lazy creation keeps one dialog for the activity, so the receiver, count and select-all state
     * all land on the same object.
     */
    private BatchManagerDialog getBatchDialog() {
        if (batchDialog == null)
            batchDialog = new BatchManagerDialog();
        return batchDialog;
    }


    /**
     * Observing with this activity as lifecycle owner ties the subscription to the activity's
     * lifecycle.
     */
    private void observeSth() {
        LiveEventBus.get().with("read_back", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Set before initData so that the reload started here shows no empty or failure
                // toast.
                isSilence = true;
                initData();
            }
        });
    }

    /**
     * Disposes the pending load and delete subscriptions so their callbacks cannot touch views
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (localDisp != null) {
            localDisp.dispose();
        }
        if (deleteDisp != null) {
            deleteDisp.dispose();
        }
        super.onDestroy();
    }

}
