package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 首页轮播图
 */
public class BannerBean implements Serializable {
	/**
	 * imgUrl is the picture, url the page opened on click (a relative link gets URL_INDEX in
	 * front of it).
	 */
	private String name;
	private String imgUrl;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
