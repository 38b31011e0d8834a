/*
 * Adds only the episode list to JsonResult's fields, with no total or page. list is null until
 * set.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 听书分集列表Json
 */
public class EpisodesListJson extends JsonResult implements Serializable {
	private ArrayList<EpisodesBean> list;

	public ArrayList<EpisodesBean> getList() {
		return list;
	}

	public void setList(ArrayList<EpisodesBean> list) {
		this.list = list;
	}

}
