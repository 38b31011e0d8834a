/*
 * Permission name strings, grouped in a nested permission class so code can refer to them as
 * Manifest.permission constants.
 */
package com.ixneren.microbookroom;

public final class Manifest {
    public static final class permission {
        public static final String LIBRARY = "fbreader.permission.LIBRARY";
        public static final String CONFIG = "fbreader.permission.CONFIG";
        public static final String SYNC = "fbreader.permission.SYNC";
        public static final String JPUSH_MESSAGE = "com.ixneren.microbookroom.permission.JPUSH_MESSAGE";
    }
}
