/*
 * User data handed to UserInfoManager.loginSuccess. After a successful login check,
 * RegisterActivity fills account.userId and account.cipher with the account and password the user
 * typed.
 */
package com.ixneren.login;

public class UserInfo {

    public boolean isLogin;
    public long expired;
    public String token;
    public UserDetail account;
    public long expiresIn;
    public boolean isRdCard;
    public String refreshToken;
    public long refreshExpired;
    public int refreshExpiresIn;
    public OrgInfo appInfo;
    public boolean sxft;

    public static class UserDetail {
        public String userId; //账号
        public BindDetail accoAccess; //手机号
        public String nick; //昵称
        public int account;
        public String cipher; //密码
        public int nickVersion;
        public String cipherKey;
    }

    public static class BindDetail {
        public String mobile;
    }
}
