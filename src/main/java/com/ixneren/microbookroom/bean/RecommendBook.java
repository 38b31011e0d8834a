package com.ixneren.microbookroom.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 功能：  推荐书籍
 * One pushed book notice, parsed from the server list with fastjson and, once opened, stored by
 * LitePal as its read record (looked up by detailUrl, or by detailUrl and pushTime).
 */
public class RecommendBook extends DataSupport implements Serializable {
    private int id;
    private String shid;
    private Long bookId;
    private String author;//作者
    private String publisher;//出版社
    private String name;//书名
    private String coverImgUrl;//封面
    private String detailUrl;//详情地址
    private String pushTime;//推送时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShid() {
        return shid;
    }

    public void setShid(String shid) {
        this.shid = shid;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }
}
