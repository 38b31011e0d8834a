package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 听书的一集
 */
public class EpisodesBean implements Serializable {
	/**
	 * id is this episode's number, audioId the audio title it belongs to (compared with ==).
	 */
	private long id;
	private long audioId;
	private String shId;
	private String name;
	/**
	 * Duration as "mm:ss".
	 */
	private String audioTimeMi;
	/**
	 * Client-side flags, never sent by the server: existLocal = the file is downloaded,
	 * selected = ticked in the batch-download dialog. Primitive so they read false when unset.
	 */
	private boolean existLocal;
	private boolean selected;
	/**
	 * Local file of a downloaded episode (offline list only).
	 */
	private String filePath;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAudioId() {
		return audioId;
	}

	public void setAudioId(long audioId) {
		this.audioId = audioId;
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

	public String getAudioTimeMi() {
		return audioTimeMi;
	}

	public void setAudioTimeMi(String audioTimeMi) {
		this.audioTimeMi = audioTimeMi;
	}

	public boolean getExistLocal() {
		return existLocal;
	}

	public void setExistLocal(boolean existLocal) {
		this.existLocal = existLocal;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
