/*
 * Adds a BookURLResourceBean, held in result, to the success flag and error text of JsonResult.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

public class ResourceJson extends JsonResult implements Serializable{
	private BookURLResourceBean result;

	public BookURLResourceBean getResult() {
		return result;
	}

	public void setResult(BookURLResourceBean result) {
		this.result = result;
	}

}
