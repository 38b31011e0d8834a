/*
 * Immutable message posted on the AUDIO_ITEM_EVENT channel to update one episode row, either for
 * playback or for a download. Its fields are set through the Builder. Calling playData or
 * downloadData also sets eventType, so the last of the two called decides the type. If neither is
 * called, eventType stays null and the episodes dialog ignores the event.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.onlinebookstore.bean.EpisodesBean;

public class AudioItemEvent {
    public static final String AUDIO_ITEM_EVENT = "audioitemevent";
    public static final String AUDIO_ITEM_PLAY_EVENT = "audioitemplayevent";
    public static final String AUDIO_ITEM_DOWNLOAD_EVENT = "audioitemdownloadevent";

    /**
     * Values for visibleType. If neither showSign nor hideSign is called, visibleType stays 0.
     */
    public static final int TYPE_SIGN_VISIBLE = 1;
    public static final int TYPE_SIGN_INVISIBLE = 2;

    public final String eventType;
    public final int visibleType;
    public final int position;
    public final EpisodesBean playData;
    public final ChapterInfoNew downloadData;

    private AudioItemEvent(AudioItemEvent.Builder builder) {
        this.eventType = builder.eventType;
        this.visibleType = builder.visibleType;
        this.position = builder.position;
        this.playData = builder.playData;
        this.downloadData = builder.downloadData;
    }

    public static class Builder{
        String eventType;
        int visibleType;
        int position;
        EpisodesBean playData;
        ChapterInfoNew downloadData;

        public Builder(){}

        public AudioItemEvent.Builder showSign(){
            visibleType = TYPE_SIGN_VISIBLE;
            return this;
        }

        public AudioItemEvent.Builder hideSign(){
            visibleType = TYPE_SIGN_INVISIBLE;
            return this;
        }

        public AudioItemEvent.Builder position(int position){
            this.position = position;
            return this;
        }

        /**
         * Marks the event as a play event. Any downloadData set earlier stays in the event but no
         * longer decides its type.
         */
        public AudioItemEvent.Builder playData(EpisodesBean data){
            this.eventType = AUDIO_ITEM_PLAY_EVENT;
            this.playData = (data);
            return this;
        }

        public AudioItemEvent.Builder downloadData(ChapterInfoNew data){
            this.eventType = AUDIO_ITEM_DOWNLOAD_EVENT;
            this.downloadData = (data);
            return this;
        }

        /**
         * Each call makes a new event from the Builder's current values, so one Builder can
         * produce several events.
         */
        public AudioItemEvent build(){
            return new AudioItemEvent(this);
        }
    }
}
