package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 网上书店听书（列表、首页、搜索结果中的一部有声书）
 */
public class AudioBean implements Serializable {
	/**
	 * Numeric id, put into Intents as "audioId" and read back with getLongExtra. shId is the
	 * server's string id used in the request paths (audio/{shId}).
	 */
	private long id;
	private String shId;
	private String name;
	/**
	 * Some adapters call announcer.equals(""), so it starts as "" rather than null.
	 */
	private String announcer = "";
	private String author;
	private String intro;
	private String coverImgUrl;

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

	public String getAnnouncer() {
		return announcer;
	}

	public void setAnnouncer(String announcer) {
		this.announcer = announcer == null ? "" : announcer;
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

}
