package com.ixneren.microbookroom.bean;

import java.util.List;

/**
 * Response wrapper for the episode list of one audio book: object carries the audio id, list the
 * episodes. The old AudioEpisode table (DataBaseAdapter) stores one AudioEpisodeBean per row.
 */
public class AudioEpisode {
	public boolean success;
	public AudioEpisodeObject object;
	public List<AudioEpisodeBean> list;

	public static class AudioEpisodeObject {
		public String id;//audio id
	}

	/**
	 * One episode: id is the episode id, audioId the audio it belongs to.
	 */
	public static class AudioEpisodeBean {
		public String id;
		public String audioId;//所属audio
		public String name;//分集名称

		public AudioEpisodeBean() {
		}
	}
}
