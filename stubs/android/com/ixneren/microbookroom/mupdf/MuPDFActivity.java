/* Stand-in for the MuPDF viewer Activity (com.ixneren.microbookroom.mupdf.MuPDFActivity), written from this app's
 * callers: started with action VIEW, data = Uri.parse(<file path of the PDF>) and the Serializable extra
 * "mBookInfo" (a BookInfoNew, or a BookInfo from MyBookFragment), usually with FLAG_ACTIVITY_NEW_TASK.
 * The MuPDF renderer is not rebuilt: the screen shows the book name (or the file name), the file path, the
 * page count and the pages from page 1 on, through the PdfViewPager stand-in's PDFPagerAdapter (drawn where
 * PdfRenderer can open the file); views are tagged "mupdf.title", "mupdf.path", "mupdf.pages" and "mupdf.page".
 * No outline is read (OutlineActivityData is cleared). Needs a manifest <activity> entry. */
package com.ixneren.microbookroom.mupdf;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;

import java.io.File;
import java.io.Serializable;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class MuPDFActivity extends Activity {

    private PDFPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OutlineActivityData.set(null);

        Uri uri = getIntent().getData();
        String path = uri == null ? null : (uri.getPath() != null ? uri.getPath() : uri.toString());
        String name = null;
        Serializable info = getIntent().getSerializableExtra("mBookInfo");
        if (info instanceof BookInfoNew) {
            name = ((BookInfoNew) info).getBookName();
        } else if (info instanceof BookInfo) {
            name = ((BookInfo) info).getBookName();
        }
        if (TextUtils.isEmpty(name) && path != null) {
            name = new File(path).getName();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(this);
        titleView.setTag("mupdf.title");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(name == null ? "" : name);
        root.addView(titleView);

        TextView pathView = new TextView(this);
        pathView.setTag("mupdf.path");
        pathView.setText(path == null ? "" : path);
        root.addView(pathView);

        TextView pagesView = new TextView(this);
        pagesView.setTag("mupdf.pages");
        root.addView(pagesView);

        ViewPager pageView = new ViewPager(this);
        pageView.setTag("mupdf.page");
        root.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        if (path == null || !new File(path).isFile()) {
            pagesView.setText("文件不存在");
            return;
        }
        adapter = new PDFPagerAdapter(this, path);
        pagesView.setText(adapter.getCount() > 0 ? "1 / " + adapter.getCount() : "无法打开此文件");
        pageView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.close();
        }
        super.onDestroy();
    }
}
