/*
 * Adds a BookDetailBean payload, kept in object, to the success flag and error text of JsonResult.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 图书详情Json
 */
public class BookDetailJson extends JsonResult implements Serializable {
	private BookDetailBean object;

	public BookDetailBean getObject() {
		return object;
	}

	public void setObject(BookDetailBean object) {
		this.object = object;
	}

}
