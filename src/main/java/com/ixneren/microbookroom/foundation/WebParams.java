/*
 * Mutable URL registry for the app's servers, switched between an online and a test environment at
 * startup. Static initializers first build every URL from the online hosts. init then chooses the
 * environment: in debug it reads the stored value under APP_ENV, defaulting to TEST; otherwise it
 * keeps curEnv. online() or test() overwrites the base hosts, and buildUrls recomputes every
 * derived endpoint from them. Because the derived strings are concatenated copies, they follow the
 * environment only after buildUrls runs, so code that reads them before init sees online values.
 */
package com.ixneren.microbookroom.foundation;

import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.tencent.mmkv.MMKV;

public class WebParams {

    public static final String BASE_URL_WITH_APP99 = "app99";

    /**
     * Starts at ONLINE; init replaces it only in debug mode, and isTest reports from it.
     */
    public static int curEnv = 1;

    public static final int ONLINE = 1;
    public static final int TEST = 2;

    /**
     * Declared before the fields that concatenate it, so class loading builds those fields from
     * this online value.
     */
    public static String SERVER_URL = "http://cahd.readhub.example/";
    public static String URL_INDEX = "http://mobile.readhub.example";
    public static String PASSPORT_URL = "https://passport.readhub.example";
    public static String HOST_RESOURCES = "https://resources.readhub.example";

    public static String RDCARD_HOME_URL = "http://www.readhub.example/jjtheme/readCardLogin/index.html";

    public static String SERVER_INTERFACE_URL = "http://www.readhub.example/";


    public static final String BASE_URL_WITH_IXNEREN = ".readhub.example/";

    //在线商城
    // 在线商城文件下载地址（对应源文件）
    public static String ONLINESTORE_DOWNLOAD_URL_HEADER = "https://resources.readhub.example/v3";
    // 在线商城文件下载地址（对应预览文件--书籍）
    public static String ONLINESTORE_DOWNLOAD_URL_HEADER_BOOK = "https://resources.readhub.example/v3/book";
    // 在线商城文件下载地址（对应预览文件--音频）
    public static String ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO = "https://resources.readhub.example/v3/audio";
    // 在线商城资源图片下载地址
    public static String ONLINESTORE_RESOURCE_DOWNLOAD_URL_HEADER = "https://resources.readhub.example";

    //APP打包
    public static String BASE_URL_WITH_APP = "//app99.readhub.example/";

    // 版本更新
    public static String APP_UPDARE = SERVER_URL + "app/cmpt/version/mobileandroidcurrent";
    // 广告接口
    public static String ADVERT = SERVER_URL + "advert/mobilecurrent";


    /**
     * Intermediate base for the openapi endpoints; CLOUD_*, GET_AUDIO_NAME and GET_ACTIVE_MSG are
     * built on it.
     */
    public static String SERVER_ADDRESS = SERVER_URL + "openapi/";
    /**
     * Token and shelf endpoints use SERVER_INTERFACE_URL rather than SERVER_URL, so they switch
     * host with that field.
     */
    public static String GET_TOKEN = SERVER_INTERFACE_URL + "interface/abookshelf/token/getToken";
    public static String CLOUD_BOOK_DETAIL = SERVER_ADDRESS + "book/detail";
    public static String CLOUD_BOOK_DOWNLOAD = SERVER_ADDRESS + "book/downloadurl";

    public static String CLOUD_AUDIO_DETAIL = SERVER_ADDRESS + "audio/detail";
    public static String CLOUD_AUDIO_LIST = SERVER_ADDRESS + "audio/episode/list";
    public static String CLOUD_AUDIO_DOWNLOAD = SERVER_ADDRESS + "audio/episode/downloadurl";

    public static String GET_BOOK_SHID = SERVER_INTERFACE_URL + "interface/abookshelf/book/";
    public static String GET_LISTEN_SHID = SERVER_INTERFACE_URL + "interface/abookshelf/audio/";
    public static String GET_AUDIO_NAME = SERVER_ADDRESS + "audio/episode/detail";
    public static String GET_ACTIVE_MSG = SERVER_ADDRESS + "banner/getActivityByBannerId";


    public static final String APP_ENV = "app_env";

