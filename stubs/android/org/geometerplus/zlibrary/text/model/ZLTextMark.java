/* Stand-in for FBReader's ZLTextMark (org.geometerplus.zlibrary.text.model), written from this app's calls:
 * new ZLTextMark(paragraphIndex, offset, length) and the int fields ParagraphIndex, Offset, Length
 * (DBUtils, DataBaseAdapter, DataMigration). A position in a book's text; Serializable because the catalog
 * beans that hold it travel in Intents. */
package org.geometerplus.zlibrary.text.model;

import java.io.Serializable;

public class ZLTextMark implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int ParagraphIndex;
    public final int Offset;
    public final int Length;

    public ZLTextMark(int paragraphIndex, int offset, int length) {
        ParagraphIndex = paragraphIndex;
        Offset = offset;
        Length = length;
    }

    @Override
    public String toString() {
        return ParagraphIndex + " " + Offset + " " + Length;
    }
}
