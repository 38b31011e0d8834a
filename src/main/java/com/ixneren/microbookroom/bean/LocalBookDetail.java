package com.ixneren.microbookroom.bean;

/**
 * Response wrapper of the LAN big screen's bookinfo.aspx for an e-book. Book fields sit under
 * object, and success reports the outcome.
 */
public class LocalBookDetail {

    public LocalBookInfo object;
    public boolean success;

    public static class LocalBookInfo {

        private String name;//书名
        private String author;//作者
        private String picPathAddress;//封面地址
        private String bookUrl;//书本下载地址

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPicPathAddress() {
            return picPathAddress;
        }

        public void setPicPathAddress(String picPathAddress) {
            this.picPathAddress = picPathAddress;
        }

        public String getBookUrl() {
            return bookUrl;
        }

        public void setBookUrl(String bookUrl) {
            this.bookUrl = bookUrl;
        }
    }
}
