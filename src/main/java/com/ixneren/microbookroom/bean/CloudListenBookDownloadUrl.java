/*
 * Pairs a success flag with a payload that is one plain string.
 */
package com.ixneren.microbookroom.bean;

public class CloudListenBookDownloadUrl {

    public String object;
    public boolean success;
}
