package com.ixneren.microbookroom.bean;

/**
 * Request parameters for an online download. episodeId and episodeShId pick out a single episode
 * chapter.
 */
public class HandleOnLineDownload {
    public String token; //登录时获取的临时凭证
    public String account;//登录账号
    public String appId;//平台id
    public String bookKind;//书本类别
    public String id;//开放平台ID
    public String shId;
    public boolean isMore;
    public String episodeId;//在线分集章节ID
    public String episodeShId;//在线分集章节shid

}
