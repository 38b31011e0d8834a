package com.ixneren.shelves.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One server bookshelf entry. Uploads send bookId, shId and bookType; the shelf lists add name and
 * cover, and audio entries carry the shIds of their episodes in episodeShId.
 */
public class BookShelfBean implements Serializable {
    private Long bookId;
    private String shId;
    private String name;//书名
    private String coverImgUrl;//封面
    private String bookType;//书籍类型
    private ArrayList<String> episodeShId;//听书章节shId

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public String getShId() {
        return shId;
    }

    public void setShId(String shId) {
        this.shId = shId;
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

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public ArrayList<String> getEpisodeShId() {
        return episodeShId;
    }

    public void setEpisodeShId(ArrayList<String> episodeShId) {
        this.episodeShId = episodeShId;
    }
}
