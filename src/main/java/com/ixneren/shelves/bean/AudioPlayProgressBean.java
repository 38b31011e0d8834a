/*
 * Serializable holder for an audio playback position: the audio id, the episode id, a timestamp,
 * the episode name and the episode length, each set and read through plain accessors.
 */
package com.ixneren.shelves.bean;

import java.io.Serializable;

public class AudioPlayProgressBean implements Serializable {
    /**
     * The ids are boxed Long values and stay null until they are set. The int fields timestamp and
     * episodeLength start at 0.
     */
    private Long audioId;//音频ID
    private Long audioEpisodeId;//音频集ID
    private int timestamp;

    public int getTimestamp() {
        return timestamp;
    }

    private String episodeName;//集名
    public Long getAudioId() {
        return audioId;
    }

    public void setAudioId(Long audioId) {
        this.audioId = audioId;
    }

    public Long getAudioEpisodeId() {
        return audioEpisodeId;
    }

    public void setAudioEpisodeId(Long audioEpisodeId) {
        this.audioEpisodeId = audioEpisodeId;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public int getEpisodeLength() {
        return episodeLength;
    }

    public void setEpisodeLength(int episodeLength) {
        this.episodeLength = episodeLength;
    }

    private int episodeLength;//集时长

}
