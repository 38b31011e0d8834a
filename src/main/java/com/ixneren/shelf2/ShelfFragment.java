/*
 * Shows the shelf screen: a two-page pager of book and audio browse records, a header, shortcuts
 * to local books, downloads and collections, and a download-count badge. When the user is logged
 * in, `loadViewRecords` fetches the records, splits them by resource type into `bookItems` and
 * `audioItems`, and `refresPage` appends one placeholder seat item to each list before handing
 * both lists to the two record views. Batch mode is driven by `isBatched`: the batch toggle opens
 * `BatchManagerDialog`, and confirming a delete goes through `TipDialog` and then `ShelfManager`,
 * after which the records reload. Event-bus messages trigger reloads with `isSilence` set, so
 * those reloads show no toasts; the download-progress event only refreshes the badge.
 */
package com.ixneren.shelf2;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.foundation.view.fragment.BaseLazyFragment;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.shelf2.collection.MyCollectionActivity;
import com.ixneren.shelf2.common.ShelfItem;
import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;
import com.ixneren.shelf2.common.ShelfPagerAdapter;
import com.ixneren.shelf2.common.ShelfSeatItem;
import com.ixneren.shelf2.localbook.LocalBookActivity;
import com.ixneren.shelf2.viewrecord.AudioRecordItem;
import com.ixneren.shelf2.viewrecord.AudioRecordView;
import com.ixneren.shelf2.viewrecord.BookRecordItem;
import com.ixneren.shelf2.viewrecord.BookRecordView;
import com.ixneren.shelves.bean.ViewBookBean;
import com.ixneren.shelves.bean.ViewBookListJson;
import com.ixneren.shelves.view.DownLoadMangerActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

/**
 * 书架
 */
public class ShelfFragment extends BaseLazyFragment implements ShelfListener {

    private LinearLayout headerLayout;
    private ImageView backIV;
    private TextView titleTV;//标题
    private TextView localTV;//本地图书
    private TextView downloadTV;//下载管理
    private TextView downloadCountTV;//下载数量
    private TextView collectionTV;//收藏
    private TextView bookTV;//图书
    private TextView audioTV;//有声
    private TextView batchTV;//管理
    /**
     * Shown only while the batch toggle is visible and batch mode is off; `checkBatch` hides it
     * otherwise.
     */
    private ImageView batchIV;//管理
    private ViewPager contentVP;

    /**
     * Page order matters: index 0 is `bookView` and index 1 is `audioView`, matching the
     * `setCurrentItem` calls and the `onPageSelected` branches.
     */
    private List<ShelfLazyView> views;
    private BookRecordView bookView;//浏览记录
    private AudioRecordView audioView;//浏览记录

    /**
     * Written only by the page-change listener, so it tracks the page the pager actually settled
     * on rather than the last tab clicked.
     */
    private int curPosition = 0;//内容vp位置
    private boolean isBatched = false;//是否处于批量模式

    private ShelfPagerAdapter adapter;
    /**
     * Both lists are shared with the record views through `setData`. After `refresPage` each list
     * ends with exactly one `ShelfSeatItem`, so a size of 1 means "no records".
     */
    private List<ShelfItem> bookItems;
    private List<ShelfItem> audioItems;

    private Disposable recordDisp;
    private DownloadManager downloadManager;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_shelf_fragment;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        headerLayout = view.findViewById(R.id.layout_header);
        if (headerLayout != null) {
            backIV = headerLayout.findViewById(R.id.iv_back);
            backIV.setVisibility(View.INVISIBLE);
            titleTV = headerLayout.findViewById(R.id.tv_title);
            titleTV.setTypeface(null, Typeface.BOLD);
            titleTV.setTextColor(Color.parseColor("#3F3737"));
            titleTV.setTextSize(17f);
            titleTV.setText("书架");

            // The cast assumes the header's parent is a `LinearLayout`. The top margin pushes the
            // header below the status bar.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight();
            headerLayout.setLayoutParams(layoutParams);
        }

