/* Stand-in for MuPDF's OutlineItem (com.ixneren.microbookroom.mupdf), written from this app's use
 * (BookCatalogsFragment): public fields level, title, page of one outline (table of contents) entry. */
package com.ixneren.microbookroom.mupdf;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
