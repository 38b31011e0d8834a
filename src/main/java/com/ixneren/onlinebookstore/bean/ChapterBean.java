package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 图书目录中的一章（fastjson 从 result.bookContents 解析）
 */
public class ChapterBean implements Serializable {
	private String name;
	private int index;
	/**
	 * 0 = top-level chapter, otherwise the id of the chapter it belongs to.
	 */
	private long parentId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

}
