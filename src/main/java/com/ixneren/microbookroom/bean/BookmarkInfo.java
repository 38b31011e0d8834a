package com.ixneren.microbookroom.bean;

/**
 * Old model of one bookmark, read from the BookMarkInfo table (columns ID, MarkName, PageNum,
 * BookId) by DataBaseAdapter. markId is the row ID.
 */
public class BookmarkInfo {
    private int markId;
    private String markName;//书签名称
    private int pageNum;//页码
    private String bookId;

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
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

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
