/*
 * Persists one audio episode through LitePal's DataSupport base, storing the episode's id and name
 * together with the id string of the audio it belongs to. It is Serializable, so a whole episode
 * can be passed as one serialized object.
 */
package com.ixneren.microbookroom.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 功能：  章节
 */
public class AudioEpisodeNew extends DataSupport implements Serializable {
    /**
     * Row id that LitePal manages as the record's key.
     */
    private int id;
    private String EpisodeId;
    private String EpisodeName;
    private String AudioId;//所属audio

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEpisodeId() {
        return EpisodeId;
    }

    public void setEpisodeId(String episodeId) {
        EpisodeId = episodeId;
    }

    public String getEpisodeName() {
        return EpisodeName;
    }

    public void setEpisodeName(String episodeName) {
        EpisodeName = episodeName;
    }

    public String getAudioId() {
        return AudioId;
    }

    public void setAudioId(String audioId) {
        AudioId = audioId;
    }
}
