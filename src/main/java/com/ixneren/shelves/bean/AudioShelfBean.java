package com.ixneren.shelves.bean;

import java.io.Serializable;

/**
 * One entry of the listening shelf upload: the audio id and the episode being listened to. Sent
 * as a JSON array by fastjson, which reads the getters.
 */
public class AudioShelfBean implements Serializable {
    private long bookId;//音频ID
    private long chapterId;//音频集ID

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }
}
