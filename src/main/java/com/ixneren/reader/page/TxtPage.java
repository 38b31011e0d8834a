package com.ixneren.reader.page;

import java.util.List;

/**
 * One laid-out page of a chapter: the body lines that fit on it. Filled by
 * TxtPageView.loadPageList; position counts from 1 within the chapter.
 */
public class TxtPage {
    /**
     * 页码，从 1 开始
     */
    public int position;
    /**
     * 该页的正文行
     */
    public List<String> lines;
}
