/*
 * Extends JsonResult with a list of BoutiqueBean; the getter hands out the stored list itself, not
 * a copy.
 */
package com.ixneren.onlinebookstore.bean;

import java.util.ArrayList;

public class BoutiqueJsonResult extends JsonResult {
    ArrayList<BoutiqueBean> list;

    public ArrayList<BoutiqueBean> getList() {
        return list;
    }

    public void setList(ArrayList<BoutiqueBean> list) {
        this.list = list;
    }
}
