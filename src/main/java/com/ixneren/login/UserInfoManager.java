package com.ixneren.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.bean.RecommendBook;
import com.ixneren.microbookroom.foundation.ApiConfig;
import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.network.NetProvider;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.reader.ReaderBizManager;
import com.ixneren.reader.RecomBooksResult;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.geometerplus.android.fbreader.FBReaderApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 账号核心：保存登录用户与 token，封装 LoginApi 的全部请求，发出登录/登出/资料变更/未读消息事件。
 * <p>
 * Every Observable returned here is RxJava 1, subscribed on io and observed on the main thread,
 * so callers may touch views in onNext/onError directly.
 * <p>
 * Hosts: all account, organisation and SMS calls go to {@link WebParams#PASSPORT_URL}; only the
 * app version check goes to {@link WebParams#SERVER_URL} (the same path as WebParams.APP_UPDARE).
 * <p>
 * Bus events (all posted through LiveEventBus, delivered on the main thread):
 * "login_success" (String), "offline_success" (String), "user_info_update" (String),
 * "unread_msg_count" (Integer).
 */
public class UserInfoManager {

    private static final String EVENT_LOGIN_SUCCESS = "login_success";
    private static final String EVENT_OFFLINE_SUCCESS = "offline_success";
    private static final String EVENT_USER_INFO_UPDATE = "user_info_update";
    private static final String EVENT_UNREAD_MSG_COUNT = "unread_msg_count";

    private static final String SP_NAME = "login_user";
    private static final String KEY_USER = "user_info";
    private static final String KEY_ACCOUNT = "remember_account";
    private static final String KEY_CIPHER = "remember_cipher";
    private static final String KEY_TOURIST_TOKEN = "tourist_token";
    private static final String KEY_TOURIST_EXPIRED = "tourist_expired";
    private static final String KEY_UPDATE_RESULT = "update_result";
    private static final String KEY_UPDATE_DIALOG_TIME = "update_dialog_time";

    // 非强制更新的弹框间隔：一天
    private static final long UPDATE_DIALOG_INTERVAL = 24L * 60 * 60 * 1000;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String DEFAULT_ORG_NAME = "书香中国";

    private static volatile UserInfoManager instance;

    private LoginApi api;
    private Application application;
    private SharedPreferences sp;
    private boolean loaded;

    private UserInfo userInfo;
    private String rememberAccount;
    private String rememberCipher;
    private String touristToken;
    private long touristExpired;
    private UpdateResult updateResult;

    // 已提示过的过期登录（每次登录只发一次 offline_success）
    private boolean expiryNotified;
    private boolean frontBackRegistered;
    private boolean touristLoading;

    private boolean unreadLoading;
    private boolean unreadLoaded;

    private List<RegionInfo> regionCache;
    private OrgInfo defaultOrgCache;

    private UserInfoManager() {
    }

    public static UserInfoManager get() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ 前后台

    /**
     * Registers activity callbacks once. Counting started activities: 0 -> 1 means the app came to
     * the front. Then an expired login is announced once with "offline_success", and a tourist
     * token is fetched when nobody is logged in and none is held.
     */
    public void listenFrontBack(Application application) {
        if (application == null) {
            return;
        }
        synchronized (this) {
            if (this.application == null) {
                this.application = application;
            }
            if (frontBackRegistered) {
                return;
            }
            frontBackRegistered = true;
        }
        ensureLoaded();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int startCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                startCount++;
                if (startCount == 1) {
                    onAppFront();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startCount > 0) {
                    startCount--;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void onAppFront() {
        boolean notify = false;
        synchronized (this) {
            ensureLoaded();
            if (isTokenInValid() && !expiryNotified) {
                expiryNotified = true;
                syncAppStatics();
                notify = true;
            }
        }
        if (notify) {
            post(EVENT_OFFLINE_SUCCESS, "token_expired");
        }
        if (!isLogin()) {
            refreshTouristToken();
        }
    }

    /**
     * POST caccount/token: a token for a user who is not logged in, used by getUserToken(true).
     */
    private void refreshTouristToken() {
        synchronized (this) {
            if (touristLoading || (!TextUtils.isEmpty(touristToken) && !isPast(touristExpired))) {
                return;
            }
            touristLoading = true;
        }
        Observable<LoginResult> source;
        try {
            source = getApi().touristLogin(passportHost());
        } catch (Exception e) {
            LogUtil.d("UserInfoManager", "tourist token: " + e);
            touristLoading = false;
            return;
        }
        source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        touristLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        touristLoading = false;
                        LogUtil.d("UserInfoManager", "tourist token failed: " + e);
                    }

                    @Override
                    public void onNext(LoginResult result) {
                        if (result != null && result.success && result.result != null
                                && !TextUtils.isEmpty(result.result.token)) {
                            saveTouristToken(result.result.token, deadlineOf(result.result));
                        }
                    }
                });
    }

    private synchronized void saveTouristToken(String token, long deadline) {
        touristToken = token;
        touristExpired = deadline;
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString(KEY_TOURIST_TOKEN, token).putLong(KEY_TOURIST_EXPIRED, deadline).apply();
        }
    }

    // ------------------------------------------------------------------ 用户状态

    /**
     * The logged-in user's token; when nobody is logged in (or the login expired) and
     * withTourist is true, the tourist token from caccount/token. Never null ("" when none).
     */
    public synchronized String getUserToken(boolean withTourist) {
        ensureLoaded();
        if (isLogin()) {
            return userInfo.token;
        }
        if (withTourist && !TextUtils.isEmpty(touristToken) && !isPast(touristExpired)) {
            return touristToken;
        }
        return "";
    }

    public synchronized boolean isLogin() {
        ensureLoaded();
        return hasSession() && !isPast(userInfo.expired);
    }

    /**
     * True while a stored login exists whose token has expired (the user must log in again).
     */
    public synchronized boolean isTokenInValid() {
        ensureLoaded();
        return hasSession() && isPast(userInfo.expired);
    }

    /**
     * The stored user, or null when nobody has logged in (or after offline()).
     */
    public synchronized UserInfo readUserInfo() {
        ensureLoaded();
        return userInfo;
    }

    /**
     * Remembered account for the login form; kept after offline().
     */
    public synchronized String getUserId() {
        ensureLoaded();
        return rememberAccount == null ? "" : rememberAccount;
    }

    /**
     * Remembered password for the login form; kept after offline().
     */
    public synchronized String getUserCipher() {
        ensureLoaded();
        return rememberCipher == null ? "" : rememberCipher;
    }

    public synchronized String getUserNick() {
        ensureLoaded();
        if (userInfo != null && userInfo.account != null && userInfo.account.nick != null) {
            return userInfo.account.nick;
        }
        return "";
    }

    public synchronized String getUserMobile() {
        ensureLoaded();
        if (userInfo != null && userInfo.account != null && userInfo.account.accoAccess != null
                && userInfo.account.accoAccess.mobile != null) {
            return userInfo.account.accoAccess.mobile;
        }
        return "";
    }

    /**
     * Name of the user's organisation when logged in, else the default title "书香中国".
     */
    public synchronized String getUserOrg() {
        if (isLogin() && userInfo.appInfo != null && !TextUtils.isEmpty(userInfo.appInfo.name)) {
            return userInfo.appInfo.name;
        }
        return DEFAULT_ORG_NAME;
    }

    public synchronized boolean isSXFT() {
        ensureLoaded();
        return userInfo != null && userInfo.sxft;
    }

    /**
     * Stores the user as logged in and posts "login_success". account.userId / account.cipher
     * become the remembered account and password (empty or null clears them). The token deadline
     * is normalised into {@code expired} (epoch ms, 0 = never).
     */
    public void loginSuccess(UserInfo info) {
        if (info == null) {
            return;
        }
        synchronized (this) {
            ensureLoaded();
            info.isLogin = true;
            info.expired = deadlineOf(info);
            if (info.account != null) {
                rememberAccount = info.account.userId == null ? "" : info.account.userId;
                rememberCipher = info.account.cipher == null ? "" : info.account.cipher;
            } else {
                rememberAccount = "";
                rememberCipher = "";
            }
            userInfo = info;
            expiryNotified = false;
            saveUser();
            syncAppStatics();
        }
        post(EVENT_LOGIN_SUCCESS, "login");
    }

    /**
     * Drops the session locally (the remembered account and password stay) and posts
     * "offline_success".
     */
    public void offline() {
        synchronized (this) {
            ensureLoaded();
            userInfo = null;
            expiryNotified = false;
            saveUser();
            FBReaderApplication.ISLOGIN = false;
            FBReaderApplication.token = "";
        }
        post(EVENT_OFFLINE_SUCCESS, "offline");
    }

    public void updateNick(String nick) {
        synchronized (this) {
            ensureLoaded();
            if (userInfo == null) {
                return;
            }
            if (userInfo.account == null) {
                userInfo.account = new UserInfo.UserDetail();
            }
            userInfo.account.nick = nick;
            saveUser();
        }
        post(EVENT_USER_INFO_UPDATE, "nick");
    }

    /**
     * Stores the new password as the remembered one (the login form is pre-filled with it).
     */
    public void updateCipher(String cipher) {
        synchronized (this) {
            ensureLoaded();
            rememberCipher = cipher == null ? "" : cipher;
            if (userInfo != null && userInfo.account != null) {
                userInfo.account.cipher = cipher;
            }
            saveUser();
        }
        post(EVENT_USER_INFO_UPDATE, "cipher");
    }

    public void updateMobile(String mobile) {
        synchronized (this) {
            ensureLoaded();
            if (userInfo == null) {
                return;
            }
            if (userInfo.account == null) {
                userInfo.account = new UserInfo.UserDetail();
            }
            if (userInfo.account.accoAccess == null) {
                userInfo.account.accoAccess = new UserInfo.BindDetail();
            }
            userInfo.account.accoAccess.mobile = mobile;
            saveUser();
        }
        post(EVENT_USER_INFO_UPDATE, "mobile");
    }

    /**
     * Parses a LoginResult JSON (the reader-card page hands it over base64-decoded). Null when the
     * text is not a LoginResult.
     */
    public LoginResult parseLoginResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, LoginResult.class);
        } catch (Exception e) {
            LogUtil.d("UserInfoManager", "parseLoginResult: " + e);
            return null;
        }
    }

    // ------------------------------------------------------------------ 登录 / 注册

    /**
     * POST caccount/login {"loginName","password"}.
     */
    public Observable<LoginResult> loginCheck(String account, String pwd) {
        JSONObject body = new JSONObject();
        body.put("loginName", account);
        body.put("password", pwd);
        return schedule(getApi().login(passportHost(), loginAtiak(), toBody(body)));
    }

    /**
     * POST caccount/quick/login {"mobile","code"}.
     */
    public Observable<LoginResult> loginQuick(String mobile, String code) {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("code", code);
        return schedule(getApi().loginQuick(passportHost(), loginAtiak(), toBody(body)));
    }

    /**
     * Account login that also binds a mobile (after error 5151): POST caccount/login
     * {"loginName","password","mobile","code"}.
     */
    public Observable<LoginResult> accountBindMobile(String account, String pwd, String mobile, String code) {
        JSONObject body = new JSONObject();
        body.put("loginName", account);
        body.put("password", pwd);
        body.put("mobile", mobile);
        body.put("code", code);
        return schedule(getApi().login(passportHost(), loginAtiak(), toBody(body)));
    }

    /**
     * POST caccount/register?atiak= {"loginName","password"}.
     */
    public Observable<RegisterResult> register(String atiak, String account, String pwd) {
        JSONObject body = new JSONObject();
        body.put("loginName", account);
        body.put("password", pwd);
        return schedule(getApi().register(passportHost(), atiak, toBody(body)));
    }

    /**
     * DELETE caccount/logout for the current user. The caller calls offline() on success.
     */
    public Observable<LoginResult> logout() {
        String atiak;
        String token;
        synchronized (this) {
            ensureLoaded();
            atiak = userInfo != null && userInfo.appInfo != null ? userInfo.appInfo.atiak : null;
            token = userInfo != null ? userInfo.token : "";
        }
        return schedule(getApi().logout(passportHost(), atiak, token));
    }

    /**
     * DELETE caccount/logout for a token that was never stored (reader-card login left unbound).
     */
    public Observable<LoginResult> logoutForce(String token) {
        return schedule(getApi().logout(passportHost(), null, token));
    }

    // ------------------------------------------------------------------ 验证码 / 校验 / 修改

    /**
     * PUT user/code/sms/{mobile}?check=
     */
    public Observable<JsonResult> getCode(String mobile, int check) {
        return schedule(getApi().getCode(mobile, passportHost(), ApiConfig.SEURITY, getUserToken(true), check));
    }

    /**
     * POST user/password {"mobile","code","password"}.
     */
    public Observable<JsonResult> forgetPwd(String mobile, String code, String pwd) {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("code", code);
        body.put("password", pwd);
        return schedule(getApi().forgetPwd(passportHost(), ApiConfig.SEURITY, getUserToken(true), toBody(body)));
    }

    /**
     * POST auth/binding {"mobile","code"} with the reader-card token.
     */
    public Observable<JsonResult> tokenBindMobile(String token, String mobile, String code) {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("code", code);
        return schedule(getApi().tokenBindMobile(passportHost(), ApiConfig.SEURITY, token, toBody(body)));
    }

    /**
     * POST user/mobile/edit {"mobile","code"}; the caller calls updateMobile on success.
     */
    public Observable<JsonResult> reviseBindMobile(String mobile, String code) {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("code", code);
        return schedule(getApi().reviseBindMobile(passportHost(), ApiConfig.SEURITY, getUserToken(true), toBody(body)));
    }

    /**
     * POST user/loginName/check {"loginName","password"}.
     */
    public Observable<JsonResult> accountVerify(String account, String pwd) {
        JSONObject body = new JSONObject();
        body.put("loginName", account);
        body.put("password", pwd);
        return schedule(getApi().accountVerify(passportHost(), ApiConfig.SEURITY, getUserToken(true), toBody(body)));
    }

    /**
     * POST user/mobile/check {"mobile","code"}.
     */
    public Observable<JsonResult> mobileVerify(String mobile, String code) {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("code", code);
        return schedule(getApi().mobileVerify(passportHost(), ApiConfig.SEURITY, getUserToken(true), toBody(body)));
    }

    /**
     * POST user/edit {"nick"}; the caller calls updateNick on success.
     */
    public Observable<LoginResult> reviseNick(String nick) {
        JSONObject body = new JSONObject();
        body.put("nick", nick);
        return schedule(getApi().editInfo(passportHost(), getUserToken(true), ApiConfig.SEURITY, toBody(body)));
    }

    /**
     * POST user/edit {"oldPassword","newPassword"}.
     */
    public Observable<LoginResult> revisePwd(String oldPwd, String newPwd) {
        JSONObject body = new JSONObject();
        body.put("oldPassword", oldPwd);
        body.put("newPassword", newPwd);
        return schedule(getApi().editInfo(passportHost(), getUserToken(true), ApiConfig.SEURITY, toBody(body)));
    }

    /**
     * POST thirdparty/pwd {"oldPassword","newPassword"} (SXFT accounts).
     */
    public Observable<JsonResult> reviseThirdPwd(String oldPwd, String newPwd) {
        JSONObject body = new JSONObject();
        body.put("oldPassword", oldPwd);
        body.put("newPassword", newPwd);
        return schedule(getApi().reviseThirdPwd(passportHost(), ApiConfig.SEURITY, getUserToken(true), toBody(body)));
    }

    // ------------------------------------------------------------------ 机构

    /**
     * GET app/area/list (text parsed as ReginListResult). The tree is kept in memory after the
     * first successful load. A failed reply becomes onError.
     */
    public Observable<List<RegionInfo>> readRegionList() {
        synchronized (this) {
            if (regionCache != null) {
                return schedule(Observable.just(regionCache));
            }
        }
        Observable<List<RegionInfo>> source = getApi()
                .getRegionList(passportHost(), getUserToken(true), ApiConfig.SEURITY)
                .map(new Func1<String, List<RegionInfo>>() {
                    @Override
                    public List<RegionInfo> call(String text) {
                        ReginListResult result = JSON.parseObject(text, ReginListResult.class);
                        if (result == null || !result.success) {
                            throw new IllegalStateException(result == null ? "empty reply" : result.errorText);
                        }
                        List<RegionInfo> list = result.list != null ? result.list : new ArrayList<RegionInfo>();
                        synchronized (UserInfoManager.this) {
                            regionCache = list;
                        }
                        return list;
                    }
                });
        return schedule(source);
    }

    /**
     * GET app/default; emits the default organisation (null when the server has none).
     */
    public Observable<OrgInfo> readDefaultOrg() {
        synchronized (this) {
            if (defaultOrgCache != null) {
                return schedule(Observable.just(defaultOrgCache));
            }
        }
        Observable<OrgInfo> source = getApi()
                .getDefaultOrg(passportHost(), getUserToken(true), ApiConfig.SEURITY)
                .map(new Func1<OrgDefaultResult, OrgInfo>() {
                    @Override
                    public OrgInfo call(OrgDefaultResult result) {
                        if (result == null || !result.success) {
                            throw new IllegalStateException(result == null ? "empty reply" : result.errorText);
                        }
                        synchronized (UserInfoManager.this) {
                            defaultOrgCache = result.object;
                        }
                        return result.object;
                    }
                });
        return schedule(source);
    }

    /**
     * GET app/search?name=
     */
    public Observable<List<OrgInfo>> getOrgListByName(String name) {
        return schedule(getApi().getOrgListByName(passportHost(), getUserToken(true), name).map(ORG_LIST));
    }

    /**
     * GET app/list/{areaId}
     */
    public Observable<List<OrgInfo>> getOrgListByRegion(int areaId) {
        return schedule(getApi().getOrgListByRegion(areaId, passportHost(), getUserToken(true), ApiConfig.SEURITY).map(ORG_LIST));
    }

    private static final Func1<OrgListResult, List<OrgInfo>> ORG_LIST = new Func1<OrgListResult, List<OrgInfo>>() {
        @Override
        public List<OrgInfo> call(OrgListResult result) {
            if (result == null || !result.success) {
                throw new IllegalStateException(result == null ? "empty reply" : result.errorText);
            }
            return result.list != null ? result.list : new ArrayList<OrgInfo>();
        }
    };

    // ------------------------------------------------------------------ 版本更新

    /**
     * POST app/cmpt/version/mobileandroidcurrent on SERVER_URL.
     */
    public Observable<UpdateResult> checkUpdate() {
        return schedule(getApi().checkUpdate(serverHost(), getUserToken(true)));
    }

    public void saveUpdateResult(UpdateResult result) {
        synchronized (this) {
            ensureLoaded();
            updateResult = result;
            SharedPreferences p = prefs();
            if (p != null) {
                p.edit().putString(KEY_UPDATE_RESULT, result == null ? "" : JSON.toJSONString(result)).apply();
            }
        }
    }

    /**
     * True when the saved result names a newer build than this app (buildNo against versionCode;
     * when either is not a number, version against versionName), and either the update is forced
     * (forceUpdate == 1: every time) or the dialog was not shown in the last 24 hours.
     */
    public synchronized boolean canShowUpdateDialog() {
        ensureLoaded();
        if (updateResult == null || !updateResult.success || updateResult.object == null) {
            return false;
        }
        UpdateResult.Detail detail = updateResult.object;
        if (TextUtils.isEmpty(detail.downloadUrl) || !isNewer(detail)) {
            return false;
        }
        if (detail.forceUpdate == 1) {
            return true;
        }
        SharedPreferences p = prefs();
        long last = p != null ? p.getLong(KEY_UPDATE_DIALOG_TIME, 0) : 0;
        return System.currentTimeMillis() - last >= UPDATE_DIALOG_INTERVAL;
    }

    public synchronized void recordUpdateDialogTime() {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putLong(KEY_UPDATE_DIALOG_TIME, System.currentTimeMillis()).apply();
        }
    }

    private boolean isNewer(UpdateResult.Detail detail) {
        Pair<String, String> local = AppUtil.getVersion();
        if (local == null) {
            return true;
        }
        try {
            return Long.parseLong(detail.buildNo.trim()) > Long.parseLong(local.second);
        } catch (Exception e) {
            // buildNo or versionCode not numeric: fall back to comparing the version names
        }
        return !TextUtils.isEmpty(detail.version) && !TextUtils.equals(detail.version, local.first);
    }

    // ------------------------------------------------------------------ 未读消息（好书推荐）

    /**
     * Counts the recommended books not yet opened (ReaderBizManager.loadRecomBooks page 1, up to
     * 1000) and posts "unread_msg_count". With force false a count already loaded in this process
     * is posted again without a request.
     */
    public void loadUnreadMsg(boolean force) {
        synchronized (this) {
            if (unreadLoading) {
                return;
            }
            if (!force && unreadLoaded) {
                notifyUnreadMsgCount(GloableParams.notReadMessageCount);
                return;
            }
            unreadLoading = true;
        }
        try {
            ReaderBizManager.get().loadRecomBooks(1, 1000).subscribe(new Subscriber<RecomBooksResult>() {
                @Override
                public void onCompleted() {
                    unreadLoading = false;
                }

                @Override
                public void onError(Throwable e) {
                    unreadLoading = false;
                    LogUtil.d("UserInfoManager", "unread msg failed: " + e);
                }

                @Override
                public void onNext(RecomBooksResult result) {
                    if (result == null || !result.success) {
                        return;
                    }
                    int count = 0;
                    if (result.list != null) {
                        for (RecommendBook book : result.list) {
                            if (!isRecomBookMsgRead(book)) {
                                count++;
                            }
                        }
                    }
                    unreadLoaded = true;
                    notifyUnreadMsgCount(count);
                }
            });
        } catch (Exception e) {
            unreadLoading = false;
            LogUtil.d("UserInfoManager", "unread msg: " + e);
        }
    }

    public void notifyUnreadMsgCount(int count) {
        if (count < 0) {
            count = 0;
        }
        GloableParams.notReadMessageCount = count;
        post(EVENT_UNREAD_MSG_COUNT, count);
    }

    /**
     * A recommendation is read once DBUtils holds a row with its detailUrl and pushTime
     * (RecomBookActivity stores it with addRecomBookByTime when opened).
     */
    public boolean isRecomBookMsgRead(RecommendBook book) {
        if (book == null) {
            return true;
        }
        try {
            String url = book.getDetailUrl() == null ? "" : book.getDetailUrl();
            String time = book.getPushTime() == null ? "" : book.getPushTime();
            List<RecommendBook> list = DBUtils.getInstance().getRecomBookByTime(url, time);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            LogUtil.d("UserInfoManager", "isRecomBookMsgRead: " + e);
            return false;
        }
    }

    // ------------------------------------------------------------------ 内部

    private boolean hasSession() {
        return userInfo != null && userInfo.isLogin && !TextUtils.isEmpty(userInfo.token);
    }

    private static boolean isPast(long deadline) {
        return deadline > 0 && System.currentTimeMillis() >= deadline;
    }

    /**
     * Token deadline in epoch ms: {@code expired} when set (a value below 10^12 is taken as
     * seconds), else now + {@code expiresIn} seconds, else 0 (no expiry).
     */
    private static long deadlineOf(UserInfo info) {
        if (info.expired > 0) {
            return info.expired < 1000000000000L ? info.expired * 1000 : info.expired;
        }
        if (info.expiresIn > 0) {
            return System.currentTimeMillis() + info.expiresIn * 1000;
        }
        return 0;
    }

    /**
     * Keeps the old code's statics in step: FBReaderApplication.ISLOGIN and, while logged in,
     * FBReaderApplication.token (the old store code sends it as its token).
     */
    private void syncAppStatics() {
        boolean login = isLogin();
        FBReaderApplication.ISLOGIN = login;
        if (login) {
            FBReaderApplication.token = userInfo.token;
        } else if (userInfo != null && TextUtils.equals(FBReaderApplication.token, userInfo.token)) {
            FBReaderApplication.token = "";
        }
    }

    private SharedPreferences prefs() {
        if (sp == null) {
            Context context = EnvConfig.application != null ? EnvConfig.application : application;
            if (context != null) {
                sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            }
        }
        return sp;
    }

    private synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        SharedPreferences p = prefs();
        if (p == null) {
            return; // no context yet: memory only, try again next time
        }
        loaded = true;
        try {
            String json = p.getString(KEY_USER, "");
            if (!TextUtils.isEmpty(json)) {
                userInfo = JSON.parseObject(json, UserInfo.class);
            }
            String update = p.getString(KEY_UPDATE_RESULT, "");
            if (!TextUtils.isEmpty(update) && updateResult == null) {
                updateResult = JSON.parseObject(update, UpdateResult.class);
            }
        } catch (Exception e) {
            LogUtil.d("UserInfoManager", "restore user: " + e);
            userInfo = null;
        }
        rememberAccount = p.getString(KEY_ACCOUNT, "");
        rememberCipher = p.getString(KEY_CIPHER, "");
        touristToken = p.getString(KEY_TOURIST_TOKEN, "");
        touristExpired = p.getLong(KEY_TOURIST_EXPIRED, 0);
        syncAppStatics();
    }

    private void saveUser() {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        p.edit()
                .putString(KEY_USER, userInfo == null ? "" : JSON.toJSONString(userInfo))
                .putString(KEY_ACCOUNT, rememberAccount == null ? "" : rememberAccount)
                .putString(KEY_CIPHER, rememberCipher == null ? "" : rememberCipher)
                .apply();
    }

    /**
     * The organisation key sent with login: the one of the user who logged in last, or none
     * (the server then finds the account itself).
     */
    private synchronized String loginAtiak() {
        ensureLoaded();
        if (userInfo != null && userInfo.appInfo != null && !TextUtils.isEmpty(userInfo.appInfo.atiak)) {
            return userInfo.appInfo.atiak;
        }
        return null;
    }

    private synchronized LoginApi getApi() {
        if (api == null) {
            api = NetProvider.get().createApi(LoginApi.class);
        }
        return api;
    }

    private static String passportHost() {
        return trimSlash(WebParams.PASSPORT_URL);
    }

    private static String serverHost() {
        return trimSlash(WebParams.SERVER_URL);
    }

    private static String trimSlash(String host) {
        if (host == null) {
            return null;
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    private static RequestBody toBody(JSONObject body) {
        return RequestBody.create(JSON_TYPE, body.toJSONString());
    }

    private static <T> Observable<T> schedule(Observable<T> source) {
        return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void post(String key, Object value) {
        LiveEventBus.get().with(key).post(value);
    }
}
