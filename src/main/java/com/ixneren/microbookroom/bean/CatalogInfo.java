package com.ixneren.microbookroom.bean;

import org.geometerplus.zlibrary.text.model.ZLTextMark;

/**
 * Old model of one table-of-contents entry, read from the CatalogInfo table (columns id, bookId,
 * catalogName, level, ParagraphIndex, Offset, Length) by DataBaseAdapter. The three position
 * columns travel together as catalogMark.
 */
public class CatalogInfo {
    private int catalogId;
    private String bookId;//书籍id
    private String catalogName;//目录名称
    private int level;//目录级别
    private ZLTextMark catalogMark;//目录位置

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ZLTextMark getCatalogMark() {
        return catalogMark;
    }

    public void setCatalogMark(ZLTextMark catalogMark) {
        this.catalogMark = catalogMark;
    }
}
