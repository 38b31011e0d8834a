/*
 * Holds one string per book format: PDF, TXT and EPUB.
 */
package com.ixneren.onlinebookstore.bean;

public class BookURLResourceBean {
    /**
     * The fields are public, so callers can read or set them without the accessors below; each
     * stays null until set.
     */
    public String PDF;
    public String TXT;
    public String EPUB;

    public String getPDF() {
        return PDF;
    }

    public void setPDF(String PDF) {
        this.PDF = PDF;
    }

    public String getTXT() {
        return TXT;
    }

    public void setTXT(String TXT) {
        this.TXT = TXT;
    }

    public String getEPUB() {
        return EPUB;
    }

    public void setEPUB(String EPUB) {
        this.EPUB = EPUB;
    }
}
