/*
 * Extends JsonResult with a list of AuthorBean and a separate total count.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 作者组列表
 */
public class AuthorListJson extends JsonResult implements Serializable {
	private ArrayList<AuthorBean> list;
	/**
	 * Set independently of list, so it can differ from list.size(); it is 0 until set.
	 */
	private int totalCount;

	public ArrayList<AuthorBean> getList() {
		return list;
	}

	public void setList(ArrayList<AuthorBean> list) {
		this.list = list;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
