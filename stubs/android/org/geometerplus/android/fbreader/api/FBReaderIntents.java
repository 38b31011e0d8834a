/* Stand-in for FBReader's FBReaderIntents (org.geometerplus.android.fbreader.api), written from this app's call
 * getBookExtra(Intent) (BookCatalogsActivity), plus the put/get pairs FBReader.openBookActivity uses to carry
 * the Book and Bookmark (both Serializable). */
package org.geometerplus.android.fbreader.api;

import android.content.Intent;

import java.io.Serializable;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

public abstract class FBReaderIntents {
    public interface Key {
        String BOOK = "fbreader.book";
        String BOOKMARK = "fbreader.bookmark";
    }

    public static void putBookExtra(Intent intent, Book book) {
        intent.putExtra(Key.BOOK, book);
    }

    public static Book getBookExtra(Intent intent) {
        Serializable s = intent == null ? null : intent.getSerializableExtra(Key.BOOK);
        return s instanceof Book ? (Book) s : null;
    }

    public static void putBookmarkExtra(Intent intent, Bookmark bookmark) {
        intent.putExtra(Key.BOOKMARK, bookmark);
    }

    public static Bookmark getBookmarkExtra(Intent intent) {
        Serializable s = intent == null ? null : intent.getSerializableExtra(Key.BOOKMARK);
        return s instanceof Bookmark ? (Bookmark) s : null;
    }
}
