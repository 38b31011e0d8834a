/*
 * Wraps one book-opening request as an action. The constructor captures the book, bookmark,
 * follow-up runnable and notifier, and running the action passes them to the app's openBook.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

public class OpenBookAction extends FBAction {
	private Book mBook;
	private Runnable postAction;
	private FBReaderApp.Notifier notifier;
	private FBReaderApp fbreader;
	private Bookmark mBookmark;
	private FBReader reader;

	public OpenBookAction(FBReader reader, FBReaderApp fbreader, Book book,
			Bookmark bookmark,
			Runnable postAction, FBReaderApp.Notifier notifier) {
		super(fbreader);
		this.reader = reader;
		this.fbreader = fbreader;
		mBook = book;
		mBookmark = bookmark;
		this.postAction = postAction;
		this.notifier = notifier;
	}

	@Override
	protected void run(Object... params) {
		// Any params given to run are ignored, so each run opens the same captured book.
		fbreader.openBook(mBook, mBookmark, postAction, notifier);
	}
}
