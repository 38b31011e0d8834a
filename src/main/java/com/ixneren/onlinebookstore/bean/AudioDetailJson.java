/*
 * Pairs the success flag and error text from JsonResult with an AudioDetailBean payload held in
 * object.
 */
package com.ixneren.onlinebookstore.bean;

public class AudioDetailJson extends JsonResult {
	private AudioDetailBean object;

	public AudioDetailBean getObject() {
		return object;
	}

	public void setObject(AudioDetailBean object) {
		this.object = object;
	}

}
