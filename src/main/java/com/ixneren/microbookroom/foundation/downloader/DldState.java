/*
 * Source-only int constants that name a download's lifecycle states, from INVALID and PENDING
 * through COMPLETE, PAUSE, ERROR or CANCELED.
 */
package com.ixneren.microbookroom.foundation.downloader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DldState {
    int INVALID = 0;
    int PENDING = 1;
    int START = 2;
    int CONNECT = 3;
    int PROGRESS = 4;
    int COMPLETE = 5;
    int PAUSE = 6;
    int ERROR = 7;
    int CANCELED = 8;
}
