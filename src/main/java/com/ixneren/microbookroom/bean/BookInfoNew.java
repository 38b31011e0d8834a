/*
 * Stores one book on the device as a LitePal row (through DataSupport) and as a Serializable
 * object, with its file paths, reading position, download and account fields. Most members are
 * plain accessors. The two with logic are equals/hashCode, which take a BookId plus taskFlag pair
 * as the identity, and getBookDecPath(Context), which names a decrypted copy under
 * BookUtils.getDecDir and writes it on demand. The decrypted path is cached in bookDecPath, so the
 * first call fixes the name and later calls only recheck the file on disk. isSelected is the one
 * field kept out of the database.
 */
package com.ixneren.microbookroom.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ixneren.encryption;
import com.ixneren.microbookroom.utils.BookUtils;

import java.io.File;
import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class BookInfoNew extends DataSupport implements Serializable {
    private int id;
    private int readNum;
    private String BookName;
    private String BookPath;
    private String Author;
    private String CurChapterId;
    private String CurChapterName;
    private String BookId;
    private long FileSize;
    private int bookType;
    private String BookCoverPath;//书本封面路径
    private int readNumPer;
    private int BookState;
    private long RecentNo;
    private String bookKind;//书本类别
    private String bookDownloadUrl;//书本下载url
    /**
     * Separate from bookDownloadUrl; each has its own accessors, and nothing here copies one into
     * the other.
     */
    private String DownloadUrl;
    /**
     * Filled lazily by getBookDecPath(Context) and then reused; a value set through setBookDecPath
     * or loaded from the row is taken as is, and no new name is built.
     */
    private String bookDecPath;//解密后的书本地址
    private boolean isTry;
    private int bookFrom;//书本来源
    private String bookShId;
    private String account;
    private String appId;//平台id
    private String cmptCode;//客户代码
    /**
     * LitePal skips this column, so selection lives only in memory and is false on a row freshly
     * loaded from the database.
     */
    @Column(ignore = true)
    private boolean isSelected;//是否选中，不入库
    private int folderId;//文件夹id
    /**
     * Part of the record's identity: equals and hashCode use it together with BookId, so two rows
     * with the same BookId but different taskFlag values are not matched by the BookId rule.
     */
    private String taskFlag;//下载任务
    private String downDate;//下载时间

    public String getCurChapterName() {
        return CurChapterName;
    }

    public void setCurChapterName(String curChapterName) {
        CurChapterName = curChapterName;
    }

    public String getCurChapterShId() {
        return CurChapterShId;
    }

    public void setCurChapterShId(String curChapterShId) {
        CurChapterShId = curChapterShId;
    }

    private String CurChapterShId;//当前阅读章节shId

    public String getBookDecPath() {
        return bookDecPath;
    }

    public void setBookDecPath(String bookDecPath) {
        this.bookDecPath = bookDecPath;
    }

    public String getDownDate() {
        return downDate;
    }

    public void setDownDate(String downDate) {
        this.downDate = downDate;
    }

    public String getTaskFlag() {
        return taskFlag;
    }

    public void setTaskFlag(String taskFlag) {
        this.taskFlag = taskFlag;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCmptCode() {
        return cmptCode;
    }

    public void setCmptCode(String cmptCode) {
        this.cmptCode = cmptCode;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getBookPath() {
        return BookPath;
    }

    public void setBookPath(String bookPath) {
        BookPath = bookPath;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getCurChapterId() {
        return CurChapterId;
    }

    public void setCurChapterId(String curChapterId) {
        CurChapterId = curChapterId;
    }

    public String getBookId() {
        return BookId;
    }

    public void setBookId(String bookId) {
        BookId = bookId;
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getBookCoverPath() {
        return BookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        BookCoverPath = bookCoverPath;
    }

    public int getReadNumPer() {
        return readNumPer;
    }

    public void setReadNumPer(int readNumPer) {
        this.readNumPer = readNumPer;
    }

    public int getBookState() {
        return BookState;
    }

    public void setBookState(int bookState) {
        BookState = bookState;
    }

    public long getRecentNo() {
        return RecentNo;
    }

    public void setRecentNo(long recentNo) {
        RecentNo = recentNo;
    }

    public String getBookKind() {
        return bookKind;
    }

    public void setBookKind(String bookKind) {
        this.bookKind = bookKind;
    }

    public String getBookDownloadUrl() {
        return bookDownloadUrl;
    }

    public void setBookDownloadUrl(String bookDownloadUrl) {
        this.bookDownloadUrl = bookDownloadUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isTry() {
        return isTry;
    }

    public void setTry(boolean aTry) {
        isTry = aTry;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getBookShId() {
        return bookShId;
    }

    public void setBookShId(String bookShId) {
        this.bookShId = bookShId;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /**
     * Two records match when both BookId and taskFlag are equal (two null taskFlags are equal).
     * Otherwise the result comes from DataSupport's equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BookInfoNew) {
            BookInfoNew bookInfoNew = (BookInfoNew) o;
            // Only the other object's BookId is null-checked; when it is null, or either key
            // differs, the decision passes to DataSupport's equals below.
            if (bookInfoNew.getBookId() != null && bookInfoNew.getBookId().equals(this.getBookId()) && TextUtils.equals(bookInfoNew.getTaskFlag(), this.getTaskFlag())) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Mixes the same two keys that equals compares, so records matched by the BookId rule hash
        // alike. For example, BookId null and taskFlag null give 0 * 31 + 0 = 0, because a null
        // key adds 0 instead of throwing.
        return (BookId == null ? 0 : BookId.hashCode()) * 31 + (taskFlag == null ? 0 : taskFlag.hashCode());
    }

    public String getBookDecPath(Context context) {
        // The name is built only once; a later change to BookPath, BookId or bookKind does not
        // rename a path that is already cached.
        if (TextUtils.isEmpty(bookDecPath)) {
            String bookPath = this.getBookPath();
            // With no usable extension in BookPath, the suffix comes from bookKind: BookId "b12",
            // BookPath null and bookKind "pdf" give <decDir>/b12.pdf, and a null bookKind would
            // give b12.null.
            if (TextUtils.isEmpty(bookPath) || bookPath.lastIndexOf(".") == -1) {
                bookDecPath = BookUtils.getDecDir(context) + File.separator + this.getBookId() + "." + this.getBookKind();
            } else {
                // Otherwise the extension, dot included, is taken from the last "." in BookPath:
                // BookId "b12" with "/sd/books/a.epub" gives <decDir>/b12.epub.
                bookDecPath = BookUtils.getDecDir(context) + File.separator + this.getBookId() + bookPath.substring(bookPath.lastIndexOf("."));
            }
        }
        // Decryption runs when the file is missing and also when it is zero bytes. A leftover
        // empty file is overwritten rather than returned. With no BookPath there is no source to
        // decrypt, so the path is returned as it is.
        if (getBookPath() == null) {
            return bookDecPath;
        }
        File file = new File(bookDecPath);
        if (!file.exists()) {
            // The extension test ignores case, so "A.TXT" also goes through decode_java; every
            // other type goes through dec.
            if (getBookPath().toLowerCase().endsWith(".txt")) {
                encryption.decode_java(getBookPath(), bookDecPath);
            } else {
                encryption.dec(getBookPath(), bookDecPath);
            }
        } else if (file.length() == 0) {
            if (getBookPath().toLowerCase().endsWith(".txt")) {
                encryption.decode_java(getBookPath(), bookDecPath);
            } else {
                encryption.dec(getBookPath(), bookDecPath);
            }
        }
        // No check follows the decode call, so the returned path does not by itself show that a
        // readable file exists.
        return bookDecPath;
    }

    @Override
    public String toString() {
        // Covers most fields but leaves out account, appId, cmptCode and CurChapterShId.
        return "BookInfoNew{" +
                "id=" + id +
                ", readNum=" + readNum +
                ", BookName='" + BookName + '\'' +
                ", BookPath='" + BookPath + '\'' +
                ", Author='" + Author + '\'' +
                ", CurChapterId='" + CurChapterId + '\'' +
                ", CurChapterName='" + CurChapterName + '\'' +
                ", BookId='" + BookId + '\'' +
                ", FileSize=" + FileSize +
                ", bookType=" + bookType +
                ", BookCoverPath='" + BookCoverPath + '\'' +
                ", readNumPer=" + readNumPer +
                ", BookState=" + BookState +
                ", RecentNo=" + RecentNo +
                ", bookKind='" + bookKind + '\'' +
                ", bookDownloadUrl='" + bookDownloadUrl + '\'' +
                ", DownloadUrl='" + DownloadUrl + '\'' +
                ", bookDecPath='" + bookDecPath + '\'' +
                ", isTry=" + isTry +
                ", bookFrom=" + bookFrom +
                ", bookShId='" + bookShId + '\'' +
                ", isSelected=" + isSelected +
                ", folderId=" + folderId +
                ", taskFlag=" + taskFlag +
                ", downDate=" + downDate +
                '}';
    }

}
