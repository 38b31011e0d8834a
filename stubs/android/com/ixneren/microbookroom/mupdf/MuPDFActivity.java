/* Stand-in for the MuPDF viewer Activity (com.ixneren.microbookroom.mupdf.MuPDFActivity), written from this app's
 * callers: started with action VIEW, data = Uri.parse(<file path of the PDF>) and the Serializable extra
 * "mBookInfo" (a BookInfoNew, or a BookInfo from MyBookFragment), usually with FLAG_ACTIVITY_NEW_TASK.
 * The MuPDF renderer is not rebuilt: the screen shows the book name (or the file name), the file path, the
 * page count and page 1 drawn with android.graphics.pdf.PdfRenderer; views are tagged "mupdf.title",
 * "mupdf.path", "mupdf.pages" and "mupdf.page". No outline is read (OutlineActivityData is cleared).
 * Needs a manifest <activity> entry. */
package com.ixneren.microbookroom.mupdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;

import java.io.File;
import java.io.Serializable;

public class MuPDFActivity extends Activity {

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

        ImageView pageView = new ImageView(this);
        pageView.setTag("mupdf.page");
        pageView.setAdjustViewBounds(true);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pageView);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        int width = getResources().getDisplayMetrics().widthPixels - 2 * pad;
        renderFirstPage(path, Math.max(width, 1), pagesView, pageView);
    }

    /** Draws page 1 into pageView and the page count into pagesView; any failure is shown as text. */
    private void renderFirstPage(String path, int width, TextView pagesView, ImageView pageView) {
        if (path == null || !new File(path).isFile()) {
            pagesView.setText("文件不存在");
            return;
        }
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        try {
            fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            int count = renderer.getPageCount();
            pagesView.setText(count > 0 ? "1 / " + count : "0");
            if (count > 0) {
                PdfRenderer.Page page = renderer.openPage(0);
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                pageView.setImageBitmap(bitmap);
            }
        } catch (Throwable t) {
            pagesView.setText("无法打开此文件");
        } finally {
            try {
                // The renderer owns the descriptor and closes it.
                if (renderer != null) {
                    renderer.close();
                } else if (fd != null) {
                    fd.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
