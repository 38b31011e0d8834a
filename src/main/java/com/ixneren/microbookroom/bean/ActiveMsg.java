package com.ixneren.microbookroom.bean;

/**
 * Share message of a store banner activity. target is the shared link taken from the banner URL;
 * title and content are filled in later from the activity info (ActiveInfo name / describe).
 */
public class ActiveMsg {
    private String target;//分享链接
    private String title;//标题
    private String content;//描述

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
