/*
 * Holds one page of results with page counters, a success flag and a list of nested entries.
 */
package com.ixneren.microbookroom.bean;

import java.util.List;

public class CloudListenBookList {

    public int page;
    public int totalCount;
    public int totalPage;
    public boolean success;
    public List<CloudListBookBean> list;

    public static class CloudListBookBean {

        public String id;
        public String name;
        public String shId;
        public String audioId;
    }
}
