package com.ixneren.shelves.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One server record of the collection list or the viewing history. id is the record id (used to
 * delete it); resourceId is the book or audio id and resourceType is "BOOK" or "AUDIO". Book
 * progress is info (a percentage as text) or index / totalPage; audio progress is the first entry
 * of accountAudioPlayProgressVoList. selected is the list's check state and is not sent.
 */
public class ViewBookBean implements Serializable {
    private long id;
    private long resourceId;
    private String resourceType;
    private String name;
    private String coverImgUrl;
    private String shId;
    private String info;//阅读进度百分比
    private int index;//当前页下标
    private int totalPage;//总页数
    private String lastTime;//最后阅读时间 yyyy-MM-dd HH:mm:ss
    private List<AudioPlayProgressBean> accountAudioPlayProgressVoList;//听书进度
    private boolean selected;//是否选中

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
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

    public String getShId() {
        return shId;
    }

    public void setShId(String shId) {
        this.shId = shId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public List<AudioPlayProgressBean> getAccountAudioPlayProgressVoList() {
        return accountAudioPlayProgressVoList;
    }

    public void setAccountAudioPlayProgressVoList(List<AudioPlayProgressBean> accountAudioPlayProgressVoList) {
        this.accountAudioPlayProgressVoList = accountAudioPlayProgressVoList;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
