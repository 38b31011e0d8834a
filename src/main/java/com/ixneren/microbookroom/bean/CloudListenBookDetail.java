/*
 * Holds a success flag and one listen book's detail in a static nested record, all as public
 * fields.
 */
package com.ixneren.microbookroom.bean;

public class CloudListenBookDetail {

    public CloudListenBookBean object;
    public boolean success;

    public static class CloudListenBookBean {

        public String id;
        public String name;
        public String shId;
        public String coverImgUrl;
        public String author;
        public String intro;
    }
}
