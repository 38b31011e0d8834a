/*
 * Response body for the recommendation request, carrying paging counters, an error code and text,
 * and the raw RecommendBook list to wrap into RecomBook items.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.bean.RecommendBook;

import java.util.List;

public class RecomBooksResult {
    public int errorCode;
    public int totalCount;
    public int page;
    public int pageSize;
    public int offset;
    public String errorText;
    public boolean success;
    public List<RecommendBook> list;
}
