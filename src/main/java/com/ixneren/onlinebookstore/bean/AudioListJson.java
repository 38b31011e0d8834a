package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 分页听书列表Json：list 为本页数据，totalCount 为总条数，page 为本页页码
 */
public class AudioListJson extends JsonResult implements Serializable {
	private ArrayList<AudioBean> list;
	private int totalCount;
	private int page;
	/**
	 * The new-audio list (audio/search) is read with its total taken from object instead of
	 * totalCount, so the server sends the total in both.
	 */
	private int object;

	public ArrayList<AudioBean> getList() {
		return list;
	}

	public void setList(ArrayList<AudioBean> list) {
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

	public int getObject() {
		return object;
	}

	public void setObject(int object) {
		this.object = object;
	}

}
