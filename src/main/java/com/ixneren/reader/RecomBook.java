/*
 * Flattened copy of a RecommendBook for list display, keeping the original object so its read
 * state can be checked later.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.bean.RecommendBook;
import com.ixneren.microbookroom.foundation.template.list.AbsBean;

public class RecomBook extends AbsBean {
    public int id;
    public String shid;
    public Long bookId;
    public String author;
    public String publisher;
    public String name;
    public String coverImgUrl;
    public String detailUrl;
    public String pushTime;
    public String bookType;
    public RecommendBook originBook;

    /**
     * A null book leaves every field at its default: id 0 and references null.
     */
    public RecomBook(RecommendBook book) {
        this.originBook = book;
        if (book != null) {
            this.id = book.getId();
            this.shid = book.getShid();
            this.bookId = book.getBookId();
            this.author = book.getAuthor();
            this.publisher = book.getPublisher();
            this.name = book.getName();
            this.coverImgUrl = book.getCoverImgUrl();
            this.detailUrl = book.getDetailUrl();
            this.pushTime = book.getPushTime();
        }
    }
}
