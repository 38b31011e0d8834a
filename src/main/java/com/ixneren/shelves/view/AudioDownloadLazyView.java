/*
 * Shows the list of audio downloads in a lazily built page with pull-to-refresh and an empty-state
 * layout. inflateView builds the views and a DownloadAdapter. The adapter's callbacks, fired by
 * the row holders, update chapter and book records through DBUtils, remove tasks from the download
 * manager and ask the outer DownLoadListener to reload. setData replaces the contents of
 * recordItems, and refreshUI then shows either the list or the empty layout. Data can arrive
 * before the views exist, so refreshUI does nothing until inflateView has set isViewInit, and
 * inflateView calls refreshUI once itself.
 */
package com.ixneren.shelves.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.utils.BookUtils;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.shelves.DownFinishListener;
import com.ixneren.shelves.DownLoadListener;
import com.ixneren.shelves.adapter.DownloadAdapter;
import com.ixneren.shelves.bean.AudioDownloadItem;
import com.ixneren.shelves.bean.DownloadItem;
import com.ixneren.widgets.NewLinearLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

public class AudioDownloadLazyView extends LazyView<View, List<AudioDownloadItem>> {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    /**
     * The adapter is built with this instance, and setData and the pull handler only clear and
     * refill it, never reassign it. addAll accepts the AudioDownloadItem list because that type is
     * assignable to DownloadItem.
     */
    private List<DownloadItem> recordItems = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private DownloadManager downloadManager = DownloadService.getDownloadManager();
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout nobookLayout;

    /**
     * Set at the end of inflateView. Until then refreshUI is a no-op, because nobookLayout,
     * adapter and refreshLayout are still null.
     */
    protected boolean isViewInit = false;
    /**
     * Set by every setData call, including one with null data.
     */
    protected boolean isDataInit = false;

    private DownLoadListener listener;

    public AudioDownloadLazyView(Context context, DownLoadListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View inflateView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_view_download, null, false);
        nobookLayout = view.findViewById(R.id.book_nodata);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        // Only pull-to-refresh is used; the load-more listener below just logs.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                LogUtil.d("下拉刷新");
                // Asks the owner to reload, then empties the list at once. Rows come back only
                // when setData is called again, and that call also ends the refresh animation
                // through refreshUI.
                listener.onRefresh();
                recordItems.clear();
                adapter.notifyDataSetChanged();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtil.d("加载更多");
            }
        });
        recyclerView = view.findViewById(R.id.rv_content);
        layoutManager = new NewLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // These callbacks come from the row holders. Finish and error come from their state switch
        // or their download listener, clear comes from the delete icon, and refreshBottom comes
        // from clicks and renders.
        adapter = new DownloadAdapter(context, recordItems, new DownFinishListener() {
            @Override
            public void onFinish(DownloadInfo downloadInfo, String taskKey, int position) {
                // Assumes the task's data is a ChapterInfoNew; any other type throws
                // ClassCastException here.
                ChapterInfoNew tempChapterInfo = (ChapterInfoNew) downloadInfo.getData();
                // A finished task with no usable chapter file is treated as failed. The user is
                // told to download it again, and its chapter row and task are removed.
                if (BookUtils.isBookNull(tempChapterInfo.getChapterPath())) {
                    ToastUtils.showToast(tempChapterInfo.getChapterName() + "未下载成功，请重新下载");
                    DBUtils.getInstance().deleteChapterById(tempChapterInfo.getBookId(), tempChapterInfo.getChapterId());
                    // This count is read after this chapter's row has been deleted, so an empty
                    // list means it was the book's last one and the book record is removed too.
                    List<ChapterInfoNew> chapterInfos = DBUtils.getInstance().getAllChaptersByBookId(tempChapterInfo.getBookId());
                    if (chapterInfos != null && chapterInfos.size() == 0) {
                        DBUtils.getInstance().deleteBookInfo(tempChapterInfo.getBookId(), 1);
                    }
                    downloadManager.removeTask(taskKey);
                } else {
                    // Marks the chapter with 4, the same state value that routes a holder's render
                    // to this method, and adds it to the listen shelf.
                    DBUtils.getInstance().updateChapterState(tempChapterInfo.getBookId(), tempChapterInfo.getChapterId(), 4);
                    ToastUtils.showToast(tempChapterInfo.getChapterName() + "下载完成");
                    new PostBookShelfData().addListenShelfData(tempChapterInfo.getBookId(), tempChapterInfo.getChapterId(), tempChapterInfo.getAudioShId());
                }
                // Both branches end by asking the owner to reload.
                listener.onRefresh();
            }

            @Override
            public void onClear(DownloadInfo downloadInfo, final String taskKey) {
                // Only confirming deletes anything; cancel leaves the task and the records as they
                // are.
                TipDialog.get().title("清空提示").
                        tip("是否确认删除所选书籍？").
                        receiver(new TipDialog.EventReceiver() {
                            @Override
                            public void onConfirm() {
                                // Deletion reuses onError, so a cleared row is removed exactly
                                // like a failed download.
                                onError(downloadInfo, taskKey);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show(context);
            }

            @Override
            public void onRefreshBottom() {
                listener.onRefreshBottom();
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String taskKey) {
                // A row whose task is gone passes no download info.
                ChapterInfoNew tempChapterInfo = downloadInfo == null ? null : (ChapterInfoNew) downloadInfo.getData();
                if (tempChapterInfo != null) {
                    // Counted before this chapter's row is deleted below, so a size of 1 means it
                    // is the book's last chapter. onFinish, by contrast, deletes first and then
                    // tests for 0.
                    List<ChapterInfoNew> chapterInfos = DBUtils.getInstance().getAllChaptersByBookId(tempChapterInfo.getBookId());
                    if (chapterInfos != null && chapterInfos.size() == 1) {
                        DBUtils.getInstance().deleteBookInfo(tempChapterInfo.getBookId(), 1);
                    }
                    // The book record, if dropped, goes first, then the task, then the chapter
                    // row.
                    downloadManager.removeTask(taskKey);
                    DBUtils.getInstance().deleteChapterById(tempChapterInfo.getBookId(), tempChapterInfo.getChapterId());
                }
                // Runs even when there was no task or chapter data, so the list still reloads.
                listener.onRefresh();
            }
        });
        recyclerView.setAdapter(adapter);
        isViewInit = true;
        // Shows any data that setData stored before the view existed.
        refreshUI();
        return view;
    }

    @Override
    protected void onVisibleHint(boolean isVisibleToUser) {
        LogUtil.d(isVisibleToUser ? "可见" : "不可见");
    }

    @Override
    protected void setData(List<AudioDownloadItem> data) {
        isDataInit = true;
        recordItems.clear();
        // Null or empty data leaves the list empty, which makes refreshUI show the no-data layout.
        if (null != data && !data.isEmpty()) {
            recordItems.addAll(data);
        }
        refreshUI();
    }

    private void refreshUI() {
        if (isViewInit) {
            if (recordItems == null || recordItems.isEmpty()) {
                nobookLayout.setVisibility(View.VISIBLE);
            } else {
                nobookLayout.setVisibility(View.GONE);
            }
            // Runs in both cases, so an emptied list is redrawn too. finishRefresh stops a pull
            // started by the refresh listener.
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
        }
    }
}
