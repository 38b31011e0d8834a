/*
 * Carries the state of one file transfer: server path and login session, sizes, status and the
 * xUtils HttpHandler that runs it, plus the book's name, id, URLs and save path. It is
 * Serializable, but the handler is transient, so only the plain fields survive serialization.
 * Chapter extends it and writes mDownloadUrl directly, which is why that field is protected.
 */
package com.ixneren.microbookroom.bean;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.Serializable;

public class DownloadInfo implements Serializable {
    /**
     * Fixed so that serialized instances stay compatible; changing it breaks reading them back.
     */
    private static final long serialVersionUID = -5154838084573993282L;

    private String requestServerPath;//application服务器路径
    private long fileSize;//下载文件总大小
    private long downloadSize;//下载文件已下载大小
    private String sessionId;//服务器登录session
    private String mCookieInfo;//服务器登录cookie
    private String mTag;//登录服务器标志
    private boolean isTry;//是否是试读
    // 文件是否已经存在
    private boolean mIsFileExist;
    // 文件对应的handler
    private transient HttpHandler<File> mHandler;
    // 文件下载状态 初始为等待状态
    private HttpHandler.State mState = HttpHandler.State.WAITING;
    //下载url
    protected String mDownloadUrl;
    //书籍信息地址
    private String mBookInfoUrl;
    //书籍保存地址
    private String mBookPath;
    //书籍封面下载地址
    private String mBookCoverUrl;
    //书籍名称
    private String bookName;
    //书籍id
    private String bookId;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getRequestServerPath() {
        return requestServerPath;
    }

    public void setRequestServerPath(String requestServerPath) {
        this.requestServerPath = requestServerPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public boolean isFileExist() {
        return mIsFileExist;
    }

    public void setFileExist(boolean fileExist) {
        this.mIsFileExist = fileExist;
    }

    public HttpHandler<File> getHandler() {
        return mHandler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.mHandler = handler;
    }

    public HttpHandler.State getState() {
        return mState;
    }

    public void setState(HttpHandler.State state) {
        this.mState = state;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * Chapter overrides this setter, so on a Chapter the call goes to its version, which writes
     * the same field.
     */
    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }


    public String getBookInfoUrl() {
        return mBookInfoUrl;
    }

    public void setBookInfoUrl(String bookInfoUrl) {
        this.mBookInfoUrl = bookInfoUrl;
    }

    public String getBookPath() {
        return mBookPath;
    }

    public void setBookPath(String mBookPath) {
        this.mBookPath = mBookPath;
    }

    public String getBookCoverUrl() {
        return mBookCoverUrl;
    }

    public void setBookCoverUrl(String mBookCoverUrl) {
        this.mBookCoverUrl = mBookCoverUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String mBookName) {
        this.bookName = mBookName;
    }


    public String getCookieInfo() {
        return mCookieInfo;
    }

    public void setCookieInfo(String mCookieInfo) {
        this.mCookieInfo = mCookieInfo;
    }

    public boolean isTry() {
        return isTry;
    }

    public void setTry(boolean aTry) {
        isTry = aTry;
    }
}
