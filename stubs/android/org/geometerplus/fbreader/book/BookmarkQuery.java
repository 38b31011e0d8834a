/* Stand-in for FBReader's BookmarkQuery (org.geometerplus.fbreader.book), written from this app's calls
 * (BookMarksFragment): new BookmarkQuery(Book, int limit) and next(), read page by page through
 * BookCollectionShadow.bookmarks(query) until a page comes back empty. */
package org.geometerplus.fbreader.book;

public class BookmarkQuery {
    public final Book Book;
    public final int Limit;
    public final int Page;

    public BookmarkQuery(Book book, int limit) {
        this(book, limit, 0);
    }

    private BookmarkQuery(Book book, int limit, int page) {
        Book = book;
        Limit = limit;
        Page = page;
    }

    public BookmarkQuery next() {
        return new BookmarkQuery(Book, Limit, Page + 1);
    }
}
