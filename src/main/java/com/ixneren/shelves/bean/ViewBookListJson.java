package com.ixneren.shelves.bean;

import com.ixneren.onlinebookstore.bean.JsonResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paged JSON result of the collection list and the viewing history. page and totalPage give the
 * position; list holds this page's records and is null until set.
 */
public class ViewBookListJson extends JsonResult implements Serializable {
    private ArrayList<ViewBookBean> list;
    private int totalCount;
    private int totalPage;
    private int page;

    public ArrayList<ViewBookBean> getList() {
        return list;
    }

    public void setList(ArrayList<ViewBookBean> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
