/*
 * Backs a grid of the user's books, with download controls on each cell. getView binds each row
 * through a BookViewHolder. If the book has a running HttpHandler, getView hangs a
 * DownloadRequestCallBack on it and stores the holder, by weak reference, as the callback's user
 * tag, so each download event redraws that row from the book's current state through refresh. Each
 * row also carries a delete icon shown in delete mode, whose confirm dialog calls the subclass's
 * delBook. It has a pause/resume control that drives the shared DownloadManager, and for type-1
 * books a button that opens DownLoadManagerActivity. onChapterNumberChanged recomputes which books
 * show that button from the manager's chapters.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixneren.microbookroom.OnChapterNumberChangedListener;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.DownLoadManagerActivity;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.DownloadInfo;
import com.ixneren.microbookroom.download.DownloadManager;
import com.ixneren.microbookroom.download.DownloadService;
import com.ixneren.microbookroom.utils.BitmapHelp;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.microbookroom.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses supply delBook, run once the user confirms deleting a row. The list given here is
 * kept by reference, not copied, so the caller's later changes appear after notifyDataSetChanged.
 */
public abstract class MyBookAdapter extends BaseAdapter implements OnChapterNumberChangedListener {
    private List<BookInfo> mDownloadList;
    private BitmapUtils mBitmapUtils;
    private Context mContext;
    /**
     * Read on every bind in getView; changed only through setIsDeleteMode so the grid is redrawn
     * at the same time.
     */
    private boolean mIsDeleteMode = false;
    private DownloadManager mDownloadManager;

