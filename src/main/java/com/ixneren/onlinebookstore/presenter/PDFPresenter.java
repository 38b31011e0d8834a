/*
 * Drives a paged PDF reader. It asks the server for a page's download URL, splits that URL into a
 * base and a token, and then downloads single page files to external storage for the view.
 * getBookDownUrl has to succeed before preDownLoadFile or getDownLoadFile can work, because both
 * build their URLs from mBaseDownUrl and mToken, which stay empty until then. It also applies the
 * screen brightness to the activity window, saves it in shared preferences, and reports the
 * reading position to the shelves service.
 */
package com.ixneren.onlinebookstore.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.DownloadUtil;
import com.ixneren.microbookroom.utils.SharedPreferenceUtil;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.onlinebookstore.bean.ResourceUrlJson;
import com.ixneren.onlinebookstore.contract.PDFContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.retrofit2_rxjava_okhttp3.ShelvesNetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class PDFPresenter implements PDFContract.Presenter {
    PDFContract.View iPDFView;
    /**
     * Supplied by the caller; it prefixes each downloaded page file name and serves as the item id
     * in progress uploads.
     */
    private String mShId;
    private Context mContext;

    /**
     * Set only by a successful getBookDownUrl; while both fields are still empty, the download
     * URLs take the form "/4?token=".
     */
    private String mBaseDownUrl = "";
    private String mToken = "";

    public PDFPresenter(Context context, PDFContract.View iPDFView, String shId) {
        this.iPDFView = iPDFView;
        this.mShId = shId;
        this.mContext = context;
    }

    @Override
    public void getBookDownUrl(String resourceId, final int curPage) {
        new NetWorks(WebParams.SERVER_URL);
        // curPage is sent with the request, and it must also appear in the reply URL for the
        // parsing in onNext to work.
        NetWorks.getBookDownUrl(FBReaderApplication.token, resourceId, "PDF", curPage, new Observer<ResourceUrlJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request, or a reply URL that onNext cannot read (it throws there).
                iPDFView.showLoadError();
            }

            @Override
            public void onNext(ResourceUrlJson resourceUrlJson) {
                if (resourceUrlJson.getSuccess()) {
                    String url = resourceUrlJson.getResult().getResourceUrl();
                    // The view gets the full URL before parsing, so the book is shown even when
                    // the base and token cannot be extracted.
                    iPDFView.showBook(url);
                    // The reply URL must have the form base + "/" + curPage + "?token=" + token.
                    // For ".../res/3?token=t1" with curPage 3, the base becomes ".../res" and the
                    // token "t1". If the marker is absent, indexOf gives -1 and substring throws,
                    // which ends in onError.
                    mBaseDownUrl = url.substring(0, url.indexOf("/" + curPage + "?token="));
                    mToken = url.substring(url.indexOf("/" + curPage + "?token=") + ("/" + curPage + "?token=").length());
                } else {
                    iPDFView.showLoadError();
                }
            }
        });
    }

    @Override
    public void preDownLoadFile(int curPage) {
        // Downloads the page after curPage. For example, with shId "s9", curPage 3 and a saved
        // base ".../res" with token "t1", it fetches ".../res/4?token=t1" into "<external
        // storage>/temp/s94.pdf". Failures and progress are ignored.
        final int downPage = curPage + 1;
        DownloadUtil.download(mBaseDownUrl + "/" + downPage + "?token=" + mToken, Environment.getExternalStorageDirectory().toString() + "/temp/" + mShId + downPage + ".pdf", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileUrl) {
                Log.e("DownLoadFile", "success:" + fileUrl);
                iPDFView.addBook(fileUrl);
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(String msg) {

            }
        });
    }

    @Override
    public void getDownLoadFile(int page) {
        final int downPage = page;
        // Uses the same URL and file scheme as preDownLoadFile, but for the given page. downPage
        // carries the page number into the success callback so the view learns which page the file
        // holds, and a failure shows the load error.
        DownloadUtil.download(mBaseDownUrl + "/" + page + "?token=" + mToken, Environment.getExternalStorageDirectory().toString() + "/temp/" + mShId + page + ".pdf", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileUrl) {
                Log.e("DownLoadFile", "success:" + fileUrl);
                iPDFView.showBookbyPage(fileUrl, downPage);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(String msg) {
                iPDFView.showLoadError();
            }
        });
    }

    @Override
    public void setScreenBrightness(int brightness) {
        // Clamps the value to 1..100, then scales it to the window's 0..1 range: 150 becomes 100
        // and then 1.0, and 0 becomes 1 and then 0.01.
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > 100) {
            brightness = 100;
        }
        // mContext must be an Activity; any other Context throws ClassCastException at this cast.
        WindowManager.LayoutParams window = ((Activity) mContext).getWindow().getAttributes();
        window.screenBrightness = (float) brightness / 100;
        ((Activity) mContext).getWindow().setAttributes(window);
        SharedPreferenceUtil spReadConfig = new SharedPreferenceUtil(mContext);
        // The clamped value is stored as a string, which getScreenBrightness parses back.
        spReadConfig.saveData("screenBright", brightness+"");
    }

    @Override
    public int getScreenBrightness() {
        SharedPreferenceUtil spReadConfig = new SharedPreferenceUtil(mContext);
        String brightStr = spReadConfig.getData("screenBright", "");

        // 50 is returned when no brightness has been saved yet.
        if(TextUtils.isEmpty(brightStr)){
            return 50;
        }else{
            return Integer.parseInt(brightStr);
        }
    }

    @Override
    public void uploadReadProcess(int page) {
        new ShelvesNetWorks(WebParams.SERVER_URL);
        // The page is sent as a string, and every callback ignores the outcome, so a failed upload
        // is never reported.
        ShelvesNetWorks.putReadProgress(mShId, "PDF", page + "", FBReaderApplication.token, new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JsonResult jsonResult) {

            }
        });
    }
}
