/*
 * Holds one parsed page of a theme book query; ThemeBookActivity reads only success, errorText,
 * page, totalCount and list.
 */
package com.ixneren.reader;

import java.util.List;

public class ThemeBooksResult {

    public String errorText;
    public int errorCode;
    public int page;
    public boolean success;
    public int totalCount;
    public int offset;
    public int pageSize;
    public List<ThemeBook> list;
}
