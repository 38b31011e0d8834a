/*
 * Holds a success flag and one online book's detail record, as public string fields in a static
 * nested class.
 */
package com.ixneren.microbookroom.bean;

public class OnLineBookDetail {

    public OnlineBookDetails object;
    public boolean success;

    public static class OnlineBookDetails {

        public String id;
        public String name;
        public String bookNumber;
        public String fileName;
        public String picPathAddress;
        public String author;
        public String intro;
        public String publisher;
    }
}
