/*
 * Shows the downloaded-book list as one lazily inflated page of the download manager. setData
 * fills recordItems, which DownloadAdapter renders, and refreshUI switches between the list and
 * the no-book layout. Row callbacks do the follow-up work: a finished download is checked on disk
 * and added to the shelf, and a deleted row has its record and task removed. Each callback ends by
 * asking the host listener to refresh, and the host then calls setData again. setData can arrive
 * before inflateView, so isViewInit holds off UI work until the views exist.
 */
package com.ixneren.shelves.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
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
import com.ixneren.shelves.bean.BookDownloadItem;
import com.ixneren.shelves.bean.DownloadItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

public class BookDownloadLazyView extends LazyView<View, List<BookDownloadItem>> {

    /**
     * DownloadAdapter gets this same list instance, so setData and the pull-to-refresh handler
     * change it in place with clear and addAll rather than assigning a new list.
     */
    private List<DownloadItem> recordItems = new ArrayList<>();

    private DownloadManager downloadManager;
    private GridLayoutManager layoutManager;
    private DownloadAdapter adapter;
    private DownLoadListener listener;
    //刷新、加载
    private SmartRefreshLayout refreshLayout;
    //没有书籍的页面
    private RelativeLayout nobookLayout;
    private RecyclerView recyclerView;

    /**
     * Set only at the end of inflateView. Until then refreshUI returns early, because
     * nobookLayout, adapter and refreshLayout are still null.
     */
    protected boolean isViewInit = false;
    protected boolean isDataInit = false;

    public BookDownloadLazyView(Context mContext, DownLoadListener listener) {
        super(mContext);
        // Held for onError, where a deleted book's task is removed by its tag.
        downloadManager = DownloadService.getDownloadManager();
        this.listener = listener;
    }

    @Override
    protected View inflateView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_view_download, null, false);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        nobookLayout = view.findViewById(R.id.book_nodata);
        // The whole list is replaced on each setData, so only pull-to-refresh is active and the
        // load-more listener below just logs.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                LogUtil.d("下拉刷新");
                // The rows are cleared right away. They stay empty until the host's reload reaches
                // setData, whose refreshUI also calls finishRefresh to stop the spinner.
                recordItems.clear();
                adapter.notifyDataSetChanged();
                listener.onRefresh();
            }

        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                LogUtil.d("加载更多");

            }
        });

        recyclerView = view.findViewById(R.id.rv_content);
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DownloadAdapter(context, recordItems, new DownFinishListener() {
            @Override
            public void onFinish(DownloadInfo data, String tag, int position) {
                BookInfoNew bookInfo = (BookInfoNew) data.getData();
                // A finished task counts as done only if the book file at its path passes
                // isBookNull. Otherwise the user is told and the delete confirmation from onClear
                // is offered.
                if (BookUtils.isBookNull(bookInfo.getBookPath())) {
                    ToastUtils.showToast(bookInfo.getBookName() + "未下载成功，请重新下载");
                    onClear(data, tag);
                } else {
                    PostBookShelfData postBookShelfData = new PostBookShelfData();
                    // The book is registered on the shelf by its id, kind and shelf id.
                    postBookShelfData.addBookShelfData(context, bookInfo.getBookId(), bookInfo.getBookKind(), bookInfo.getBookShId());
                    ToastUtils.showToast(bookInfo.getBookName() + "下载完成");
                }
                //通知页面刷新列表
                listener.onRefresh();
            }

            @Override
            public void onClear(DownloadInfo data, String tag) {
                // Only onConfirm deletes, by going through onError. Cancel leaves both the
                // database record and the download task in place.
                TipDialog.get()
                        .title("清空提示")
                        .tip("是否确认删除所选书籍？")
                        .receiver(new TipDialog.EventReceiver() {
                            @Override
                            public void onConfirm() {
                                onError(data, tag);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show(context);

            }

            @Override
            public void onRefreshBottom() {
                listener.onRefreshBottom();
            }

            @Override
            public void onError(DownloadInfo data, String tag) {
                // A row whose task is gone passes no download info.
                BookInfoNew bookInfo = data == null ? null : (BookInfoNew) data.getData();
                // A null task or payload skips both deletions but still asks the host to reload.
                if (bookInfo != null) {
                    //先删除数据库中的信息，然后再删除下载文件队列中的信息
                    DBUtils.getInstance().deleteBookInfo(bookInfo.getBookId(), 0);
                    downloadManager.removeTask(tag, true);
                }
                //通知页面刷新列表
                listener.onRefresh();
            }
        });
        recyclerView.setAdapter(adapter);
        // The flag must be set before refreshUI, so that data passed to setData before inflation
        // is drawn now.
        isViewInit = true;
        refreshUI();
        return view;
    }

    @Override
    protected void onVisibleHint(boolean visible) {
        LogUtil.d(visible ? "可见" : "不可见");
    }

    @Override
    public void setData(List<BookDownloadItem> data) {
        isDataInit = true;
        // Null or empty data leaves recordItems empty, which refreshUI shows as the no-book
        // layout.
        recordItems.clear();
        if (null != data && !data.isEmpty()) {
            recordItems.addAll(data);
        }
        refreshUI();
    }

    private void refreshUI() {
        if (!isViewInit) {
            return;
        }
        // Only the empty layout's visibility changes here. The RecyclerView stays in place and
        // shows no rows.
        if (null != recordItems && !recordItems.isEmpty()) {
            nobookLayout.setVisibility(View.GONE);
        } else {
            nobookLayout.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
    }
}
