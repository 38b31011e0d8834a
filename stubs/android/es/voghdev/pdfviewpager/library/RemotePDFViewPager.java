/* Replacement for PdfViewPager (es.voghdev.pdfviewpager.library.RemotePDFViewPager), written from this app's calls:
 * new RemotePDFViewPager(Context, String url, DownloadFile.Listener); setId/getAdapter/setAdapter come from ViewPager.
 * The constructor starts downloading url (OkHttp, background thread) into
 * context.getCacheDir()/FileUtil.extractFileNameFromURL(url); the listener hears onProgressUpdate, then onSuccess(url,
 * absolutePath) or onFailure(e), all on the main thread. The caller sets a PDFPagerAdapter itself after success. */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.OkHttpDownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        new OkHttpDownloadFile(listener).download(url,
                new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url)).getAbsolutePath());
    }
}
