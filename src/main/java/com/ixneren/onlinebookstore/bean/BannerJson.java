/*
 * Adds the banner list to JsonResult's common fields. list stays null until set, so check it
 * before iterating.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 轮播图列表Json
 */
public class BannerJson extends JsonResult implements Serializable {
	private ArrayList<BannerBean> list;

	public ArrayList<BannerBean> getList() {
		return list;
	}

	public void setList(ArrayList<BannerBean> list) {
		this.list = list;
	}

}
