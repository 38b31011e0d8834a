/*
 * Wraps a HomeBean in object beside JsonResult's common fields; object is null until set.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 网上书店首页Json（book/index），首页各栏目在 object 中
 */
public class HomeJsonResult extends JsonResult implements Serializable {
	private HomeBean object;

	public HomeBean getObject() {
		return object;
	}

	public void setObject(HomeBean object) {
		this.object = object;
	}

}
