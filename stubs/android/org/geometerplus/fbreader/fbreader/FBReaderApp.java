/* Stand-in for FBReader's FBReaderApp (org.geometerplus.fbreader.fbreader), written from the repo's actions'
 * calls: runAction(String, Object...), getTextView().getStartCursor().getParagraphCursor(),
 * getTextView().pagePosition1(), closeWindow(), field ViewOptions.getTextStyleCollection().getBaseStyle(),
 * clearTextCaches(), getViewWidget().repaint(), openBook(Book, Bookmark, Runnable, Notifier), type Notifier.
 * The text engine is not rebuilt: no text is laid out, so the cursor has no paragraph and the page position is 0. */
package org.geometerplus.fbreader.fbreader;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;

public final class FBReaderApp {
    /** Told about books that could not be opened; nothing reports to it in this stand-in. */
    public interface Notifier {
    }

    public final Options ViewOptions = new Options();

    private final Activity myWindow;
    private final Map<String, FBAction> myActions = new HashMap<String, FBAction>();
    private final FBView myTextView = new FBView();
    private final ViewWidget myViewWidget = new ViewWidget();
    private volatile Book myBook;
    private volatile Bookmark myBookmark;

    /** window: the reader screen that closeWindow() finishes and repaint() redraws; may be null. */
    public FBReaderApp(Activity window) {
        myWindow = window;
    }

    /** Runs the action registered under actionId; an unknown id does nothing. */
    public void runAction(String actionId, Object... params) {
        FBAction action = myActions.get(actionId);
        if (action != null) {
            action.run(params);
        }
    }

    public FBView getTextView() {
        return myTextView;
    }

    public ViewWidget getViewWidget() {
        return myViewWidget;
    }

    /** There are no text caches in this stand-in. */
    public void clearTextCaches() {
    }

    public void closeWindow() {
        if (myWindow != null) {
            myWindow.finish();
        }
    }

    /** Makes book (at bookmark) the current one and then runs postAction on the calling thread. */
    public void openBook(Book book, Bookmark bookmark, Runnable postAction, Notifier notifier) {
        myBook = book;
        myBookmark = bookmark;
        if (postAction != null) {
            postAction.run();
        }
    }

    public Book getCurrentBook() {
        return myBook;
    }

    public Bookmark getCurrentBookmark() {
        return myBookmark;
    }

    public static final class Options {
        private final TextStyleCollection myCollection = new TextStyleCollection();

        public TextStyleCollection getTextStyleCollection() {
            return myCollection;
        }
    }

    public static final class TextStyleCollection {
        private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

        public ZLTextBaseStyle getBaseStyle() {
            return myBaseStyle;
        }
    }

    public static final class FBView {
        private final WordCursor myStartCursor = new WordCursor();

        public WordCursor getStartCursor() {
            return myStartCursor;
        }

        /** Number of the current page; always 0, as no text is laid out. */
        public int pagePosition1() {
            return 0;
        }
    }

    public static final class WordCursor {
        /** The paragraph under the cursor; null, as no text is laid out. */
        public Object getParagraphCursor() {
            return null;
        }
    }

    public final class ViewWidget {
        public void repaint() {
            if (myWindow != null && myWindow.getWindow() != null) {
                View decor = myWindow.getWindow().getDecorView();
                decor.postInvalidate();
            }
        }
    }
}
