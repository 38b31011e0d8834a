/*
 * Base for the response beans here: a success flag and error text, which each subclass extends
 * with its own payload.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

public class JsonResult implements Serializable {
	private String errorText;
	/**
	 * A boxed Boolean that is null until set; using it directly in a condition while null throws
	 * NullPointerException on unboxing.
	 */
	private Boolean success;

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}
}
