/*
 * Stores one chapter as a LitePal row (through DataSupport), with its file path, download
 * progress, play count, selection and account fields. Apart from the accessors,
 * getChapterDecPath(Context) names a decrypted copy under BookUtils.getDecDir from ChapterId and
 * the extension of ChapterPath. It caches that name in chapterDecPath and writes the copy with
 * encryption.dec when it is missing or empty. equals matches on ChapterId alone.
 */
package com.ixneren.microbookroom.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ixneren.encryption;
import com.ixneren.microbookroom.utils.BookUtils;

import java.io.File;
import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 书本章节信息表
 */
public class ChapterInfoNew extends DataSupport implements Serializable {
    private int id;
    private String ChapterName;
    private String ChapterId;
    private int ChapterState;//章节下载状态
    private String BookId;
    private long FileSize;
    private long PlayNum;
    private String ChapterPath;
    /**
     * A plain stored string; Chapter's JSON key mapping does not apply to this class.
     */
    private String DownloadUrl;
    private long DownloadSize; //下载进度
    private boolean isChecked;//章节是否选中
    private boolean isDownload;//章节是否已经下载
    private String appId;//平台id
    private String account;//账号
    private String cmptCode;//客户代码
    /**
     * Empty until the first getChapterDecPath(Context) call; a value set there or restored from
     * the row is reused without being rebuilt.
     */
    private String chapterDecPath;//解密后的书本地址
    private String audioShId;
    private String audioEpisodeShId;//sh分集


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

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }

    public String getChapterId() {
        return ChapterId;
    }

    public void setChapterId(String chapterId) {
        ChapterId = chapterId;
    }

    public int getChapterState() {
        return ChapterState;
    }

    public void setChapterState(int chapterState) {
        ChapterState = chapterState;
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

    public long getPlayNum() {
        return PlayNum;
    }

    public void setPlayNum(long playNum) {
        PlayNum = playNum;
    }

    public String getChapterPath() {
        return ChapterPath;
    }

    public void setChapterPath(String chapterPath) {
        ChapterPath = chapterPath;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public long getDownloadSize() {
        return DownloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        DownloadSize = downloadSize;
    }

    public String getAudioShId() {
        return audioShId;
    }

    public void setAudioShId(String audioShId) {
        this.audioShId = audioShId;
    }

    public String getAudioEpisodeShId() {
        return audioEpisodeShId;
    }

    public void setAudioEpisodeShId(String audioEpisodeShId) {
        this.audioEpisodeShId = audioEpisodeShId;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public String getChapterDecPath(Context context) {
        if (TextUtils.isEmpty(chapterDecPath)) {
            // ChapterPath must be non-null and contain ".", or this throws. For example, ChapterId
            // "7" with ChapterPath "/sd/d/ch.mp3" gives <decDir>/7.mp3; the name is then fixed and
            // ignores later path changes.
            chapterDecPath = BookUtils.getDecDir(context) + File.separator + this.getChapterId() + this.getChapterPath().substring(this.getChapterPath().lastIndexOf("."));
        }
        File file = new File(chapterDecPath);
        // A missing file and a zero-byte file lead to the same dec call, so a leftover empty file
        // is overwritten; a non-empty file is returned untouched even if ChapterPath now points
        // elsewhere.
        if (!file.exists()) {
            encryption.dec(getChapterPath(), chapterDecPath);
        } else if (file.length() == 0) {
            encryption.dec(getChapterPath(), chapterDecPath);
        }
        // The path is returned without checking what dec produced.
        return chapterDecPath;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof ChapterInfoNew) {
            ChapterInfoNew chapterInfoNew = (ChapterInfoNew) o;
            // Throws if this object's ChapterId is null; a null ChapterId on the argument just
            // yields false. BookId is not compared, so chapters of different books that share a
            // ChapterId are equal here.
            return this.ChapterId.equals(chapterInfoNew.getChapterId());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Leaves out appId, account and cmptCode.
        return "ChapterInfoNew{" +
                "id=" + id +
                ", ChapterName='" + ChapterName + '\'' +
                ", ChapterId='" + ChapterId + '\'' +
                ", ChapterState=" + ChapterState +
                ", BookId='" + BookId + '\'' +
                ", FileSize=" + FileSize +
                ", PlayNum=" + PlayNum +
                ", ChapterPath='" + ChapterPath + '\'' +
                ", DownloadUrl='" + DownloadUrl + '\'' +
                ", DownloadSize=" + DownloadSize +
                ", isChecked=" + isChecked +
                ", isDownload=" + isDownload +
                ", chapterDecPath='" + chapterDecPath + '\'' +
                ", audioShId='" + audioShId + '\'' +
                ", audioEpisodeShId='" + audioEpisodeShId + '\'' +
                '}';
    }
}
