/* Stand-in for FBReader's Bookmark (org.geometerplus.fbreader.book), written from this app's calls
 * (BookMarksFragment): getText(), markAsAccessed(), getBookId() (passed to BookCollectionShadow.getBookById).
 * Serializable so it can travel in the Intent that FBReader.openBookActivity builds. */
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Bookmark implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long myBookId;
    private final String myText;

    public Bookmark(long bookId, String text) {
        myBookId = bookId;
        myText = text;
    }

    public long getBookId() {
        return myBookId;
    }

    public String getText() {
        return myText;
    }

    /** Nothing reads when the mark was last opened, so nothing is recorded. */
    public void markAsAccessed() {
    }
}
