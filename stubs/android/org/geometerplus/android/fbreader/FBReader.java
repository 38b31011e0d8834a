/* Stand-in for FBReader's reader Activity (org.geometerplus.android.fbreader.FBReader), written from this app's
 * calls: static openBookActivity(Context, Book, Bookmark, Uri, BookInfoNew), (..., Uri, BookInfo) and
 * (Context, Book, Bookmark, boolean); static isShowingMenuBottom and mBookInfo; field isShowingSettingsPopu;
 * hideMenuBottom(), showMenuBottom(), showSettingsPopu(), goToCatalog(CatalogInfoNew, boolean).
 * The e-book renderer is not rebuilt: the screen only shows which book was opened (title, file path and the
 * bookmark text, if any), in TextViews tagged "fbreader.title", "fbreader.path" and "fbreader.bookmark".
 * The menu and catalog calls do nothing. Needs a manifest <activity> entry. */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.CatalogInfoNew;

import java.io.File;
import java.io.Serializable;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class FBReader extends Activity {
    /** Intent extra: the BookInfoNew of the opened book (same key as the MuPDF viewer's). */
    public static final String EXTRA_BOOK_INFO = "mBookInfo";
    /** Intent extra: the boolean of openBookActivity(Context, Book, Bookmark, boolean). */
    public static final String EXTRA_FLAG = "fbreader.flag";

    public static boolean isShowingMenuBottom = false;
    /** The book info of the book the reader shows last; null when it was opened without one. */
    public static BookInfoNew mBookInfo;

    public boolean isShowingSettingsPopu = false;

    private FBReaderApp myFBReaderApp;

    public static void openBookActivity(Context context, Book book, Bookmark bookmark, Uri uri, BookInfoNew bookInfo) {
        Intent intent = newIntent(context, book, bookmark);
        if (uri != null) {
            intent.setData(uri);
        }
        if (bookInfo != null) {
            intent.putExtra(EXTRA_BOOK_INFO, bookInfo);
        }
        context.startActivity(intent);
    }

    /** The old download bean is copied into a BookInfoNew (id, name, type, kind, author, paths, trial flag). */
    public static void openBookActivity(Context context, Book book, Bookmark bookmark, Uri uri, BookInfo bookInfo) {
        BookInfoNew info = null;
        if (bookInfo != null) {
            info = new BookInfoNew();
            info.setBookId(bookInfo.getBookId());
            info.setBookName(bookInfo.getBookName());
            info.setBookType(bookInfo.getBookType());
            info.setBookKind(bookInfo.getBookKind());
            info.setAuthor(bookInfo.getAuthor());
            info.setBookPath(bookInfo.getBookPath());
            info.setTry(bookInfo.isTry());
            if (uri != null) {
                info.setBookDecPath(uri.getPath());
            }
        }
        openBookActivity(context, book, bookmark, uri, info);
    }

    public static void openBookActivity(Context context, Book book, Bookmark bookmark, boolean flag) {
        Intent intent = newIntent(context, book, bookmark);
        intent.putExtra(EXTRA_FLAG, flag);
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context, Book book, Bookmark bookmark) {
        Intent intent = new Intent(context, FBReader.class);
        intent.setAction(Intent.ACTION_VIEW);
        if (book != null) {
            FBReaderIntents.putBookExtra(intent, book);
        }
        if (bookmark != null) {
            FBReaderIntents.putBookmarkExtra(intent, bookmark);
        }
        // The app opens books from the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowingMenuBottom = false;
        myFBReaderApp = new FBReaderApp(this);

        Intent intent = getIntent();
        Serializable info = intent.getSerializableExtra(EXTRA_BOOK_INFO);
        mBookInfo = info instanceof BookInfoNew ? (BookInfoNew) info : null;
        myFBReaderApp.openBook(FBReaderIntents.getBookExtra(intent), FBReaderIntents.getBookmarkExtra(intent), null, null);
        Book book = myFBReaderApp.getCurrentBook();
        Bookmark bookmark = myFBReaderApp.getCurrentBookmark();

        String path = null;
        Uri uri = intent.getData();
        if (uri != null) {
            path = uri.getPath() != null ? uri.getPath() : uri.toString();
        } else if (book != null) {
            path = book.getPath();
        }
        String title = null;
        if (mBookInfo != null && !TextUtils.isEmpty(mBookInfo.getBookName())) {
            title = mBookInfo.getBookName();
        } else if (book != null && !TextUtils.isEmpty(book.getTitle())) {
            title = book.getTitle();
        } else if (path != null) {
            title = new File(path).getName();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(this);
        titleView.setTag("fbreader.title");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title == null ? "" : title);
        root.addView(titleView);

        TextView pathView = new TextView(this);
        pathView.setTag("fbreader.path");
        pathView.setText(path == null ? "" : path);
        root.addView(pathView);

        if (bookmark != null) {
            TextView markView = new TextView(this);
            markView.setTag("fbreader.bookmark");
            markView.setText(bookmark.getText() == null ? "" : bookmark.getText());
            root.addView(markView);
        }
        setContentView(root);
    }

    /** No bottom menu in this stand-in. */
    public void hideMenuBottom() {
    }

    /** No bottom menu in this stand-in. */
    public void showMenuBottom() {
    }

    /** No settings popup in this stand-in. */
    public void showSettingsPopu() {
    }

    /** No text model to move in this stand-in. */
    public void goToCatalog(CatalogInfoNew catalogInfo, boolean fromCatalog) {
    }
}
