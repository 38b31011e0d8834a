/*
 * Adds one String result, object, to JsonResult's fields. It is stored as given, without checks,
 * and is null until set.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 只带一个字符串结果的Json（期刊首页地址、单集播放/下载地址），结果在 object 中
 */
public class ObjectJsonResult extends JsonResult implements Serializable {
	private String object;

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

}
