/*
 * Holds a success flag and, in object, one book's details; the inner class is not static, so it
 * needs an enclosing instance.
 */
package com.ixneren.microbookroom.bean;

public class CloudBookDetail {

    public CloudBookDetails object;
    public boolean success;

    public class CloudBookDetails {
        public int id;
        public String name;
        public String assetsId;
        public String coverImgUrl;
        public String author;
        public String publisher;
        public String publishDate;
    }
}
