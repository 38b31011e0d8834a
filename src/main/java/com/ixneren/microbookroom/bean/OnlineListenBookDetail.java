/*
 * Holds a success flag and one online listen book's detail record, whose public fields are all
 * strings except episodes and audioTimeScaleNo.
 */
package com.ixneren.microbookroom.bean;

public class OnlineListenBookDetail {

    public OnlineListenBookBean object;
    public boolean success;

    /**
     * An inner class that is not static, so each instance belongs to an enclosing
     * OnlineListenBookDetail.
     */
    public class OnlineListenBookBean {

        public String id;
        public String name;
        public String bookId;
        public String assetsId;
        public String coverImgUrl;
        public String intro;
        public String announcer;
        public String author;
        public String authorName;
        public String imgUrlAddress;
        public String bookName;
        public String description;
        public String announcerName;
        public int episodes;
        public int audioTimeScaleNo;
        public String obookId;
    }
}
