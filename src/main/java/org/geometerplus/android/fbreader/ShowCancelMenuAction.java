/*
 * Handles back or cancel in the reader based on whether the bottom menu and the settings popup are
 * showing: it hides the menu, reopens the popup, or runs the exit flow. On exit, a trial book read
 * by a logged-in user prompts to add it to the shelf. Keeping it clears the trial flag and saves
 * progress; declining deletes its records, download task and files. A trial book read by a
 * logged-out user has its progress saved, then its records deleted. Any other book is saved and
 * closed.
 */
package org.geometerplus.android.fbreader;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.retrofit2_rxjava_okhttp3.ShelvesNetWorks;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

import okserver.download.DownloadManager;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

import rx.Observer;

class ShowCancelMenuAction extends FBAndroidAction {

    private String bookId;
    private String bookkind;
    private String bookPath;
    private String bookTempPath;
    private String bookShId;

    ShowCancelMenuAction(FBReader baseActivity, FBReaderApp fbreader, String bookId, String bookkind, String bookPath, String bookTempPath) {
        super(baseActivity, fbreader);
        this.bookId = bookId;
        this.bookPath = bookPath;
        this.bookTempPath = bookTempPath;
        this.bookkind = bookkind;
    }

    /**
     * Also takes the shelf id sent with the server progress sync; the other constructor leaves
     * bookShId null.
     */
    ShowCancelMenuAction(FBReader baseActivity, FBReaderApp fbreader, String bookId, String bookShId, String bookkind, String bookPath, String bookTempPath) {
        super(baseActivity, fbreader);
        this.bookId = bookId;
        this.bookPath = bookPath;
        this.bookTempPath = bookTempPath;
        this.bookkind = bookkind;
        this.bookShId = bookShId;
    }

    @Override
    protected void run(Object... params) {
        // Stays 0 when the page start has no paragraph cursor.
        int pagePosition = 0;
        if (Reader.getTextView().getStartCursor().getParagraphCursor() != null) {
            pagePosition = Reader.getTextView().pagePosition1();
        }
        // This check does not return. With the menu showing, no settings popup and params
        // ["bt_goto_back"], the exit dialog opens and then the branch below also hides the menu.
        if (FBReader.isShowingMenuBottom && params.length > 0 && params[0].equals("bt_goto_back")) {
            //保存阅读进度到服务器
            showSaveBookDialog(pagePosition);
        }
        // With the menu hidden but the settings popup showing, none of the branches match and
        // nothing happens.
        if (!FBReader.isShowingMenuBottom && !BaseActivity.isShowingSettingsPopu) {
            showSaveBookDialog(pagePosition);
        } else if (FBReader.isShowingMenuBottom && !BaseActivity.isShowingSettingsPopu) {
            //隐藏底部设置菜单
            BaseActivity.hideMenuBottom();
        } else if (FBReader.isShowingMenuBottom && BaseActivity.isShowingSettingsPopu) {
            BaseActivity.showSettingsPopu();
        }
    }

    /*
    显示是否保存书籍对话框
     */
    private void showSaveBookDialog(int finalPagePosition) {
        File bookFile = new File(bookPath);
        File bookTempFile = new File(bookTempPath);
        if (FBReader.mBookInfo.isTry()) {
            SweetAlertDialog.OnSweetClickListener positiveClickListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Clears the trial flag so the book stays, then saves progress and closes the
                    // reader.
                    DBUtils.getInstance().updateBookIsTry(BaseActivity.mBookInfo.getBookId(), false);
                    saveStateExit(finalPagePosition);
                    sweetAlertDialog.dismiss();
                    Reader.closeWindow();
                }
            };
            SweetAlertDialog.OnSweetClickListener negativeClickListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Removes the book record, its catalog rows if any, its download task, and
                    // both the book and temp files.
                    DBUtils.getInstance().deleteBookInfo(BaseActivity.mBookInfo.getBookId(), BaseActivity.mBookInfo.getBookType());
                    if (DBUtils.getInstance().getCatalogInfoByBookId(bookId).size() > 0)
                        DBUtils.getInstance().deleteCatalogInfoByBookId(BaseActivity.mBookInfo.getBookId());
                    DownloadManager.getInstance().removeTask(BaseActivity.mBookInfo.getBookId());
                    deleteFile(bookFile);
                    deleteFile(bookTempFile);
                    sweetAlertDialog.dismiss();
                    Reader.closeWindow();
                }
            };
            //用户已经登陆
            if (FBReaderApplication.ISLOGIN) {
                ConstantUtil.showMyAlertDialog(BaseActivity, "提示", "是否加入到书架？", "确定", "取消", positiveClickListener,
                        negativeClickListener, false);
            } else {
                // Progress is saved before the book record and catalog rows are deleted.
                saveStateExit(finalPagePosition);
                DBUtils.getInstance().deleteBookInfo(BaseActivity.mBookInfo.getBookId(), BaseActivity.mBookInfo.getBookType());
                if (DBUtils.getInstance().getCatalogInfoByBookId(bookId).size() > 0)
                    DBUtils.getInstance().deleteCatalogInfoByBookId(BaseActivity.mBookInfo.getBookId());
            }
        } else {
            // Books that are not trials are saved and closed without a prompt.
            saveStateExit(finalPagePosition);
        }
    }

    /*保存阅读状态退出阅读界面*/
    private void saveStateExit(int finalPagePosition) {
        // 保存阅读进度到本地
        if (GloableParams.pre >= 0) {
            LogUtils.i("调用更新，参数为：" + GloableParams.pre + "书BookID = " + bookId + "阅读进度=" + finalPagePosition);
            // Stores the chapter index from GloableParams.pre together with the page position
            // found in run.
            DBUtils.getInstance().updateBookReadNum(bookId, GloableParams.pre, finalPagePosition);
            //  保存同步阅读进度到服务器
            ShelvesNetWorks putshelves = new ShelvesNetWorks(WebParams.SERVER_URL);
            // The index is sent as a string with the login token. All callbacks are empty, so the
            // result and any error are ignored.
            putshelves.putReadProgress(bookShId, bookkind, GloableParams.pre + "", FBReaderApplication.token, new Observer<JsonResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(JsonResult bookInfo) {
                }
            });
            // 插入到图书浏览历史
            DBUtils.getInstance().updateBookViewHis(bookId, GloableParams.pre);
        }
        // Runs whether or not anything was saved.
        Reader.closeWindow();
    }

    /**
     * 删除某个文件夹下的所有文件夹和文件
     */
    public void deleteFile(File file) {
        // Walks the tree recursively, deleting children before their parent because a non-empty
        // directory cannot be deleted.
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    this.deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            // Reached for files and directories alike; for a directory it removes the folder once
            // its contents are gone.
            file.delete();//删除文件夹
        }
    }
}
