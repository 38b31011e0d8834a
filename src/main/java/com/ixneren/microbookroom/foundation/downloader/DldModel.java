/*
 * Immutable description of one download, filled in through Builder. Defaults for folder, key and
 * name are resolved once in the constructor, and the final file path is derived from them.
 */
package com.ixneren.microbookroom.foundation.downloader;

import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.util.MD5Util;

import java.io.File;

public class DldModel {

    public final String url;
    public final String folder;
    public final String key;
    public final String name;
    public final String filePath;

    public DldModel(Builder builder) {
        url = builder.url;
        if (TextUtils.isEmpty(builder.folder)) {
            folder = DldManager.FOLDER_PATH;
        } else {
            folder = builder.folder;
        }
        if (TextUtils.isEmpty(builder.key)) {
            // Without an explicit key, the key is the MD5 of the url joined with the folder, so
            // the same url saved into two folders gets two different keys.
            key = MD5Util.getMD5Code(url + "@dir" + folder);
        } else {
            key = builder.key;
        }
        if (TextUtils.isEmpty(builder.name)) {
            // The name falls back to the key, so an unnamed download is stored under its hash
            // inside the folder.
            name = key;
        } else {
            name = builder.name;
        }
        // For example, folder "/a" and name "b" give "/a/b"; the path is fixed here and never
        // recomputed.
        filePath = folder + File.separator + name;
    }


    public static class Builder {
        String url;
        String folder;
        String name;
        String key;

        public Builder() {

        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder folder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public DldModel build() {
            return new DldModel(this);
        }
    }
}