        localTV = view.findViewById(R.id.tv_local);
        downloadTV = view.findViewById(R.id.tv_download);
        downloadCountTV = view.findViewById(R.id.tv_download_count);
        collectionTV = view.findViewById(R.id.tv_collection);
        bookTV = view.findViewById(R.id.tv_book);
        audioTV = view.findViewById(R.id.tv_audio);
        batchTV = view.findViewById(R.id.tv_batch);
        batchIV = view.findViewById(R.id.iv_batch);
        contentVP = view.findViewById(R.id.vp_content);

        // The adapter needs the page views before `setAdapter`, and the views receive this
        // fragment as their `ShelfListener` for selection, click and refresh callbacks.
        views = new ArrayList<>();
        bookView = new BookRecordView(getActivity(), this);
        audioView = new AudioRecordView(getActivity(), this);
        views.add(bookView);
        views.add(audioView);
        adapter = new ShelfPagerAdapter(getActivity(), views);
        contentVP.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        initListener();

        // Styles the book tab as selected at start-up, because `onPageSelected` is not called for
        // the initial page 0.
        onBook();

        // The lists must exist before `initData`, since both the logged-out path and `refresPage`
        // read and fill them.
        bookItems = new ArrayList<>();
        audioItems = new ArrayList<>();

        initData();

