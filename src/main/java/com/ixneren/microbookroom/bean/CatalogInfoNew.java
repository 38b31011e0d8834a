package com.ixneren.microbookroom.bean;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 功能：  目录
 * LitePal row of one table-of-contents entry. The position is stored as the three int columns
 * paragraphIndex, offset and length; catalogMark is their ZLTextMark form and is not stored.
 * Serializable (ZLTextMark too), because the catalog screen returns the chosen entry as an Intent
 * extra.
 */
public class CatalogInfoNew extends DataSupport implements Serializable {
    private int id;
    private String bookId;//书籍id
    private String catalogName;//目录名称
    private int level;//目录级别
    private int paragraphIndex;//段落index
    private int offset;//offset偏移
    private int length;//长度
    /**
     * Not a column. When it is missing (a row read back from the table) getCatalogMark rebuilds it
     * from the three stored ints.
     */
    @Column(ignore = true)
    private ZLTextMark catalogMark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public ZLTextMark getCatalogMark() {
        if (catalogMark == null) {
            catalogMark = new ZLTextMark(paragraphIndex, offset, length);
        }
        return catalogMark;
    }

    public void setCatalogMark(ZLTextMark catalogMark) {
        this.catalogMark = catalogMark;
    }
}
