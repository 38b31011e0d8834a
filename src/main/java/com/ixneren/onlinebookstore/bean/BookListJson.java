/*
 * Adds one page of books to JsonResult's common fields. Nothing here ties the size of list to
 * totalCount or page.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 分页图书列表Json：list 为本页数据，totalCount 为总条数，page 为本页页码
 */
public class BookListJson extends JsonResult implements Serializable {
	private ArrayList<BookBean> list;
	/**
	 * Count across all pages, not this page's list.size().
	 */
	private int totalCount;
	private int page;

	public ArrayList<BookBean> getList() {
		return list;
	}

	public void setList(ArrayList<BookBean> list) {
		this.list = list;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
