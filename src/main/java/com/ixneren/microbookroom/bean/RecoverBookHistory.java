package com.ixneren.microbookroom.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A server shelf entry that is not on the local shelf, offered for recovery. Books carry bookType;
 * audio books carry episodeShId instead. selected is the list's check state and is never stored.
 */
public class RecoverBookHistory implements Serializable {
    private Long bookId;
    private String bookType;//书籍类型
    private String shId;
    private String name;//书名
    private String coverImgUrl;//封面
    private ArrayList<String> episodeShId;//听书章节shId
    private boolean selected;//是否选中

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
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

    public ArrayList<String> getEpisodeShId() {
        return episodeShId;
    }

    public void setEpisodeShId(ArrayList<String> episodeShId) {
        this.episodeShId = episodeShId;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
