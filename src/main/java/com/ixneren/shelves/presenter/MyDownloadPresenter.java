/*
 * Deletes the shelf books a user picked, after a confirmation dialog. The confirm button shows a
 * loading dialog and hands the list to a background thread. That thread clears each book's
 * download tasks, database rows, local files and server shelf entry. It then posts one empty
 * message to a Handler that tells the view and hides the loading dialog. The cancel button only
 * notifies the view. The loading dialog is created once and reused, and the handler expects the
 * confirm path to have shown it before the thread starts.
 */
package com.ixneren.shelves.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.service.MediaPlayerService;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LoadingDialog;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.SystemUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.HandleBookDialog;
import com.ixneren.shelves.contract.MyDownBookListContract;

import java.io.File;
import java.util.List;

import okserver.download.DownloadManager;
import okserver.download.DownloadService;

public class MyDownloadPresenter implements MyDownBookListContract.Presenter{
    MyDownBookListContract.View iMyView;
    private Context mContext;
    private DownloadManager downloadManager;
    private LoadingDialog loadingDialogdialog;

    /**
     * Takes the shared download manager from DownloadService, so removing tasks here affects the
     * app-wide download queue.
     */
    public MyDownloadPresenter(MyDownBookListContract.View iMyView, Context mContext) {
        this.iMyView = iMyView;
        this.mContext = mContext;
        downloadManager = DownloadService.getDownloadManager();
    }
    @Override
    public void deleteBookList(final List<BookInfoNew> mDeleteBookList) {
        // A null or empty selection only shows a toast and returns, so no dialog opens and no
        // thread runs.
        if (mDeleteBookList==null||mDeleteBookList.size()==0) {
            ToastUtils.showToast("请选择");
            return;
        }
        HandleBookDialog.Builder builder = new HandleBookDialog.Builder(mContext);
        builder.setTitle("删除书籍");
        // The count is built into the prompt, so three selected books read "您确定要删除3本书籍吗？".
        builder.setSecondTitle("您确定要删除" + mDeleteBookList.size() + "本书籍吗？");
        builder.setPositiveButton("删除",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The dialog is created lazily and reused on later deletions; only its
                        // message is reset each time.
                        if (loadingDialogdialog==null){
                            loadingDialogdialog = new LoadingDialog(mContext, R.style.dialog);
                        }
                        loadingDialogdialog.setMessage("书籍删除中...");
                        loadingDialogdialog.show();
                        dialog.dismiss();
                        // The thread starts after the loading dialog is shown, so the handler's
                        // dismiss call below always finds an existing dialog.
                        deleteBooksOnThread(mDeleteBookList);
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        iMyView.deleteCancel();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs the presenter, so the
     * callback runs there and that thread needs a Looper. The message contents are ignored,
     * because any message means the whole batch has finished.
     */
    Handler deleteBookHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            iMyView.deleteSuccess();
            loadingDialogdialog.dismiss();
        }
    };

    private void deleteBooksOnThread(final List<BookInfoNew> mDeleteBookList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Books are handled one at a time on this worker thread. Types other than 1 and 0
                // are skipped without any action, but they still count toward the single
                // completion message.
                for (int i = 0; i < mDeleteBookList.size(); i++) {
                    BookInfoNew bin = mDeleteBookList.get(i);
                    int type = bin.getBookType();
                    if (type == 1) {
                        // The chapter list is read before the chapter rows are deleted below,
                        // because each chapter's ids are needed to build the task keys.
                        List<ChapterInfoNew> mLists = DBUtils.getInstance().getAllChaptersByBookId(bin.getBookId());
                        ChapterInfoNew chapter;
                        for (int j = 0; j < mLists.size(); j++) {
                            chapter = mLists.get(j);
                            String cid = chapter.getChapterId();
                            String bookId = bin.getBookId();
                            // Each chapter's tasks are removed under two concatenated keys: book
                            // id plus chapter id, and audio sh id plus audio episode sh id.
                            downloadManager.removeTask(bookId + cid);
                            downloadManager.removeTask(chapter.getAudioShId() + chapter.getAudioEpisodeShId());
                        }
                        DBUtils.getInstance().deleteBookInfo(bin.getBookId(), bin.getBookType());
                        DBUtils.getInstance().deleteChaptersByBookId(bin.getBookId());
                        new PostBookShelfData().deleteBookShelfAudioData(bin.getBookId(), SystemUtils.getIMEI());
                        // Files for this type live under MicrobookRoom/Tings/<bookId> on the SD
                        // card path, and the whole folder is removed.
                        ConstantUtil.deleteFileOrFolder(new File(ConstantUtil.getSDCardPath() + File.separator
                                + "MicrobookRoom/Tings" + File.separator + bin.getBookId()));
                        MediaPlayerService.cancleNotifacation(bin.getBookId());
                    } else if (type == 0) {
                        DBUtils.getInstance().deleteBookInfo(bin.getBookId(), bin.getBookType());
                        DBUtils.getInstance().deleteCatalogInfoByBookId(bin.getBookId());
                        DBUtils.getInstance().deleteViewHis(bin.getBookId());
                        LogUtils.e("======删除书籍", "" + bin.toString());
                        // Download tasks are removed only when the id is non-empty and differs
                        // from the fixed id compared here, ignoring case. The sh id task is
                        // removed only when that id is also non-empty.
                        if (!TextUtils.isEmpty(bin.getBookId()) && !bin.getBookId().equalsIgnoreCase("134827")) {
                            downloadManager.removeTask(bin.getBookId(), true);
                            if (!TextUtils.isEmpty(bin.getBookShId()))
                                downloadManager.removeTask(bin.getBookShId(), true);
                        }

                        // 从本地删除书籍
                        ConstantUtil.deleteFileOrFolder(new File(bin.getBookDecPath(mContext)));
                        // Both the path derived from the context and the plain book path are
                        // removed, because this type can have files in two places.
                        ConstantUtil.deleteFileOrFolder(new File(bin.getBookPath()));
                        // 从服务器删除书籍
                        new PostBookShelfData().deleteBookShelfData(bin.getBookId(),SystemUtils.getIMEI());
                    }

                }
                // The message is sent exactly once, after the loop, whether or not any book
                // matched a handled type.
                deleteBookHandle.sendEmptyMessage(0);
            }
        }).start();
    }


}
