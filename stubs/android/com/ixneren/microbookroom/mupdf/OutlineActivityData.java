/* Stand-in for MuPDF's OutlineActivityData (com.ixneren.microbookroom.mupdf), written from this app's use
 * (BookCatalogsFragment): OutlineActivityData.get().items, the outline of the PDF the viewer has open.
 * The stand-in viewer reads no outline, so items stays null (the catalog list shows nothing). */
package com.ixneren.microbookroom.mupdf;

public class OutlineActivityData {
    public OutlineItem[] items;

    private static OutlineActivityData singleton;

    public static synchronized void set(OutlineActivityData data) {
        singleton = data;
    }

    public static synchronized OutlineActivityData get() {
        if (singleton == null) {
            singleton = new OutlineActivityData();
        }
        return singleton;
    }
}
