/*
 * Holds app-wide constants and static helpers for storage paths, URL building and parsing, network
 * checks, boolean preferences and a confirm dialog. The path helpers build on getSDCardPath and
 * create their directories on demand. handlerUrl turns a scanned or shared link into a UrlInfo: it
 * cuts out the query, splits it with getBookInfoMap and reads each field through value, which
 * accepts several parameter names. The network and preference helpers accept a null context and
 * fall back through appContext to EnvConfig.application.
 */
package com.ixneren.microbookroom.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.bean.UrlInfo;
import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.util.NetWorkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 常量与通用方法：存储路径、URL 拼接与解析、网络类型、布尔偏好设置、提示对话框。
 * Paths live under the external storage root: &lt;sd&gt;/MicrobookRoom/{Books,Tings/&lt;bookId&gt;,Covers}.
 */
public class ConstantUtil {
    private static final String TAG = "ConstantUtil";

    /**
     * 友盟统计事件：下载（参数 "success"/"fail"）
     */
    public static final String UMDOWNLOAD_EVENTID = "um_download";
    /**
     * 友盟统计事件：分享
     */
    public static final String UMSHARE_EVENTID = "um_share";

    /**
     * 应用根目录名（外部存储下）
     */
    public static final String APP_DIR = "MicrobookRoom";
    /**
     * 微书房大屏所在的 WiFi 名称
     */
    public static final String WEISHUFANG_SSID = "weishufang";

    /**
     * 网络类型：WiFi（含有线网络）
     */
    public static final int NETWORK_WIFI = 1;
    /**
     * 网络类型：移动数据（及其他按流量计费的连接）
     */
    public static final int NETWORK_MOBILE = 0;

    /**
     * 布尔偏好设置所在的 SharedPreferences 文件
     */
    private static final String PREFERENCE_NAME = "microbookroom_config";
    /**
     * 这些键没有保存过时读为 false；其余键（firstInstall、dataMigration 等首次运行标志）读为 true。
     */
    private static final Set<String> PREFERENCES_DEFAULT_FALSE = new HashSet<>(Arrays.asList(
            "download_type_mobile" // 允许移动网络下直接下载
    ));

    private ConstantUtil() {
    }

    // ------------------------------------------------------------------ 路径

