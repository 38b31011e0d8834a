/*
 * Response wrapper that adds a list of BookShelfBean records to the fields inherited from
 * JsonResult.
 */
package com.ixneren.shelves.bean;

import com.ixneren.onlinebookstore.bean.JsonResult;

import java.io.Serializable;
import java.util.ArrayList;

public class BookShelfJsonResult extends JsonResult implements Serializable {
    /**
     * Stays null until setList is called, so readers must handle a missing list.
     */
    private ArrayList<BookShelfBean> list;

    public ArrayList<BookShelfBean> getList() {
        return list;
    }

    public void setList(ArrayList<BookShelfBean> list) {
        this.list = list;
    }
}
