/* Replacement for PdfViewPager (es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter), written from this app's
 * calls: new PDFPagerAdapter(Context, String path) and close(). One ImageView per PDF page, rendered with
 * android.graphics.pdf.PdfRenderer where it can open the file; elsewhere (under Robolectric, where not even the file
 * descriptor can be made) the pages are counted in the file itself and stay blank. A relative path (the app passes
 * just the file name) is resolved in context.getCacheDir(), where RemotePDFViewPager stores its downloads. */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.BufferedSource;
import okio.Okio;

public class PDFPagerAdapter extends PagerAdapter {

    private static final String TAG = "PDFPagerAdapter";
    /** A page object's type entry; "/Type /Pages" (a node of the page tree) is not one. */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    /** Kept after close() so the count the ViewPager saw does not change under it. */
    private final int pageCount;

    public PDFPagerAdapter(Context context, String path) {
        this.context = context;
        File file = resolve(context, path);
        int count = 0;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            count = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.w(TAG, "cannot render PDF " + file, e);
            close();
            count = countPages(file);
        }
        pageCount = count;
    }

    /** The number of page objects ("/Type /Page") in a PDF file; 0 when it can't be read or holds none. */
    private static int countPages(File file) {
        try (BufferedSource in = Okio.buffer(Okio.source(file))) {
            Matcher page = PAGE_OBJECT.matcher(new String(in.readByteArray(), "ISO-8859-1"));
            int count = 0;
            while (page.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            Log.w(TAG, "cannot read PDF " + file, e);
            return 0;
        }
    }

    private static File resolve(Context context, String path) {
        File f = new File(path == null ? "" : path);
        return f.isAbsolute() ? f : new File(context.getCacheDir(), path == null ? "" : path);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        Bitmap bitmap = renderPage(position, container.getWidth());
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        container.addView(image, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    /** Renders one page to a white bitmap targetWidth pixels wide (screen width when unknown); null if closed. */
    private synchronized Bitmap renderPage(int position, int targetWidth) {
        if (renderer == null || position < 0 || position >= renderer.getPageCount()) {
            return null;
        }
        PdfRenderer.Page page = renderer.openPage(position);
        try {
            int pw = Math.max(1, page.getWidth());
            int ph = Math.max(1, page.getHeight());
            int width = targetWidth > 0 ? targetWidth : context.getResources().getDisplayMetrics().widthPixels;
            if (width <= 0) {
                width = pw;
            }
            int height = Math.max(1, (int) ((long) ph * width / pw));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            Drawable d = image.getDrawable();
            image.setImageDrawable(null);
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
    }

    /** Releases the renderer and the file; pages instantiated afterwards stay empty. Safe to call twice. */
    public synchronized void close() {
        if (renderer != null) {
            try {
                renderer.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "closing renderer", e);
            }
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "closing file", e);
            }
            descriptor = null;
        }
    }
}
