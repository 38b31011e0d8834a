/*
 * Carries audio player state and commands: position, progress, buffer, duration, seek target, the
 * current episode, the playlist and the book detail. The `from` field tags each event as server
 * side or client side. The Builder collects values, and the method that ends the chain (server or
 * client) sets that tag and builds the event. Builder fields that are never set keep Java
 * defaults, except seekPosition, which starts at -1.
 */
package com.ixneren.reader;

import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

import java.util.List;

public class AudioReaderEvent {
    public static final String AUDIO_SERVER_EVENT = "audio_server_event";
    public static final String AUDIO_CLIENT_EVENT = "audio_client_event";
    /**
     * 事件来源（服务端或客户端）
     * */
    public final String from;
    /**
     * Unlike the other fields, command is not final, so it can be reassigned after the event is
     * built.
     */
    public int command;
    public final int duration;
    public final int seekPosition;
    public final int position;
    public final EpisodesBean curPlayData;
    public final AudioDetailBean audioDetail;
    public final List<EpisodesBean> playList;
    public final float seekProgress;
    public final float curProgress;
    public final int bufferProgress;
    public final boolean isReplay;

    private AudioReaderEvent(Builder builder) {
        this.from = builder.from;
        this.command = builder.command;
        this.duration = builder.duration;
        this.seekPosition = builder.seekPosition;
        this.position = builder.position;
        this.curPlayData = builder.curPlayData;
        this.audioDetail = builder.audioDetail;
        this.playList = builder.playList;
        this.seekProgress = builder.seekProgress;
        this.curProgress = builder.curProgress;
        this.bufferProgress = builder.bufferProgress;
        this.isReplay = builder.isReplay;
    }

    public static class Builder{
        String from;
        int command;
        int duration;
        /**
         * Starts at -1, unlike the other numbers, which start at 0. So an event built without
         * seekPosition carries -1 there.
         */
        int seekPosition = -1;
        int position;
        EpisodesBean curPlayData;
        AudioDetailBean audioDetail;
        List<EpisodesBean> playList;
        float seekProgress;
        float curProgress;
        int bufferProgress;
        boolean isReplay;

        public Builder(){}

        public Builder audioDetail(AudioDetailBean bean){
            this.audioDetail = bean;
            return this;
        }

        /**
         * The list reference is stored as given, with no copy. Changes the caller makes later are
         * visible through the event.
         */
        public Builder playList(List<EpisodesBean> list){
            this.playList = list;
            return this;
        }

        public Builder command(int command){
            this.command = command;
            return this;
        }

        public Builder duration(int duration){
            this.duration = duration;
            return this;
        }

        public Builder seekPosition(int seekPosition){
            this.seekPosition = seekPosition;
            return this;
        }

        public Builder position(int position){
            this.position = position;
            return this;
        }

        public Builder curPlayData(EpisodesBean bean){
            this.curPlayData = bean;
            return this;
        }

        public Builder seekProgress(float seekProgress){
            this.seekProgress = seekProgress;
            return this;
        }

        public Builder curProgress(float curProgress){
            this.curProgress = curProgress;
            return this;
        }

        public Builder bufferProgress(int bufferProgress){
            this.bufferProgress = bufferProgress;
            return this;
        }

        /**
         * Can only set the flag. Once it is set on a Builder, every later event from that Builder
         * is a replay.
         */
        public Builder replay(){
            this.isReplay = true;
            return this;
        }

        /**
         * Sets the source and builds in one step. The Builder keeps its values, so it can go on to
         * build a client event with the same data.
         */
        public AudioReaderEvent server(){
            this.from = AUDIO_SERVER_EVENT;
            return new AudioReaderEvent(this);
        }

        public AudioReaderEvent client(){
            this.from = AUDIO_CLIENT_EVENT;
            return new AudioReaderEvent(this);
        }
    }
}
