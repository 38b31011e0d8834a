package com.ixneren.microbookroom.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 功能：  书签
 * LitePal row of one bookmark. markId is the id the bookmark had in the old BookMarkInfo table;
 * deleteBookmarkInfo removes rows by it.
 */
public class BookMarkInfoNew extends DataSupport implements Serializable {
    private int id;
    private int markId;
    private String bookId;
    private String markName;//书签名称
    private int pageNum;//页码

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
