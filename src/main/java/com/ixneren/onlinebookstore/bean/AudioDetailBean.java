/*
 * Holds the detail of one audio title as a plain Serializable bean. Each field has a getter and
 * setter with no checks, defaults or conversions, so every field keeps its Java default (null or
 * 0) until it is set.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 听书详情
 */
public class AudioDetailBean implements Serializable {
	/**
	 * Primitive long: callers compare two getId() results with == / !=.
	 */
	private long id;
	/**
	 * The string id is kept apart from the numeric id. The two are set separately, and nothing
	 * here keeps them in step.
	 */
	private String shId;
	private String name;
	private String coverImgUrl;
	private String author;
	/**
	 * 播音员
	 */
	private String announcer;
	private String intro;
	private String publisher;
	/**
	 * Kept as a String, so no date is parsed or formatted here; callers get back exactly what was
	 * set.
	 */
	private String publishDate;
	/**
	 * 1 = collected by the current user, 0 = not collected.
	 */
	private int collected;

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

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAnnouncer() {
		return announcer;
	}

	/**
	 * Unlike AudioBean.setAnnouncer, this stores null as it is, so getAnnouncer can return null.
	 */
	public void setAnnouncer(String announcer) {
		this.announcer = announcer;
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

	public int getCollected() {
		return collected;
	}

	/**
	 * Any int is accepted; only 1 and 0 carry the meanings given above.
	 */
	public void setCollected(int collected) {
		this.collected = collected;
	}

}