    public MyBookAdapter(Context context, List<BookInfo> downloadList) {
        mContext = context;
        mDownloadList = downloadList;
        mDownloadManager = DownloadService.getDownloadManager(context);
		// Covers are cached under the cover directory. book_bg stands in while loading and when
		// loading fails, and RGB_565 stores two bytes per pixel instead of four, with no alpha.
		mBitmapUtils = BitmapHelp.getBitmapUtils(mContext.getApplicationContext(), ConstantUtil.getCoverDir());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.book_bg);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.book_bg);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }


    @Override
    public int getCount() {
        return mDownloadList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDownloadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    public void setIsDeleteMode(boolean isDeleteMode) {
        this.mIsDeleteMode = isDeleteMode;
        // Rebinds every visible row so the delete icons appear or hide at once.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        BookViewHolder viewHolder = null;
        final BookInfo downloadInfo = mDownloadList.get(position);
        // Views are looked up once per inflated cell and kept in the tag; recycled cells reuse
        // that holder.
        if (view == null) {
            viewHolder = new BookViewHolder(downloadInfo);
            view = LayoutInflater.from(mContext).inflate(R.layout.book_grid_item, null);
            viewHolder.bookThumb = (BookView) view.findViewById(R.id.bookcover_img);
            viewHolder.downloadLayout = (LinearLayout) view.findViewById(R.id.download_layout);
            viewHolder.downloadProgressBar = (RoundProgressBar) view.findViewById(R.id.download_progressbar);
            viewHolder.downloadStateTv = (TextView) view.findViewById(R.id.book_downloadstate_tv);
            viewHolder.bookNameTv = (TextView) view.findViewById(R.id.bookname_tv);
            viewHolder.bookStateTv = (TextView) view.findViewById(R.id.bookstate_tv);
            viewHolder.downloadButton = (ImageButton) view.findViewById(R.id.ib_ting_book_download);
            viewHolder.deleteImg = (ImageView) view.findViewById(R.id.book_delete_img);
            viewHolder.downloadControlImg = (ImageView) view.findViewById(R.id.download_control_btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BookViewHolder) view.getTag();
        }
        final BookViewHolder holder = viewHolder;

        // Draws the row before any callback is attached, so a book with no running download still
        // shows its state.
        viewHolder.update(downloadInfo);

        HttpHandler<File> handler = downloadInfo.getHandler();

        if (handler != null) {
            RequestCallBack<File> callBack = handler.getRequestCallBack();

            if (callBack instanceof DownloadManager.ManagerCallBack) {
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                // A callback already set is kept, so repeated binds don't replace it.
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                }
            }

            // Points the callback at this row's holder. The weak reference keeps the callback from
            // holding the row's views alive, and a rebind replaces the tag with the current
            // holder.
            callBack.setUserTag(new WeakReference<BookViewHolder>(viewHolder));
        }

        String bookCoverUrl = downloadInfo.getBookCoverUrl();
        mBitmapUtils.display(viewHolder.bookThumb, bookCoverUrl);
        if (mIsDeleteMode) {
            viewHolder.deleteImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteImg.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind because they capture this bind's position and
        // book; a recycled cell would otherwise act on the book it showed before.
        viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog.OnSweetClickListener confirmTask = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                    	delBook(position, downloadInfo);
                        sweetAlertDialog.dismiss();
                    }
                };
                SweetAlertDialog.OnSweetClickListener cancelTask = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                };
                ConstantUtil.showMyAlertDialog(mContext, "删除提示", "确定要删除当前书籍吗？", "删除", "取消", confirmTask, cancelTask, true);
            }
        });
        // Only type-1 books whose flag is set by onChapterNumberChanged get the button; the book
        // id is passed to the activity as "mBookId".
        if (downloadInfo.getBookType() == 1 && downloadInfo.isShowDownloadMng()) {
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 下载听书
                    Intent intent = new Intent(mContext, DownLoadManagerActivity.class);
                    intent.putExtra("mBookId", downloadInfo.getBookId());
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.downloadButton.setVisibility(View.GONE);
        }
        viewHolder.downloadControlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WAITING, STARTED and LOADING pause the download and CANCELLED resumes it. Other
                // states do nothing.
                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        // The icon changes at once; notifyDataSetChanged then rebinds the row from
                        // the book's state.
                        holder.downloadControlImg.setBackgroundResource(R.drawable.download_play);
                        try {
                            mDownloadManager.stopDownload(downloadInfo);
                        } catch (DbException e) {
                            // A database error is only logged; the grid is still redrawn.
                            LogUtils.e(e.getMessage(), e);
                        }
                        notifyDataSetChanged();
                        break;
                    case CANCELLED:
                        holder.downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                        HttpHandler<File> handler = downloadInfo.getHandler();
                        // Reuses the row's existing callback for the resumed download so progress
                        // keeps reaching the row; it stays null if the book has no handler.
                        DownloadRequestCallBack requestCallBack = null;
                        if (handler != null) {
                            RequestCallBack<File> callBack = handler.getRequestCallBack();
                            if (callBack instanceof DownloadManager.ManagerCallBack) {
                                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                                requestCallBack = (DownloadRequestCallBack) managerCallBack.getBaseCallBack();
                            }
                        }
                        mDownloadManager.resumeDownload(downloadInfo, requestCallBack);
                        notifyDataSetChanged();
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Replaces the backing list by reference; later getView calls read the new list.
     */
    public void setData(List<BookInfo> bookInfos) {
        mDownloadList = bookInfos;
        notifyDataSetChanged();
    }
    
    /**
     * Called from the delete dialog's confirm button with the row's position and book, before the
     * dialog is dismissed.
     */
    public abstract void delBook(int position, BookInfo downloadInfo);

    @Override
    public void onChapterNumberChanged(DownloadInfo downloadInfo) {
        // Ids match case-insensitively. A book shows the download button when the manager holds at
        // least one chapter for it; each match redraws the grid.
        for (BookInfo bookInfo : mDownloadList) {
            String bookId = bookInfo.getBookId();
            if (bookId.equalsIgnoreCase(downloadInfo.getBookId())) {
                bookInfo.setShowDownloadMng(mDownloadManager.getChapterByBookId(bookId).size() > 0);
                notifyDataSetChanged();
            }
        }
        Log.e("ltt", "chapter changed");
    }
    


    /**
     * Holds one cell's views and the book it currently shows. The download callback keeps a weak
     * reference to it and calls refresh on each event.
     */
    class BookViewHolder {
        BookView bookThumb;
        ImageView deleteImg;
        ImageButton downloadButton;
        LinearLayout downloadLayout;
        RoundProgressBar downloadProgressBar;
        ImageView downloadControlImg;
        TextView downloadStateTv;
        TextView bookNameTv;
        TextView bookStateTv;
        /**
         * Replaced on each update, so refresh always reads the book last bound to this cell.
         */
        private BookInfo downloadInfo;

        public BookViewHolder(BookInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        public void update(BookInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        /**
         * Redraws the row from the book's current download state. Books with no state show only
         * their name; the other views are left untouched.
         */
        public void refresh() {
            String fileName = downloadInfo.getBookName();
                bookNameTv.setText(fileName);
                HttpHandler.State state = downloadInfo.getState();
                if (null != state) {
                    // Type-1 books hide the progress area, state text and pause/resume control;
                    // the state switch below can still set their texts.
                    int mBookType = downloadInfo.getBookType();
                    if (mBookType == 1) {
                        downloadLayout.setVisibility(View.GONE);
                        bookStateTv.setVisibility(View.GONE);
                    } else {
                        downloadLayout.setVisibility(View.VISIBLE);
                        bookStateTv.setVisibility(View.VISIBLE);
                    }
                    if (downloadInfo.getBookType() == 1) {
                        downloadControlImg.setVisibility(View.GONE);
                    } else {
                        downloadControlImg.setVisibility(View.VISIBLE);
                    }

                    // Hidden by default; only the LOADING case shows it.
                    downloadProgressBar.setVisibility(View.GONE);
                    switch (state) {
                        case WAITING:
                            downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                            downloadStateTv.setText("等待下载");
                            bookStateTv.setText("等待下载");
                            break;
                        case STARTED:
                            downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                            downloadStateTv.setText("开始下载");
                            bookStateTv.setText("开始下载");
                            break;
                        case LOADING:
                            downloadProgressBar.setVisibility(View.VISIBLE);
                            downloadControlImg.setBackgroundResource(R.drawable.download_stop);
                            Log.e("ltt", "size--->" + downloadInfo.getFileSize());
                            // Guards the division. For example, 512 downloaded of 2048 gives 512 *
                            // 100 / 2048 = 25, shown as "25%". An unknown size shows the plain
                            // loading text.
                            if (downloadInfo.getFileSize() > 0) {
                                int progress = (int) (downloadInfo.getDownloadSize() * 100 / downloadInfo.getFileSize());
                                Log.e("ltt", "progress--->" + progress);
                                downloadStateTv.setText(progress + "%");
                                bookStateTv.setText("下载中");
                                downloadProgressBar.setProgress(progress);
                            } else {
                                downloadStateTv.setText("下载中");
                                bookStateTv.setText("下载中");
                            }
                            break;
                        case CANCELLED:
                            downloadControlImg.setBackgroundResource(R.drawable.download_play);
                            bookStateTv.setText("已暂停");
                            break;
                        case SUCCESS:
                            downloadControlImg.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.GONE);
                            int readnum = downloadInfo.getReadNumPer();
                            // A negative read percentage means the book was never opened, so it
                            // shows the unread text; 0 or more shows as a percentage.
                            if (readnum < 0) {
                                bookStateTv.setText("未阅读");
                            } else {
                                bookStateTv.setText("已读" + readnum + "%");
                            }
                            break;
                        case FAILURE:
                            downloadStateTv.setText("下载失败");
                            // The failed book is removed from the list backing this adapter. Posted,
                            // as refresh also runs from getView, while the grid lays out its rows.
                            final BookInfo failedBook = downloadInfo;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadList.remove(failedBook);
                                    notifyDataSetChanged();
                                }
                            });
                            bookStateTv.setText("下载失败");
                            break;
                    }
                }
        }
    }

    /**
     * Ignores each event's arguments and only redraws the tagged row. The drawing relies on the
     * book's state and sizes, which the downloader keeps current.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        @SuppressWarnings("unchecked")
        private void refreshListItem() {
            // The tag is null until getView sets it, and the holder may already be collected; in
            // both cases the event is dropped.
            if (null != userTag) {
                WeakReference<BookViewHolder> tag = (WeakReference<BookViewHolder>) userTag;
                BookViewHolder holder = tag.get();
                if (holder != null) {
                    holder.refresh();
                }
            }
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }

}
