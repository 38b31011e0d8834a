/* Stand-in for FBReader's BookCollectionShadow (org.geometerplus.android.fbreader.libraryService), written from
 * this app's calls (BookMarksFragment): new BookCollectionShadow(), bindToService(Context, Runnable),
 * getBookById(long), bookmarks(BookmarkQuery), deleteBookmark(Bookmark), unbind(). The library service is not rebuilt:
 * nothing is bound, and the collection answers from a process-wide memory store that starts empty and is
 * filled only through saveBook / saveBookmark. */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;

public class BookCollectionShadow {
    private static final Map<Long, Book> ourBooks = new LinkedHashMap<Long, Book>();
    private static final List<Bookmark> ourBookmarks = new ArrayList<Bookmark>();

    public BookCollectionShadow() {
    }

    /** Nothing to bind: onBindAction runs on the main thread once the current message is done. */
    public void bindToService(Context context, Runnable onBindAction) {
        if (onBindAction != null) {
            new Handler(Looper.getMainLooper()).post(onBindAction);
        }
    }

    /** Nothing was bound, so nothing to release. */
    public void unbind() {
    }

    public Book getBookById(long id) {
        synchronized (ourBooks) {
            return ourBooks.get(id);
        }
    }

    public void saveBook(Book book) {
        synchronized (ourBooks) {
            ourBooks.put(book.getId(), book);
        }
    }

    /** One page (query.Limit marks, page query.Page) of the marks of query.Book, in the order they were saved. */
    public List<Bookmark> bookmarks(BookmarkQuery query) {
        List<Bookmark> ofBook = new ArrayList<Bookmark>();
        synchronized (ourBookmarks) {
            for (Bookmark b : ourBookmarks) {
                if (query.Book == null || b.getBookId() == query.Book.getId()) {
                    ofBook.add(b);
                }
            }
        }
        int from = query.Page * query.Limit;
        if (query.Limit <= 0 || from >= ofBook.size()) {
            return new ArrayList<Bookmark>();
        }
        return new ArrayList<Bookmark>(ofBook.subList(from, Math.min(from + query.Limit, ofBook.size())));
    }

    public void saveBookmark(Bookmark bookmark) {
        synchronized (ourBookmarks) {
            if (!ourBookmarks.contains(bookmark)) {
                ourBookmarks.add(bookmark);
            }
        }
    }

    public void deleteBookmark(Bookmark bookmark) {
        synchronized (ourBookmarks) {
            ourBookmarks.remove(bookmark);
        }
    }
}
