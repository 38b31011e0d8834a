package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 图书详情；作为 "bookDetail" 放进 Intent
 */
public class BookDetailBean implements Serializable {
	private long id;
	private String shId;
	private String name;
	private String author;
	private String intro;
	private String publisher;
	/**
	 * Shown as it comes from the server; an empty string hides the field.
	 */
	private String publishDate;
	private String coverImgUrl;
	/**
	 * 1 = collected by the current user, 0 = not collected.
	 */
	private int collected;
	/**
	 * Page count of the PDF resource.
	 */
	private int totalPage;
	/**
	 * Which formats the book can be read/downloaded in, and the default one.
	 */
	private ResourceBean bookResourceVo;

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

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public int getCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public ResourceBean getBookResourceVo() {
		return bookResourceVo;
	}

	public void setBookResourceVo(ResourceBean bookResourceVo) {
		this.bookResourceVo = bookResourceVo;
	}

}