        // Registered after `initData` because the sticky `update_down_shelf` observer calls
        // `updateDownloadCount`, which reads `downloadManager`; `initData` assigns that field.
        observeSth();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing both subscriptions stops a late network result from calling `refresPage` or
        // showing toasts after the fragment is gone.
        if (recordDisp != null && !recordDisp.isDisposed()) {
            recordDisp.dispose();
        }
        if (deleteDisp != null && !deleteDisp.isDisposed()) {
            deleteDisp.dispose();
        }
    }

    private void onBook() {
        bookTV.setTextColor(Color.parseColor("#333333"));
        bookTV.setTypeface(null, Typeface.BOLD);
        audioTV.setTextColor(Color.parseColor("#BBBBBB"));
        audioTV.setTypeface(null, Typeface.NORMAL);

        // The evaluator computes a linear value and sets the text size as a side effect on each
        // frame. At fraction 0.5 the book text is 16 + 0.5 × 2 = 17sp. The overshoot interpolator
        // pushes the fraction past 1 near the end, so the size briefly exceeds 18 before settling.
        ValueAnimator va_show = ValueAnimator.ofFloat(16f, 18f);
        va_show.setInterpolator(new OvershootInterpolator());
        va_show.setDuration(500);
        va_show.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float y = startValue + fraction * (endValue - startValue);
                bookTV.setTextSize(y);
                return y;
            }
        });
        va_show.start();


        // Runs at the same time as the animation above, shrinking the audio tab from 18sp back to
        // 16sp.
        ValueAnimator va_hide = ValueAnimator.ofFloat(18f, 16f);
        va_hide.setInterpolator(new OvershootInterpolator());
        va_hide.setDuration(500);
        va_hide.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float y = startValue + fraction * (endValue - startValue);
                audioTV.setTextSize(y);
                return y;
            }
        });
        va_hide.start();
    }

    private void onAudio() {
        audioTV.setTextColor(Color.parseColor("#333333"));
        audioTV.setTypeface(null, Typeface.BOLD);
        bookTV.setTextColor(Color.parseColor("#BBBBBB"));
        bookTV.setTypeface(null, Typeface.NORMAL);

        // Mirrors `onBook`: here `va_show` shrinks the book tab from 18 to 16 and `va_hide` grows
        // the audio tab from 16 to 18.
        ValueAnimator va_show = ValueAnimator.ofFloat(18f, 16f);
        va_show.setInterpolator(new OvershootInterpolator());
        va_show.setDuration(500);
        va_show.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float y = startValue + fraction * (endValue - startValue);
                bookTV.setTextSize(y);
                return y;
            }
        });
        va_show.start();


        ValueAnimator va_hide = ValueAnimator.ofFloat(16f, 18f);
        va_hide.setInterpolator(new OvershootInterpolator());
        va_hide.setDuration(500);
        va_hide.setEvaluator(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float y = startValue + fraction * (endValue - startValue);
                audioTV.setTextSize(y);
                return y;
            }
        });
        va_hide.start();
    }

    private void onBatch() {
        // `isBatched` has already been flipped by the click. `checkBatch` may force it back to
        // false when both lists hold only the placeholder, and in that case no dialog opens.
        checkBatch();

        if (isBatched) {
            // One dialog instance is reused, so each time batch mode opens the receiver is
            // replaced. "Select all" applies to both pages at once, not only the visible one.
            getBatchDialog().receiver(new BatchManagerDialog.EventReceiver() {
                @Override
                public void onSelectAll(boolean selected) {
                    bookView.setSelectedAll(selected);
                    audioView.setSelectedAll(selected);
                    updateBatchCount();
                }

                @Override
                public void onHandle() {
                    showDeleteTip();
                }

            }).show(getActivity());
        }
    }

    private void showDeleteTip() {
        // Ids are gathered from both pages, so a delete can remove book and audio records
        // together.
        final List<Long> ids = getDeleteIds();
        if (ids.isEmpty()) {
            ToastUtils.showToast("您还未选择");
            return;
        }

        // Copied into a final array so the anonymous receiver can capture it, and because
        // `deleteViewRecords` takes `Long[]`.
        final Long[] numIds = ids.toArray(new Long[0]);
        TipDialog.get().title("删除浏览记录").tip("您确定要删除所选浏览记录吗？").receiver(new TipDialog.EventReceiver() {
            @Override
            public void onConfirm() {
                deleteViewRecords(numIds);
            }

            @Override
            public void onCancel() {

            }

        }).show(getActivity());
    }

    /**
     * Disposed in `onDestroy` together with `recordDisp`.
     */
    private Disposable deleteDisp;

    private void deleteViewRecords(Long[] ids) {
        // Closed in both the error and completion callbacks; RxJava ends a stream with either one
        // or the other.
        GlobalLoadingDialog.get("").show(getActivity());

        deleteDisp = ShelfManager.get().deleteViewRecords(ids).subscribe(new Consumer<JsonResult>() {
            @Override
            public void accept(JsonResult jsonResult) throws Exception {
                final boolean isSuccess = jsonResult.getSuccess();
                if (isSuccess) {
                    ToastUtils.showToast("删除成功");
                    // Reloads without `isSilence` set, so if every record was deleted the user
                    // sees the "no records" toast.
                    initData();
                } else {
                    ToastUtils.showToast("删除失败：" + jsonResult.getErrorText());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                GlobalLoadingDialog.get("").close();
                ToastUtils.showToast("网络请求失败");
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                GlobalLoadingDialog.get("").close();
            }
        });
    }

    private void initListener() {
        localTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shortcut leaves batch mode before opening another screen, so the toggle and
                // dialog are reset on return.
                resetBatch();
                LocalBookActivity.start(getActivity());
            }
        });
        downloadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBatch();
                DownLoadMangerActivity.start(getActivity());
            }
        });
        collectionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBatch();
                MyCollectionActivity.start(getActivity());
            }
        });
        bookTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager. Tab styling happens in `onPageSelected`, so swipes and
                // clicks share one path.
                contentVP.setCurrentItem(0, true);
            }
        });
        audioTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentVP.setCurrentItem(1, true);
            }
        });
        contentVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curPosition = position;
                if (curPosition == 0) {
                    onBook();
                } else if (curPosition == 1) {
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
                // Flipping the flag before `onBatch` means `resetBatch` can leave batch mode
                // simply by calling `performClick` on this view.
                isBatched = !isBatched;
                onBatch();
            }
        });
    }

    /**
     * When true, this suppresses the next "not logged in", "no records" or "load failed" toast for
     * reloads caused by events rather than by the user. It is cleared once the load it covers
     * ends, including a load that returns records.
     */
    private boolean isSilence = false;

    private void initData() {
        // Fetched on every load, before any path that reaches `refresPage`, because `refresPage`
        // ends with `updateDownloadCount`.
        downloadManager = DownloadService.getDownloadManager();

        final boolean isLogin = UserInfoManager.get().isLogin();
        // When logged out, both lists are emptied and `refresPage` leaves each holding only a
        // placeholder, which also hides the batch toggle.
        if (!isLogin) {
            if (isSilence) {
                isSilence = false;
            } else {
                ToastUtils.showToast("您还未登录");
            }
            bookItems.clear();
            audioItems.clear();

            refresPage();
            return;
        }

        loadViewRecords();
    }

    private void loadViewRecords() {
        // Each call replaces `recordDisp`, and `onDestroy` disposes only the latest subscription.
        recordDisp = ShelfManager.get().loadViewRecords().subscribe(new Consumer<ViewBookListJson>() {
            @Override
            public void accept(ViewBookListJson viewBookListJson) throws Exception {
                final ArrayList<ViewBookBean> beans = viewBookListJson.getList();

                bookItems.clear();
                audioItems.clear();

                // Returning here skips the loop, but the lists stay cleared and the completion
                // action below still calls `refresPage`.
                if (beans == null || beans.isEmpty()) {
                    if (isSilence) {
                        isSilence = false;
                    } else {
                        ToastUtils.showToast("没有浏览记录");
                    }
                    return;
                }

                // Beans whose resource type is neither `BOOK` nor `AUDIO` are dropped. Example:
                // beans [BOOK, AUDIO, BOOK] give `bookItems` of size 2 and `audioItems` of size 1
                // before placeholders are added.
                for (ViewBookBean bean : beans) {
                    if (TextUtils.equals("BOOK", bean.getResourceType())) {
                        bookItems.add(new BookRecordItem(bean));
                    } else if (TextUtils.equals("AUDIO", bean.getResourceType())) {
                        audioItems.add(new AudioRecordItem(bean));
                    }
                }
                isSilence = false;

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (isSilence) {
                    isSilence = false;
                } else {
                    ToastUtils.showToast("数据加载失败");
                }
                // The lists are not cleared on error, so the previous records, and possibly an
                // existing placeholder, remain. `refresPage` adds no second placeholder.
                refresPage();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                refresPage();
            }
        });
    }

    /**
     * Adds a `ShelfSeatItem` only when the list's last item is not already one, so repeated calls
     * keep a single trailing placeholder. Example: [B1, B2] becomes [B1, B2, Seat]; calling again
     * leaves it unchanged.
     */
    private void refresPage() {
        final int bookSize = bookItems.size();
        final int audioSize = audioItems.size();

        if (bookSize > 0) {
            final ShelfItem item = bookItems.get(bookSize - 1);
            if (item instanceof ShelfSeatItem) {
                //nothing
            } else {
                bookItems.add(new ShelfSeatItem());
            }
        } else {
            bookItems.add(new ShelfSeatItem());
        }

        if (audioSize > 0) {
            final ShelfItem item = audioItems.get(audioSize - 1);
            if (item instanceof ShelfSeatItem) {
                //nothing
            } else {
                audioItems.add(new ShelfSeatItem());
            }
        } else {
            audioItems.add(new ShelfSeatItem());
        }

        // Runs before `setData` so the views receive the final batch flag along with the new
        // items.
        checkBatch();

        bookView.setData(bookItems);
        audioView.setData(audioItems);

        updateDownloadCount();
    }

    private void checkBatch() {
        // A size of 1 or less means the list holds at most the placeholder. Example: book [Seat]
        // and audio [A1, Seat] give sizes 1 and 2, so the toggle is shown.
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

        // Pushed to both views on every call, so turning batch mode off also clears their batch
        // state.
        bookView.setBatched(isBatched);
        audioView.setBatched(isBatched);

        if (!isBatched) {
            // Closing here covers every path that leaves batch mode: the toggle, `resetBatch` and
            // a reload that empties the lists.
            getBatchDialog().close();
        }
    }

    @Override
    protected void onUserUnvisible() {
        super.onUserUnvisible();
        // Leaves batch mode whenever the fragment becomes invisible, so the dialog does not stay
        // open over other tabs.
        resetBatch();
    }

    @Override
    public void onRefresh(String msg) {
        // Called from the record views; the message is ignored and a normal reload runs, which
        // shows toasts.
        initData();
    }

    @Override
    public void onLoadMore(String msg) {

    }

    @Override
    public void onShelfItemSelect(int position, ShelfItem item, boolean selected) {
        if (selected) {
            LogUtil.d("选择：" + item.getName());
        } else {
            LogUtil.d("取消选择：" + item.getName());
            // Deselecting any item clears the dialog's select-all state, and the count is then
            // recomputed by scanning both lists.
            getBatchDialog().setSelectedAll(false);
        }
        updateBatchCount();
    }

    @Override
    public void onShelfItemClick(int position, ShelfItem item) {
        // Any click first leaves batch mode, so the click acts as navigation rather than
        // selection.
        resetBatch();

        if (item instanceof ShelfSeatItem) {//占位，跳转
            LogUtil.d("点击跳转书城");
            // The placeholder posts to `tab_book_store`; whoever observes that key handles the
            // switch.
            LiveEventBus.get().with("tab_book_store").post(true);
        } else if (item instanceof AudioRecordItem) {
            LogUtil.d("点击跳转听书详情：" + item.getName());
            final Intent intent = new Intent(getActivity(), AudioDetailActivity.class);
            // The audio and book detail screens read different extra keys, `audioShId` and `shId`.
            intent.putExtra("audioShId", item.getShId());
            getActivity().startActivity(intent);
        } else if (item instanceof BookRecordItem) {
            LogUtil.d("点击跳转图书详情：" + item.getName());
            final Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("shId", item.getShId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * 重置批量管理
     */
    private void resetBatch() {
        if (isBatched) {
            // Goes through the toggle's click handler so the flag flip, `checkBatch` and dialog
            // closing all happen as they do for a user tap.
            batchTV.performClick();
        }
    }

    /**
     * 获取选中的浏览记录ID
     */
    private List<Long> getDeleteIds() {
        final List<Long> ids = new ArrayList<>();

        // Books come first, then audio. Placeholders, unselected items and items whose `dataBean`
        // is not a `ViewBookBean` are skipped, so the result may be empty.
        for (ShelfItem item : bookItems) {
            if (item instanceof ShelfSeatItem) continue;
            if (!item.isSelected) continue;
            if (!(item.dataBean instanceof ViewBookBean)) continue;

            final ViewBookBean bookBean = (ViewBookBean) item.dataBean;
            ids.add(bookBean.getId());
        }

        for (ShelfItem item : audioItems) {
            if (item instanceof ShelfSeatItem) continue;
            if (!item.isSelected) continue;
            if (!(item.dataBean instanceof ViewBookBean)) continue;

            final ViewBookBean bookBean = (ViewBookBean) item.dataBean;
            ids.add(bookBean.getId());
        }

        return ids;
    }

    private void updateBatchCount() {
        List<Long> ids = getDeleteIds();
        // The count is the number of ids that would be deleted, so it reflects the same filters as
        // the delete itself.
        getBatchDialog().setCount(ids.size());
    }

    private BatchManagerDialog batchDialog;

    /**
     * Created lazily on first use. `checkBatch` calls this even when batch mode was never entered,
     * so the instance can exist without ever being shown.
     */
    private BatchManagerDialog getBatchDialog() {
        if (batchDialog == null) {
            batchDialog = new BatchManagerDialog();
        }
        return batchDialog;
    }

    /**
     * 更新下载数量
     */
    private void updateDownloadCount() {
        final int count = getDownloadCount();
        if (count > 0) {
            downloadCountTV.setVisibility(View.VISIBLE);
        } else {
            downloadCountTV.setVisibility(View.GONE);
        }
        // The text is set even when the count is zero; the view is hidden in that case.
        downloadCountTV.setText(String.valueOf(count));
    }

    private int getDownloadCount() {
        final List<DownloadInfo> infos = downloadManager.getAllTask();
        int count = 0;
        for (DownloadInfo info : infos) {
            // Counts every task whose state is not 4. Example: tasks with states 2, 4, 0 give a
            // count of 2.
            if (info.getState() != 4) {
                count++;
            }
        }
        return count;
    }

    private void observeSth() {
        // Login, offline and reader-return events all set `isSilence` before reloading, so a
        // background reload that finds no records or fails shows no toast. The observers are tied
        // to this fragment's lifecycle.
        LiveEventBus.get()
                .with("login_success", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        isSilence = true;
                        initData();
                    }
                });
        LiveEventBus.get()
                .with("offline_success", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        isSilence = true;
                        initData();
                    }
                });
        LiveEventBus.get()
                .with("update_down_shelf", Integer.class)
                .observeSticky(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer status) {
                        updateDownloadCount();
                    }
                });
        //阅读器返回
        LiveEventBus.get()
                .with("read_back", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        isSilence = true;
                        initData();
                    }
                });
    }
}
