/*
 * Extends the download bean with shelf and reading data for one book: catalog, type, author,
 * intro, read counts, chapter list, cover bitmap and source. Identity is the inherited book id,
 * which both equals and hashCode use. getBookDecPath derives a per-book path in the decrypt
 * directory. When that file is missing or empty, it decrypts the inherited book path into that
 * file before returning it.
 */
package com.ixneren.microbookroom.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixneren.encryption;
import com.ixneren.microbookroom.utils.BookUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class BookInfo extends DownloadInfo implements Serializable {

	/**
	 * Fixed value so that serialized copies stay compatible while the class changes in compatible
	 * ways.
	 */
	private static final long serialVersionUID = 8300063203256887177L;
	private int id;
	private int catalogId;
	private long recentNo;
	private int bookType;
	private long downloadSize;
	private Bitmap thumb;
	private String author;
	private String intro;
	private int readNum;
	private int readNumPer;

	// 表明是否已经下载了书籍信息
	private boolean mIsBookInfoExist;
	// 章节列表
	private List<Chapter> chapters;

	/**
	 * Starts false; since the field is private, only its setter changes it.
	 */
	private boolean isShowDownloadMng = false;

	/**
	 * Cached result of getBookDecPath, empty until that method first runs.
	 */
	private String bookDecPath;

	private String curChapterId;

	private String bookKind;

	private String bookFrom;

	private String bookDownloadURL;

	/**
	 * Equality compares only book ids, and it throws if the other object's book id is null.
	 * Hashing uses the book id too, so equal objects share a hash.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof BookInfo) {
			BookInfo bi = (BookInfo) o;
			return bi.getBookId().equals(getBookId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		String bookId = getBookId();
		return bookId == null ? 0 : bookId.hashCode();
	}

	public String getBookDownloadURL() {
		return bookDownloadURL;
	}

	public void setBookDownloadURL(String bookDownloadURL) {
		this.bookDownloadURL = bookDownloadURL;
	}

	public String getBookFrom() {
		return bookFrom;
	}

	public void setBookFrom(String bookFrom) {
		this.bookFrom = bookFrom;
	}

	public String getBookKind() {
		return bookKind;
	}

	public void setBookKind(String bookKind) {
		this.bookKind = bookKind;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getRecentNo() {
		return recentNo;
	}

	public void setRecentNo(long recentNo) {
		this.recentNo = recentNo;
	}

	public List<Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public int getReadNumPer() {
		return readNumPer;
	}

	public void setReadNumPer(int readNumPer) {
		this.readNumPer = readNumPer;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public boolean isBookInfoExist() {
		return mIsBookInfoExist;
	}

	public void setBookInfoExist(boolean mIsBookInfoExist) {
		this.mIsBookInfoExist = mIsBookInfoExist;
	}

	/**
	 * The overrides keep the size in this class's own field, so callers through either type see
	 * the same value.
	 */
	@Override
	public long getDownloadSize() {
		return downloadSize;
	}

	@Override
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public boolean isShowDownloadMng() {
		return isShowDownloadMng;
	}

	public void setShowDownloadMng(boolean isShowDownloadMng) {
		this.isShowDownloadMng = isShowDownloadMng;
	}

	/**
	 * The path is built once and cached, but the existence check runs on every call. Decryption is
	 * synchronous on the caller's thread. The extension is the book path's, or the book kind's when
	 * the path has no dot. For example, dec dir "/d", book id "42" and path "x/b.epub" give
	 * "/d/42.epub".
	 */
	public String getBookDecPath(Context mContext) {

		// A null or an empty value both trigger building the path.
		if (TextUtils.isEmpty(bookDecPath)) {

			String bookPath = getBookPath();
			// With no dot in the book path, the book kind supplies the extension: path "x/b" with
			// kind "pdf" gives "/d/42.pdf".
			bookDecPath = BookUtils.getDecDir(mContext)
					+ File.separator
					+ getBookId()
					+ (bookPath.lastIndexOf(".") == -1 ? "." + getBookKind() : bookPath.substring(bookPath.lastIndexOf(".")));
		}

		// A deleted or empty decrypted copy is rebuilt on the next call.
		File decFile = new File(bookDecPath);
		if (!decFile.exists() || decFile.length() == 0) {
			// The lower-cased check sends ".txt" and ".TXT" alike to decode_java; every other
			// extension goes to dec.
			if (getBookPath().toLowerCase().endsWith(".txt")) {
				encryption.decode_java(getBookPath(),
						bookDecPath);
			} else {
				encryption.dec(getBookPath(),
						bookDecPath);
			}

		}
		// The path is returned without checking the file again after decryption.
		return bookDecPath;
	}

	public String getCurChapterId() {
		return curChapterId;
	}

	public void setCurChapterId(String curChapterId) {
		this.curChapterId = curChapterId;
	}

	/**
	 * Prints every own field plus the inherited download fields, including the session id and
	 * cookie info, so the string carries those values wherever it is written.
	 */
	@Override
	public String toString() {
		return "BookInfo{" +
				"id=" + id +
				", catalogId=" + catalogId +
				", recentNo=" + recentNo +
				", bookType=" + bookType +
				", downloadSize=" + downloadSize +
				", thumb=" + thumb +
				", author='" + author + '\'' +
				", intro='" + intro + '\'' +
				", readNum=" + readNum +
				", readNumPer=" + readNumPer +
				", mIsBookInfoExist=" + mIsBookInfoExist +
				", chapters=" + chapters +
				", isShowDownloadMng=" + isShowDownloadMng +
				", bookDecPath='" + bookDecPath + '\'' +
				", curChapterId='" + curChapterId + '\'' +
				", bookKind='" + bookKind + '\'' +
				", from='" + bookFrom + '\'' +
				", bookDownloadURL='" + bookDownloadURL + '\'' +
				", bookId='" + getBookId() + '\'' +
				", bookName='" + getBookName() + '\'' +
				", mTag='" + getTag() + '\'' +
				", requestServerPath='" + getRequestServerPath() + '\'' +
				", fileSize='" + getFileSize() + '\'' +
				", downloadSize='" + getDownloadSize() + '\'' +
				", sessionId='" + getSessionId() + '\'' +
				", mIsFileExist='" + isFileExist() + '\'' +
				", mHandler='" + getHandler() + '\'' +
				", isTry='" + isTry() + '\'' +
				", mDownloadUrl='" + getDownloadUrl() + '\'' +
				", mBookInfoUrl='" + getBookInfoUrl() + '\'' +
				", mBookPath='" + getBookPath() + '\'' +
				", mBookCoverUrl='" + getBookCoverUrl() + '\'' +
				", mCookieInfo='" + getCookieInfo() + '\'' +
				'}';
	}
}
