/*
 * Holds one page of online audio entries with page counters, page size, a success flag and a list
 * of static nested entries.
 */
package com.ixneren.microbookroom.bean;

import java.util.List;

public class OnlineAudioBookList {

    public int page;
    public int totalCount;
    public int totalPage;
    public int pageSize;
    public boolean success;
    public List<OnlineAudioListBean> list;

    public static class OnlineAudioListBean {

        public String id;
        public String name;
        public String shId;
        public String audioId;
        public String ochapterNo;//在线书籍章节号
        public String obookId;//在线书籍id
    }
}
