package com.ixneren.onlinebookstore.bean;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * @desc 搜索历史（LitePal 表 searchhisbean：一个关键词一行，按 date 倒序读出）
 */
public class SearchHisBean extends DataSupport {
	/**
	 * Saved with saveOrUpdate("key = ?"), so a repeated search only refreshes date.
	 */
	private String key;
	private Date date;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