    /**
     * SD 卡（外部存储）根目录的绝对路径，例如 /storage/emulated/0。
     * When external storage is not mounted, the app's private files dir is used instead.
     */
    public static String getSDCardPath() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        }
        // If external storage is unmounted, the app's private files dir is used. Only when the
        // application is also unset does it fall back to the external storage directory regardless
        // of its state.
        if (dir == null && EnvConfig.application != null) {
            dir = EnvConfig.application.getFilesDir();
        }
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 封面目录 &lt;sd&gt;/MicrobookRoom/Covers（不存在时创建）
     */
    public static String getCoverDir() {
        // Rebuilt on each call, so a change in storage state between calls changes the returned
        // directory.
        File dir = new File(getSDCardPath() + File.separator + APP_DIR + File.separator + "Covers");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 封面文件路径，例如 getCoverPath("123.png") = &lt;sd&gt;/MicrobookRoom/Covers/123.png
     */
    public static String getCoverPath(String fileName) {
        // fileName is appended as given; getCoverDir creates the Covers directory on the way.
        return getCoverDir() + File.separator + fileName;
    }

    /**
     * 听书章节文件路径 &lt;sd&gt;/MicrobookRoom/Tings/&lt;bookId&gt;/&lt;fileName&gt;（目录不存在时创建）。
     * 例如 ("12", "12-3.mp3") -> &lt;sd&gt;/MicrobookRoom/Tings/12/12-3.mp3
     */
    public static String getChapterStoragePath(String bookId, String fileName) {
        // bookId is used as the directory name as given, so all of one book's chapters share one
        // folder.
        File dir = new File(getSDCardPath() + File.separator + APP_DIR + File.separator + "Tings" + File.separator + bookId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * 删除文件，或递归删除目录及其内容。null 或不存在时什么也不做。
     */
    public static void deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        // A failed delete is only logged; callers get no result.
        if (!file.delete()) {
            LogUtils.e(TAG, "delete failed: " + file.getAbsolutePath());
        }
    }

    /**
     * 旧版书籍（或其章节）的文件是否已在本地：chapter 不为空时看章节文件，否则看书籍文件。
     * An empty file counts as missing.
     */
    public static boolean isBookFileExist(BookInfo bookInfo, Chapter chapter) {
        String path = null;
        if (chapter != null) {
            path = chapter.getBookPath();
        } else if (bookInfo != null) {
            path = bookInfo.getBookPath();
        }
        // Goes through BookUtils.isBookNull, so a null path, a missing file, a directory or a
        // zero-length file all count as absent.
        return !BookUtils.isBookNull(path);
    }

    // ------------------------------------------------------------------ URL

    /**
     * 把参数拼到 url 后面（键和值都做 UTF-8 URL 编码，null 值记为空串）。
     * 例如 getURL("http://h/p", {token=a b}) = "http://h/p?token=a%20b"；url 已带 "?" 时用 "&" 连接。
     */
    public static String getURL(String url, Map<String, String> params) {
        // With a null url and non-empty params, the result starts with "?".
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (params == null || params.isEmpty()) {
            return sb.toString();
        }
        String base = sb.toString();
        boolean first;
        if (base.indexOf('?') < 0) {
            sb.append('?');
            first = true;
        } else {
            first = base.endsWith("?") || base.endsWith("&");
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key are skipped entirely and do not use up the first-parameter
            // slot.
            if (entry.getKey() == null) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 把 "k1=v1&k2=v2" 形式的参数串按 separator 拆成 Map。
     * 只在第一个 "=" 处拆分，没有 "=" 的项值为 ""，空键忽略，重复的键以后出现的为准；
     * 含 "%" 的值按 UTF-8 做 URL 解码。null 返回空 Map。
     */
    public static HashMap<String, String> getBookInfoMap(String query, String separator) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        // Pattern.quote makes the separator literal, so "|" splits on the pipe character instead
        // of acting as a regex; an empty separator keeps the whole query as one entry.
        String[] parts = TextUtils.isEmpty(separator)
                ? new String[]{query}
                : query.split(Pattern.quote(separator));
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            int eq = part.indexOf('=');
            // Only the key is trimmed: " a = b " gives key "a" and value " b ".
            String key = (eq >= 0 ? part.substring(0, eq) : part).trim();
            String value = eq >= 0 ? part.substring(eq + 1) : "";
            if (key.isEmpty()) {
                continue;
            }
            // decode leaves values without '%' untouched, so the '+' in "q=a+b" stays a plus
            // rather than becoming a space.
            map.put(key, decode(value));
        }
        return map;
    }

    /**
     * 解析下载二维码 / 分享链接（".../DownloadApp/index?id=..&t=..&f=..&shId=..&bookKind=.."，
     * 大屏二维码另带 ip、n、e）为 UrlInfo。
     * <ul>
     * <li>id（或 bookId）-> bookId；t（或 bookType）-> bookType，没有时为 0（电子书），不是数字时为 -1（不下载）</li>
     * <li>f -> fromStr（"0" 为书城）；ip -> ip（大屏局域网地址）；n -> bookName；e -> ext</li>
     * <li>shId、bookKind、episodeShId、token、cmptCode 同名；p（或 appId）-> appId；a（或 account）-> account</li>
     * <li>chapterId（或 cid）-> chapterId，没有时取 e 去掉扩展名，例如 e=12.mp3 -> 12</li>
     * <li>try（或 isTry）为 "1"/"true" 时为试读</li>
     * </ul>
     * 没有 "?" 参数部分时提示并返回 null。
     */
    public static UrlInfo handlerUrl(String qrUrl) {
        int q = qrUrl == null ? -1 : qrUrl.indexOf('?');
        if (q < 0 || q == qrUrl.length() - 1) {
            LogUtils.e(TAG, "handlerUrl: no query in " + qrUrl);
            ToastUtils.showToast("获取书籍信息失败！");
            return null;
        }
        String query = qrUrl.substring(q + 1);
        // Anything after '#' is a fragment and is cut off before splitting, so "id=5#top" yields
        // id "5".
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        HashMap<String, String> map = getBookInfoMap(query, "&");

        UrlInfo info = new UrlInfo();
        info.setUrl(qrUrl);
        // Each value call takes the first listed name that is present, even when its value is
        // empty: "id=&bookId=7" gives bookId "".
        info.setBookId(value(map, "id", "bookId"));
        String type = value(map, "t", "bookType");
        if (!TextUtils.isEmpty(type)) {
            try {
                info.setBookType(Integer.parseInt(type.trim()));
            } catch (NumberFormatException e) {
                info.setBookType(-1);
            }
        }
        info.setFromStr(value(map, "f", "fromStr"));
        info.setIp(value(map, "ip"));
        info.setBookName(value(map, "n", "bookName", "name"));
        info.setExt(value(map, "e", "ext"));
        info.setShId(value(map, "shId", "shid"));
        info.setBookKind(value(map, "bookKind"));
        info.setEpisodeShId(value(map, "episodeShId"));
        info.setToken(value(map, "token"));
        info.setCmptCode(value(map, "cmptCode"));
        info.setAppId(value(map, "p", "appId"));
        info.setAccount(value(map, "a", "account"));
        String chapterId = value(map, "chapterId", "cid");
        // lastIndexOf('.') > 0 requires something before the dot, so e=".mp3" gives no chapterId,
        // while e="a.b.mp3" gives "a.b".
        if (chapterId == null && info.getExt() != null && info.getExt().lastIndexOf('.') > 0) {
            chapterId = info.getExt().substring(0, info.getExt().lastIndexOf('.'));
        }
        info.setChapterId(chapterId);
        String isTry = value(map, "try", "isTry");
        // Any other value, such as "yes", or a missing parameter means not a trial.
        info.setTry("1".equals(isTry) || "true".equalsIgnoreCase(isTry));
        return info;
    }

    /**
     * Returns the value for the first key present in the map, or null when none is.
     */
    private static String value(Map<String, String> map, String... keys) {
        for (String key : keys) {
            String v = map.get(key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // 空格编码为 %20（而不是 "+"），服务端无论按哪种规则解码都得到空格
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String decode(String s) {
        // Values without '%' are returned unchanged; malformed escapes such as "%zz" make
        // URLDecoder throw, and then the raw text is returned instead.
        if (s == null || s.indexOf('%') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ 网络

    /**
     * 当前网络类型：null 无网络，1 WiFi（或有线），0 移动数据（或其他连接）
     */
    public static Integer getActiveNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return null;
        }
        int type = info.getType();
        // Ethernet is grouped with WiFi; every other connected type reports as mobile.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtil.isAvailable(context);
    }

    /**
     * 是否连着 WiFi（有线网络也算）
     */
    public static boolean isWifi(Context context) {
        Integer type = getActiveNetworkType(context);
        // The null check comes first because unboxing a null Integer would throw.
        return type != null && type == NETWORK_WIFI;
    }

    /**
     * 当前连的 WiFi 是否为微书房大屏的 "weishufang"（SSID 去掉引号后比较，不区分大小写）
     */
    public static boolean isWeishufang(Context context) {
        if (!isWifi(context)) {
            return false;
        }
        try {
            WifiManager wm = (WifiManager) appContext(context).getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm != null ? wm.getConnectionInfo() : null;
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
            if (ssid == null) {
                return false;
            }
            // SSIDs come back in quotes when they are UTF-8 text; the length check stops a lone
            // '"' from being treated as a quoted pair.
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return WEISHUFANG_SSID.equalsIgnoreCase(ssid);
        } catch (Exception e) {
            LogUtils.e(TAG, "isWeishufang: " + e.getMessage());
            return false;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        Context ctx = appContext(context);
        // appContext can still return null when no context was passed and the application is not
        // set.
        if (ctx == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            LogUtils.e(TAG, "activeNetwork: " + e.getMessage());
            return null;
        }
    }

    private static Context appContext(Context context) {
        if (context == null) {
            return EnvConfig.application;
        }
        Context app = context.getApplicationContext();
        // The application context is preferred so system services are not tied to a short-lived
        // activity.
        return app != null ? app : context;
    }

    // ------------------------------------------------------------------ 偏好设置

    /**
     * 读取布尔偏好。没保存过时：download_type_mobile 为 false，其余（firstInstall、dataMigration 等）为 true。
     */
    public static boolean getPreference(Context context, String key) {
        Context ctx = appContext(context);
        // The default is decided before the context check, so even without a context, callers get
        // false for download_type_mobile and true for other keys.
        boolean def = !PREFERENCES_DEFAULT_FALSE.contains(key);
        if (ctx == null) {
            return def;
        }
        return preferences(ctx).getBoolean(key, def);
    }

    /**
     * 保存布尔偏好（同步写入）
     */
    public static void savePreference(Context context, String key, boolean value) {
        Context ctx = appContext(context);
        if (ctx == null) {
            return;
        }
        preferences(ctx).edit().putBoolean(key, value).commit();
    }

    /**
     * Every boolean preference lives in the one private file named by PREFERENCE_NAME.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ 对话框

    /**
     * 两个按钮的提示框（SweetAlertDialog）。cancelable 为 false 时只能点按钮关闭（返回键和点外部无效）。
     * 监听为 null 时对应按钮只关闭对话框。
     */
    public static void showMyAlertDialog(Context context, String title, String message, String confirmText,
                                         String cancelText, SweetAlertDialog.OnSweetClickListener confirmListener,
                                         SweetAlertDialog.OnSweetClickListener cancelListener, boolean cancelable) {
        // showCancelButton(true) means both buttons are shown, whatever cancelText is.
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .showCancelButton(true)
                .setConfirmClickListener(confirmListener)
                .setCancelClickListener(cancelListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