    /**
     * Must run after MMKV is initialized, since debug mode reads from the default store.
     */
    public static void init() {
        if (EnvConfig.DEBUG) {
            curEnv = MMKV.defaultMMKV().decodeInt(APP_ENV, TEST);
        }
        // An unknown stored value, e.g. 3, falls to default and gets online hosts, but curEnv
        // keeps 3, so isTest returns false.
        switch (curEnv) {
            case ONLINE:
                LogUtil.d("线上环境");
                online();
                break;

            case TEST:
                LogUtil.d("测试环境");
                test();
                break;
            default:
                online();
                break;
        }
        // Must come after online() or test(), otherwise the derived URLs keep the hosts computed
        // at class load.
        buildUrls();
    }

    /**
     * Recomputes only the concatenated endpoints; the base hosts and store URLs are set directly
     * by online() and test().
     */
    private static void buildUrls() {
        APP_UPDARE = SERVER_URL + "app/cmpt/version/mobileandroidcurrent";
        ADVERT = SERVER_URL + "advert/mobilecurrent";
        SERVER_ADDRESS = SERVER_URL + "openapi/";
        GET_TOKEN = SERVER_INTERFACE_URL + "interface/abookshelf/token/getToken";
        CLOUD_BOOK_DETAIL = SERVER_ADDRESS + "book/detail";
        CLOUD_BOOK_DOWNLOAD = SERVER_ADDRESS + "book/downloadurl";
        CLOUD_AUDIO_DETAIL = SERVER_ADDRESS + "audio/detail";
        CLOUD_AUDIO_LIST = SERVER_ADDRESS + "audio/episode/list";
        CLOUD_AUDIO_DOWNLOAD = SERVER_ADDRESS + "audio/episode/downloadurl";
        GET_BOOK_SHID = SERVER_INTERFACE_URL + "interface/abookshelf/book/";
        GET_LISTEN_SHID = SERVER_INTERFACE_URL + "interface/abookshelf/audio/";
        GET_AUDIO_NAME = SERVER_ADDRESS + "audio/episode/detail";
        GET_ACTIVE_MSG = SERVER_ADDRESS + "banner/getActivityByBannerId";
    }

    /**
     * Resets the same fields as test(), so switching environments overwrites every host it sets.
     */
    private static void online() {
        SERVER_URL = "http://cahd.readhub.example/";
        SERVER_INTERFACE_URL = "http://www.readhub.example/";
        URL_INDEX = "http://mobile.readhub.example";
        PASSPORT_URL = "https://passport.readhub.example";
        HOST_RESOURCES = "https://resources.readhub.example";

        //在线商城
        ONLINESTORE_DOWNLOAD_URL_HEADER = "https://resources.readhub.example/v3";
        ONLINESTORE_DOWNLOAD_URL_HEADER_BOOK = "https://resources.readhub.example/v3/book";
        ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO = "https://resources.readhub.example/v3/audio";
        ONLINESTORE_RESOURCE_DOWNLOAD_URL_HEADER = "https://resources.readhub.example";

        //APP打包
        BASE_URL_WITH_APP = "//app99.readhub.example/";

        //读卡
        RDCARD_HOME_URL = "http://www.readhub.example/jjtheme/readCardLogin/index.html";
    }

    /**
     * Test passport and resource hosts use http, while the test store download hosts use https.
     */
    private static void test() {
        SERVER_URL = "http://cahd-test.readhub.example/";
        SERVER_INTERFACE_URL = "http://interface-test.readhub.example/";
        URL_INDEX = "http://mobile-test.readhub.example";
        PASSPORT_URL = "http://passport-test.readhub.example";
        HOST_RESOURCES = "http://resources-test.readhub.example";

        //在线商城
        ONLINESTORE_DOWNLOAD_URL_HEADER = "https://resources-test.readhub.example/v3";
        ONLINESTORE_DOWNLOAD_URL_HEADER_BOOK = "https://resources-test.readhub.example/v3/book";
        ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO = "https://resources-test.readhub.example/v3/audio";
        ONLINESTORE_RESOURCE_DOWNLOAD_URL_HEADER = "https://resources-test.readhub.example";

        //APP打包
        BASE_URL_WITH_APP = "//app99-test.readhub.example/";

        //读卡
        RDCARD_HOME_URL = "http://nqcx-test.w.readhub.example/jjtheme/readCardLogin/index2.html";
    }

    /**
     * True only when curEnv is exactly TEST; a stored unknown value falls back to online hosts and
     * reports false.
     */
    public static boolean isTest() {
        return curEnv == TEST;
    }
}
