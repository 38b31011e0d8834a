package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 图书/听书分类
 */
public class ClassifyBean implements Serializable {
	/**
	 * id and parentId are put into Intents as "categoryId"/"parentId" and read back with
	 * getLongExtra, so both are long.
	 */
	private long id;
	private long parentId;
	private String name;
	private String cover;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

}
