/* Stand-in for Umeng share (com.umeng.socialize.media.UMWeb), written from this app's calls:
 * new UMWeb(String url), setTitle, setThumb(UMImage) (the thumb is dropped), setDescription; getters of url,
 * title and description for ShareAction's test getters. */
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
