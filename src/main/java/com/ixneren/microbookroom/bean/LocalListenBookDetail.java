/*
 * Holds a success flag and one local listen book's details, with its audio files as a list of
 * nested entries.
 */
package com.ixneren.microbookroom.bean;

import java.util.List;

public class LocalListenBookDetail {

    public LocalListenBookBean object;
    public boolean success;

    public static class LocalListenBookBean {

        public String bookId;
        public String bookName;
        public String bookURL;
        public String imgUrlAddress;
        public String authorName;
        public String description;
        public String bookType;
        public List<ListBean> list;

        public static class ListBean {

            public String audioFileEnAddrCode;
            public int audioFileSizeNo;
        }
    }
}
