/* Stand-in for Umeng share (com.umeng.socialize.bean.SHARE_MEDIA), written from this app's calls:
 * the five platforms ShareUtil lists, and getName() with the names ShareUtil switches on. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession"),
    WEIXIN_CIRCLE("wxtimeline"),
    SINA("sina"),
    QQ("qq"),
    QZONE("qzone");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
