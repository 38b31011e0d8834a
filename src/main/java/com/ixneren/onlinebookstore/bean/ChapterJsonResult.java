package com.ixneren.onlinebookstore.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * @desc 图书目录Json：章节数组在 result.bookContents 中，由调用方再用 fastjson 解析成 ChapterBean
 */
public class ChapterJsonResult extends JsonResult implements Serializable {
	/**
	 * Kept as a fastjson JSONObject so result.get("bookContents").toString() is JSON text again.
	 */
	private JSONObject result;

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

}
