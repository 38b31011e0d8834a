/*
 * Adds a ResourceUrlBean payload in result to the success flag and error text of JsonResult.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

public class ResourceUrlJson extends JsonResult implements Serializable {
	private ResourceUrlBean result;

	public ResourceUrlBean getResult() {
		return result;
	}

	public void setResult(ResourceUrlBean result) {
		this.result = result;
	}

}
