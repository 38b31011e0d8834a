/*
 * A mutable holder for one download request. CloudDownload reads bookType to choose the ebook or
 * audio path, and uses bookId and shId to query the server and build task keys. It also copies
 * appId, account and cmptCode into the book and chapter records it stores. The remaining fields
 * are only stored and returned here.
 */
package com.ixneren.microbookroom.bean;

public class UrlInfo {
    /**
     * CloudDownload handles 0 as an ebook and 1 as an audio book; any other value makes it do
     * nothing.
     */
    private int bookType;
    /**
     * For ebooks CloudDownload parses this with Long.parseLong, so it must be numeric text or the
     * request fails with a format-error toast.
     */
    private String bookId;
    private String chapterId;
    private String bookName;
    private String url;
    private String ip;
    private String cmptCode;
    private String appId;
    private String account;
    private boolean isTry;//是否试读
    private String onlineBookDownloadUrl;
    private String ext;
    private String fromStr;//来源
    /**
     * Sent to the server by every CloudDownload request, and used as the lookup key for existing
     * books.
     */
    private String shId;
    private String episodeShId;
    private String token;
    private String bookKind;//电子书类型
    private boolean isMore;
    /**
     * Starts false unless a caller sets it.
     */
    private boolean notifyOne=false;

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

    public String getOnlineBookDownloadUrl() {
        return onlineBookDownloadUrl;
    }

    public void setOnlineBookDownloadUrl(String onlineBookDownloadUrl) {
        this.onlineBookDownloadUrl = onlineBookDownloadUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public boolean isTry() {
        return isTry;
    }

    /**
     * The setter drops the "is" prefix, JavaBean style, so frameworks that map the isTry() getter
     * find a matching property name.
     */
    public void setTry(boolean aTry) {
        isTry = aTry;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFromStr() {
        return fromStr;
    }

    public void setFromStr(String fromStr) {
        this.fromStr = fromStr;
    }

    public String getShId() {
        return shId;
    }

    public void setShId(String shId) {
        this.shId = shId;
    }

    public String getEpisodeShId() {
        return episodeShId;
    }

    public void setEpisodeShId(String episodeShId) {
        this.episodeShId = episodeShId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBookKind() {
        return bookKind;
    }

    public void setBookKind(String bookKind) {
        this.bookKind = bookKind;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isNotifyOne() {
        return notifyOne;
    }

    public void setNotifyOne(boolean notifyOne) {
        this.notifyOne = notifyOne;
    }
}
