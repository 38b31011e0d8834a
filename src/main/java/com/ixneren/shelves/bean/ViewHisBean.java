/*
 * A viewing or listening history record, saved through LitePal's DataSupport and made Serializable
 * so it can be passed whole. The history adapter reads its name, cover path, resource type,
 * progress percent and episode name to draw a row. The other fields are stored and read only
 * through accessors.
 */
package com.ixneren.shelves.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class ViewHisBean extends DataSupport implements Serializable {

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    private long id;
    private String bookId;
    /**
     * The adapter treats exactly "BOOK" as a book and any other value as audio. A null value makes
     * the adapter's equals call throw.
     */
    private String resourceType;
    private int localFlag;
    private String bookDecPath;
    private String BookName;
    private String BookCoverPath;
    private String date;
    /**
     * The adapter reads this as a percent, and any value of 0 or less displays as unread.
     */
    private int readNumPer;
    private String bookShId;
    private String episodeName;

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * This is a boxed Boolean that starts as false. setSelected accepts null, and getSelected then
     * returns null.
     */
    private Boolean selected =false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    public int getReadNumPer() {
        return readNumPer;
    }

    public void setReadNumPer(int readNumPer) {
        this.readNumPer = readNumPer;
    }


    /**
     * hashCode and equals both pass to the DataSupport versions, so two records with the same
     * field values are not compared by those fields here.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The output lists id, bookId, date, localFlag, the paths, the name, readNumPer and bookShId.
     * It leaves out resourceType, episodeName and selected.
     */
    @Override
    public String toString() {
        return "ViewHisBean{" +
                "id=" + id +
                ", bookId='" + bookId + '\'' +
                ", date='" + date + '\'' +
                ", localFlag=" + localFlag +
                ", bookDecPath='" + bookDecPath + '\'' +
                ", BookName='" + BookName + '\'' +
                ", BookCoverPath='" + BookCoverPath + '\'' +
                ", readNumPer=" + readNumPer +
                ", bookShId='" + bookShId + '\'' +
                '}';
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getLocalFlag() {
        return localFlag;
    }

    public void setLocalFlag(int localFlag) {
        this.localFlag = localFlag;
    }

    public String getBookDecPath() {
        return bookDecPath;
    }

    public void setBookDecPath(String bookDecPath) {
        this.bookDecPath = bookDecPath;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getBookCoverPath() {
        return BookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        BookCoverPath = bookCoverPath;
    }

    public String getBookShId() {
        return bookShId;
    }

    public void setBookShId(String bookShId) {
        this.bookShId = bookShId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
