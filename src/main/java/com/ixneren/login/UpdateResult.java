package com.ixneren.login;

/**
 * {
 * "success": true,
 * "errorCode": 0,
 * "errorText": "错误描述信息",
 * "object": {
 * "id": 0,
 * "version": "版本号",
 * "buildNo": "构建号,取标准版本号",
 * "desc": "描述",
 * "updateUrl":"安装包下载URL",
 * "forceUpdate": 0/1/2, //0-不需要强更,1-强更,2-点击可更新
 * "downloadUrl":"安装包下载目录"
 * }
 * }
 */
public class UpdateResult {
    public boolean success;
    public int errorCode;
    public String errorText;
    public Detail object;

    /**
     * Payload under "object" in the JSON above; field names match its keys.
     */
    public static class Detail {
        public int id;
        public String version;
        public String buildNo;
        public String desc;
        public String downloadUrl;
        public int forceUpdate; //0-不需要强更,1-强更,2-点击可更新
        public String updateUrl;
    }
}
