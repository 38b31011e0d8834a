package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 网上书店图书（列表、首页、搜索结果中的一本书）
 */
public class BookBean implements Serializable {
	/**
	 * Numeric id, put into Intents as "bookId" and read back with getLongExtra. shId is the
	 * server's string id used in the request paths (book/detail/{shId}).
	 */
	private long id;
	private String shId;
	private String name;
	private String author;
	private String intro;
	private String coverImgUrl;
	private String publisher;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getShId() {
		return shId;
	}

	public void setShId(String shId) {
		this.shId = shId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

}
