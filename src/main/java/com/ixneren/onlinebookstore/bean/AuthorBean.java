package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 名家作者；整个对象作为 "authorbean" 放进 Intent
 */
public class AuthorBean implements Serializable {
	/**
	 * id goes into the path of book/authors/{authorId}; code is handed to BookListPresenter.
	 */
	private long id;
	private String name;
	private String intro;
	private String imgUrl;
	private String code;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
