/*
 * Holds the saved-progress response: a success flag, error details and one ReadProgress per book
 * type, whose index is the page reading resumes at.
 */
package com.ixneren.reader;

public class ReadProgressResult {
    public boolean success;
    public int errorCode;
    public String errorText;
    public AllTypeProgress object;

    public static class AllTypeProgress {
        public ReadProgress EPUB;
        public ReadProgress PDF;
        public ReadProgress TXT;
    }

    public static class ReadProgress {
        public long index;
        public long totalPage;
        public String info;
    }
}
