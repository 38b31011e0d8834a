package com.ixneren.microbookroom.foundation.media;

import java.io.File;

/**
 * What RxAudioPlayerHook plays: a url (streamed) or a local file, and the audio stream type.
 * Built with PlayConfigHook.url(..) / file(..), then streamType(..) and build().
 */
public class PlayConfigHook {
    public static final int TYPE_URL = 1;
    public static final int TYPE_FILE = 2;

    public final int type;
    public final String url;
    public final File file;
    /**
     * AudioManager.STREAM_*; -1 leaves the player's default.
     */
    public final int streamType;

    private PlayConfigHook(Builder builder) {
        type = builder.type;
        url = builder.url;
        file = builder.file;
        streamType = builder.streamType;
    }

    /**
     * 网络音频
     */
    public static Builder url(String url) {
        Builder builder = new Builder(TYPE_URL);
        builder.url = url;
        return builder;
    }

    /**
     * 本地音频文件
     */
    public static Builder file(File file) {
        Builder builder = new Builder(TYPE_FILE);
        builder.file = file;
        return builder;
    }

    public static class Builder {
        private final int type;
        private String url;
        private File file;
        private int streamType = -1;

        private Builder(int type) {
            this.type = type;
        }

        public Builder streamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public PlayConfigHook build() {
            return new PlayConfigHook(this);
        }
    }
}
