/*
 * Extends JsonResult with a list of ClassifyBean, stored and returned by reference through its
 * accessors.
 */
package com.ixneren.onlinebookstore.bean;

import java.util.ArrayList;

public class ClassifyListJson extends JsonResult {
    ArrayList<ClassifyBean> list;

    public ArrayList<ClassifyBean> getList() {
        return list;
    }

    public void setList(ArrayList<ClassifyBean> list) {
        this.list = list;
    }
}
