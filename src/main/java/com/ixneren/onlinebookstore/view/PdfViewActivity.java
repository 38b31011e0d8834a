/*
 * Downloads a book's PDF from the store's resource host and shows it page by page. The book comes
 * from the launching intent's "bookbean" extra, whose id and the app-wide token build the download
 * address. A RemotePDFViewPager fetches the file and reports back through the
 * DownloadFile.Listener callbacks. On success the progress bar hides and a PDFPagerAdapter is
 * attached; on failure the bar hides and a toast appears.
 */
package com.ixneren.onlinebookstore.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.bean.BookBean;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class PdfViewActivity extends BaseActivity implements DownloadFile.Listener{

    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    private RelativeLayout pdf_root;
    private ProgressBar pb_bar;
    String url = "https://resources.bookstore.example/v3/book/download/KvE6j/pdf?token=YOUR_TOKEN";

    @Override
    public void initView() {
         setContentView(R.layout.activity_pdf_view_layout);
         pdf_root = findViewById(R.id.remote_pdf_root);
        pb_bar = findViewById(R.id.pb_bar);
    }

    @Override
    public void initData() {
        // The "bookbean" extra is required: without it this cast yields null and the next line
        // throws.
        BookBean bookBean = (BookBean) getIntent().getSerializableExtra("bookbean");
        // The chosen book's PDF, at the store's download address.
        url = WebParams.HOST_RESOURCES + "/v3/book/download/" + bookBean.getShId() + "/pdf?token=" + FBReaderApplication.token;
        remotePDFViewPager = new RemotePDFViewPager(this, url, this);

    }

    @Override
    public void initListener() {
        remotePDFViewPager = new RemotePDFViewPager(this, url, this);
        remotePDFViewPager.setId(R.id.pdfViewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PDFPagerAdapter adapter = (PDFPagerAdapter) remotePDFViewPager.getAdapter();
        // 下载未成功时没有设置adapter
        if (adapter != null) {
            adapter.close();
        }
    }

    /**
     * 远程下载完成的回调方法
     * @param url 文件地址
     * @param absolutePath 文件位置
     */
    @Override
    public void onSuccess(String url, String absolutePath) {
        //成功
        pb_bar.setVisibility(View.GONE);
        // The previous adapter is kept until the new one is installed, so the pager is never left
        // holding a closed adapter.
        PDFPagerAdapter oldAdapter = adapter;
        // The adapter is opened on the file name taken from the URL, not on absolutePath.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        if (oldAdapter != null) {
            oldAdapter.close();
        }
        updateLayout();
    }
    private void updateLayout(){
        // The pager is detached first, because adding a view that still has a parent throws.
        pdf_root.removeAllViewsInLayout();
        pdf_root.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }



    @Override
    public void onFailure(Exception e) {
        //失败
        pb_bar.setVisibility(View.GONE);
        showShortToast("数据加载错误");
    }

    /**
     * Progress is ignored, so the bar shows no amount and stays until success or failure.
     */
    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
