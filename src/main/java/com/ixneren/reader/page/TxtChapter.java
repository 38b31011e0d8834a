/*
 * Holds one chapter's title, its title wrapped into lines, its pages and a status that starts at
 * LOADING; the page view builds one per loaded chapter.
 */
package com.ixneren.reader.page;

import java.util.List;

public class TxtChapter {
    public String title;
    public List<String> titleLines;
    public List<TxtPage> txtPageList;
    public Status status = Status.LOADING;
    /**
     * Chapter number given by the page view; chapter n sits at list index n - 1 there.
     */
    public int position;

    public TxtChapter(int position) {
        this.position = position;
    }

    public enum Status {
        /**
         * 下载中
         */
        LOADING,
        /**
         * 已完成
         */
        FINISH,
        /**
         * 错误
         */
        ERROR,
        /**
         * 数据为空
         */
        EMPTY,
        /**
         * 分类为空
         */
        CATEGORY_EMPTY,
        /**
         * 换源
         */
        CHANGE_SOURCE
    }
}
