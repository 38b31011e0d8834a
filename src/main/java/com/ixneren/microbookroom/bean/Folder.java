package com.ixneren.microbookroom.bean;

import org.litepal.crud.DataSupport;

/**
 * 功能：  书架文件夹
 * LitePal row of one shelf folder. id is the row id that BookInfoNew.folderId points to (0 means
 * "not in a folder"); bookType tells e-book and audio folders apart, as BookInfoNew.bookType does.
 */
public class Folder extends DataSupport {
    private int id;
    private String folderName;//文件夹名称
    private int bookType;//书籍类型

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    @Override
    public String toString() {
        return "Folder{" +
                "id=" + id +
                ", folderName='" + folderName + '\'' +
                ", bookType=" + bookType +
                '}';
    }
}
