/*
 * Adds a ranked audio list and its total to JsonResult's fields. Unlike AudioListJson, it has no
 * page or object field.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 听书排行（日/周/月/总点击）Json
 */
public class HotAudioListJson extends JsonResult implements Serializable {
	private ArrayList<AudioBean> list;
	private int totalCount;

	public ArrayList<AudioBean> getList() {
		return list;
	}

	public void setList(ArrayList<AudioBean> list) {
		this.list = list;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
