/* Stand-in for FBReader's Book (org.geometerplus.fbreader.book), written from this app's uses: a Serializable
 * value put in Bundles and Intents (BookCatalogsFragment, BookMarksFragment, FBReaderIntents), returned by
 * BookCollectionShadow.getBookById. Nothing is parsed: a Book holds its id, file path and title. */
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Book implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long myId;
    private final String myPath;
    private final String myTitle;

    public Book(long id, String path, String title) {
        myId = id;
        myPath = path;
        myTitle = title;
    }

    public long getId() {
        return myId;
    }

    public String getPath() {
        return myPath;
    }

    public String getTitle() {
        return myTitle;
    }

    @Override
    public String toString() {
        return "Book[" + myId + ", " + myTitle + ", " + myPath + "]";
    }
}
