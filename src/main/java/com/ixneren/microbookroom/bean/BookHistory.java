package com.ixneren.microbookroom.bean;

import org.litepal.crud.DataSupport;

/**
 * LitePal row of the local shelf history, kept in step with the server shelves. bookType is set for
 * e-books and left null for audio (which carries chapterId instead). postFlag / deleteFlag are "0"
 * until the server confirms the add / delete, then "1". sequenceNo is the device IMEI.
 */
public class BookHistory extends DataSupport {
    private int id;
    private String bookId;
    private String bookType;//书籍类型，听书为空
    private String shId;
    private String chapterId;//听书章节id
    private String sequenceNo;//设备号
    private String postFlag;//上传标识 0未上传 1已上传
    private String deleteFlag;//删除标识 0未删除 1已删除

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

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getShId() {
        return shId;
    }

    public void setShId(String shId) {
        this.shId = shId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getPostFlag() {
        return postFlag;
    }

    public void setPostFlag(String postFlag) {
        this.postFlag = postFlag;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
