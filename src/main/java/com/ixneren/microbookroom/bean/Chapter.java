/*
 * Describes one downloadable chapter. It reuses DownloadInfo's transfer state (URLs, sizes,
 * handler, status) and adds a chapter id, name, play count and selection flags. Identity is
 * chapterId alone, and getChapterDecPath builds and fills a decrypted copy from the inherited book
 * path.
 */
package com.ixneren.microbookroom.bean;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixneren.encryption;
import com.ixneren.microbookroom.utils.BookUtils;

import java.io.File;
import java.io.Serializable;

public class Chapter extends DownloadInfo implements Serializable {
    /**
     * Fixed so that Java serialization of Chapter stays readable; changing it makes previously
     * serialized chapters fail to deserialize.
     */
    private static final long serialVersionUID = 4532651150699488990L;
    private int id;
    private String chapterId;

    /**
     * Starts as an empty string, so a chapter whose name was never set returns "" rather than
     * null.
     */
    private String chapterName = "";//章节名称
    private String chapterDecPath;//解密后的书本地址
    private long playnum;

    private boolean mIsChapterInfoExist;//章节信息是否已存在

    private boolean isChecked;//章节是否选中

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public boolean isChapterInfoExist() {
        return mIsChapterInfoExist;
    }

    public void setChapterInfoExist(boolean isChapterInfoExist) {
        this.mIsChapterInfoExist = isChapterInfoExist;
    }

    /**
     * The name is chapterId plus the extension after the last "." of the book path. For example,
     * chapterId "c7" with path ".../x.mp3" gives <decDir>/c7.mp3. The book path must contain a
     * ".", or substring(-1) throws. An existing non-empty file is reused as is.
     */
    public String getChapterDecPath(Context context) {
        if (TextUtils.isEmpty(chapterDecPath)) {
            String bookPath = this.getBookPath();
            chapterDecPath = BookUtils.getDecDir(context) + File.separator + this.chapterId + bookPath.substring(bookPath.lastIndexOf("."));
        }
        File file = new File(chapterDecPath);
        if (!file.exists() || file.length() == 0) {
            // Uses dec whatever the extension, unlike BookInfoNew, which picks decode_java for
            // .txt files.
            encryption.dec(getBookPath(), chapterDecPath);
        }
        return chapterDecPath;
    }

    public long getPlaynum() {
        return playnum;
    }

    public void setPlaynum(long playnum) {
        this.playnum = playnum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    @JSONField(name = "audioFileEnAddrCode")
    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Chapter) {
            Chapter chapter = (Chapter) o;
            // Requires a non-null chapterId on this object; the inherited DownloadInfo fields,
            // bookId included, play no part in the match.
            return chapterId.equals(chapter.getChapterId());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Prints only Chapter's own fields; none of the inherited DownloadInfo state appears.
        return "Chapter{" +
                "id=" + id +
                ", chapterId='" + chapterId + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterDecPath='" + chapterDecPath + '\'' +
                ", playnum=" + playnum +
                ", mIsChapterInfoExist=" + mIsChapterInfoExist +
                ", isChecked=" + isChecked +
                "}";
    }
}
