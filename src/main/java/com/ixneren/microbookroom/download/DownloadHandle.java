/*
 * Sends a scanned code or bookstore link down one of three download paths: a LAN download from the
 * host named in the code, a cloud download, or the online bookstore download. handleDownload
 * checks the network and sorts the URL. The next step depends on the network type (WiFi or
 * mobile), whether the code carries an IP, and whether the phone is on the weishufang WiFi. Cloud
 * paths need an shId, and when it is missing they first fetch it from a detail endpoint chosen by
 * book type. The LAN path first probes the host with MyAsyncTask, then starts LocalDownload or
 * shows a retry dialog. The one shared instance keeps the Context from the latest handleDownload
 * call, and every dialog and download uses it, so handleDownload must run before any other path.
 */
package com.ixneren.microbookroom.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.HandleOnLineDownload;
import com.ixneren.microbookroom.bean.LocalShId;
import com.ixneren.microbookroom.bean.UrlInfo;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.mupdf.AsyncTask;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.HandleBookDialog;
import com.ixneren.onlinebookstore.BaseActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class DownloadHandle {

    /**
     * Created lazily in getInstance; the second null check inside the class lock ensures that
     * threads racing on the first call still end up with one instance.
     */
    private static DownloadHandle downloadHandle;
    /**
     * Replaced on every handleDownload call and read when dialogs, wifiConform casts and downloads
     * run, so a callback still pending uses whatever context the latest call set.
     */
    private Context context;

    /**
     * Private, so getInstance is the only way to obtain the handler.
     */
    private DownloadHandle(){

    }

    /**
     * Checks without locking first so that later calls skip the synchronized block once the
     * instance exists.
     */
    public static DownloadHandle getInstance() {
        if (null == downloadHandle){
            synchronized (DownloadHandle.class){
                if (null == downloadHandle){
                    downloadHandle = new DownloadHandle();
                }
            }
        }
        return  downloadHandle;
    }

    /**
     * Entry point for a scanned QR code or a bookstore link. It requires a network and a URL
     * containing WebParams.BASE_URL_WITH_IXNEREN (the app's own domain). "app99" URLs are parsed
     * as QR codes; bookstore-header URLs are built from more, which must then be non-null.
     */
    public void handleDownload(final String url, boolean isTry,String path, final IAddNewBookTask addNewTask,final IAddNewListenTask addNewListenTask , Context context, HandleOnLineDownload more) {
        // Must be assigned before any branch below, because the private helpers and MyAsyncTask
        // read this field rather than taking a parameter.
        this.context = context;
        LogUtils.e("-----handleDownload---",url + "");
        // A null type is treated as no connection and ends the call with a toast. The switch below
        // handles only 1 and 0, so any other type value does nothing on the app99 path.
        Integer type = ConstantUtil.getActiveNetworkType(context);
        if (type == null) {
            ToastUtils.showToast(context.getString(R.string.net_connection_error));
            return;
        }
        if (url.contains(WebParams.BASE_URL_WITH_IXNEREN)) {//初次筛选是否为二维码
            if (url.contains("app99")) {
                // handlerUrl may give back null for a URL it cannot parse, and the call then ends
                // with no message.
                UrlInfo urlInfo = ConstantUtil.handlerUrl(url);
                if (urlInfo == null){
                    return;
                }

                // A from value of "0" sends even an app99 code straight to
                // OnlineBookstoreDownload, skipping the network branching and the login checks.
                if ("0".equals(urlInfo.getFromStr())){
                    new OnlineBookstoreDownload().download(urlInfo, addNewTask, addNewListenTask,context,path);
                } else {
                    // 1: WiFi, 0: mobile network
                    switch (type) {
                        case 1:
                            handleWiFiNet(urlInfo, addNewTask, addNewListenTask);
                            break;
                        case 0:
                            // On mobile data a login is required before any download path, whereas
                            // the WiFi branch checks login only on its cloud routes.
                            if (!UserInfoManager.get().isLogin()){
                                ToastUtils.showToast("登录后可下载");
                                return;
                            }
                            handleMobileNet(urlInfo, addNewTask, addNewListenTask);
                            break;
                    }
                }

            } else if (url.startsWith(WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER)) {
                UrlInfo onlineUrlInfo = null;
                if (url.startsWith(WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_BOOK)) {
                    onlineUrlInfo = getOnlineUrlInfo(url, isTry, more);//来自书城
                } else if (url.startsWith(WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO)) {
                    onlineUrlInfo = getOnlineListenBookUrlInfo(url, more);//来自书城的听书
                }
                new OnlineBookstoreDownload().download(onlineUrlInfo, addNewTask, addNewListenTask,context,path);
            } else {
                ToastUtils.showToast("请扫描与微书房有关的二维码...");
            }
        } else {
            ToastUtils.showToast("请扫描与微书房有关的二维码...");
        }
    }

    /**
     * 处理移动网络下载
     * @param urlInfo
     * @param addNewTask
     * @param addNewListenTask
     */
    private void handleMobileNet(final UrlInfo urlInfo, final IAddNewBookTask addNewTask, final IAddNewListenTask addNewListenTask) {
        //去微书房云端下载
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.getIp())) {
            // A code with an IP names a LAN host, so the user is first offered the weishufang
            // WiFi, or a cloud download after confirming mobile data.
            connectWifiOrDownloadFromCloun(urlInfo, addNewTask, addNewListenTask);
        } else {
            ((BaseActivity)context).wifiConform(new BaseActivity.WifiConformListener() {
                @Override
                public void allow() {
                    // Runs only after the hosting BaseActivity's wifiConform reports consent, so
                    // the context passed to handleDownload must be a BaseActivity.
                    useMobileNetDownload(urlInfo, addNewTask, addNewListenTask);
                }
            });
        }
    }

    /**
     * 处理WiFi网络下载
     * @param urlInfo
     * @param addNewTask
     * @param addNewListenTask
     */
    private void handleWiFiNet(final UrlInfo urlInfo, final IAddNewBookTask addNewTask, final IAddNewListenTask addNewListenTask) {
        // A null UrlInfo from handlerUrl ends here with no message.
        if (urlInfo == null) {
            return;
        }

        LogUtil.d("二维码解析结果", new Gson().toJson(urlInfo));

        // With an IP and the phone on weishufang, the LAN host is probed. With an IP on another
        // network, types 6 and 7 send the user to WiFi settings while other types fall back to the
        // cloud. Without an IP, only the cloud is tried.
        if (!TextUtils.isEmpty(urlInfo.getIp())) {
            LogUtil.d("来自大屏，其ip为：", urlInfo.getIp());
            //来自大屏
            if (ConstantUtil.isWeishufang(context)) {
                LogUtil.d("wifi连的是weishufang");
                //连接weishufang，从局域网下载
                String url = getLocalBookInfoUrl(urlInfo);
                new MyAsyncTask(urlInfo, addNewTask, addNewListenTask).execute(url);
            } else {
                LogUtil.d("wifi连的不是weishufang");
                if (urlInfo.getBookType() == 6 ||  urlInfo.getBookType() == 7){
                    LogUtil.d("大屏本地图书或听书");
                    // Types 6 and 7 are never sent to the cloud here; the user can only be pointed
                    // to the WiFi settings.
                    connectWifiWSF();
                } else {
                    LogUtil.d( "从云端下载");
                    //连接WiFi而且没有连接weishufang，仍然从云端下载
                    if (!UserInfoManager.get().isLogin()){
                        ToastUtils.showToast("登录后可下载");
                        return;
                    }
                    // Asks the user to switch WiFi or continue; continuing always looks up the
                    // shId again.
                    connectWifiOrDownloadFromCloun(urlInfo, addNewTask, addNewListenTask);
                }
            }
        } else {
            //来自云端
            if (!UserInfoManager.get().isLogin()){
                ToastUtils.showToast("登录后可下载");
                return;
            }

            // A missing shId, or one spelled "null" in any letter case, needs a lookup before
            // CloudDownload can start.
            if (!TextUtils.isEmpty(urlInfo.getShId())&&!urlInfo.getShId().equalsIgnoreCase("null")){
                new CloudDownload().download(urlInfo, addNewTask, addNewListenTask, context);
            }else {

                // The detail endpoint follows the book type: 0 uses GET_BOOK_SHID and 1 uses
                // GET_LISTEN_SHID. For example, type 0 with book id 42 gives GET_BOOK_SHID +
                // "42/detail". Any other type stops with a toast.
                String shIdUrl = "";
                if (urlInfo.getBookType() == 0){//图书
                    shIdUrl = WebParams.GET_BOOK_SHID + urlInfo.getBookId() + "/detail";
                }else if (urlInfo.getBookType() == 1){//听书
                    shIdUrl = WebParams.GET_LISTEN_SHID + urlInfo.getBookId() + "/detail";
                }else {
                    ToastUtils.showToast("无法下载该类型资源");
                    return;
                }

                // The lookup is asynchronous, and the result arrives in onSuccess or onError
                // below.
                OkGo.get(shIdUrl).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        LocalShId localShId = null;
                        // A body that fails to parse only prints a stack trace, and the user sees
                        // no toast.
                        try {
                            localShId = JSONObject.parseObject(result,LocalShId.class);
                        }catch (Exception e){
                            e.printStackTrace();
                            return;
                        }
                        if (localShId != null && localShId.success){

                            LocalShId.LocalShIdBean object = localShId.object;
                            // A successful response whose object is null ends with no message.
                            if (object != null) {
                                String shId = object.shId;
                                if (!TextUtils.isEmpty(shId)){
                                    // Stores the shId on the shared UrlInfo before CloudDownload
                                    // reads it.
                                    urlInfo.setShId(shId);
                                    new CloudDownload().download(urlInfo, addNewTask, addNewListenTask, context);
                                }else {
                                    ToastUtils.showToast("获取shid失败,请稍后重试");
                                }
                            }

                        }else {
                            ToastUtils.showToast("获取shid失败,请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.showToast("获取shid失败,请稍后重试");
                    }
                });
            }
        }
    }

    /**
     * Shown when the LAN probe fails for a type other than 6 or 7. Its retry does not probe the
     * LAN again; it looks up the shId and downloads from the cloud.
     */
    private void showConnectWsfFailDialog(final UrlInfo urlInfo, final IAddNewBookTask addNewTask,final IAddNewListenTask addNewListenTask) {
        HandleBookDialog.Builder builder = new HandleBookDialog.Builder(context);
        builder.setTitle("下载提示");
        builder.setSecondTitle("目前网络繁忙,您可以稍后下载或再次尝试");
        builder.setPositiveButton("再次尝试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String shIdUrl = "";
                // Uses the same type-to-endpoint mapping as handleWiFiNet, so an unsupported type
                // ends at a toast even after the user taps retry.
                if (urlInfo.getBookType() == 0){//图书
                    shIdUrl = WebParams.GET_BOOK_SHID + urlInfo.getBookId() + "/detail";
                }else if (urlInfo.getBookType() == 1){//听书
                    shIdUrl = WebParams.GET_LISTEN_SHID + urlInfo.getBookId() + "/detail";
                }else {
                    ToastUtils.showToast("无法下载该类型资源");
                    return;
                }
                OkGo.get(shIdUrl).execute(new StringCallback() {
                        @Override
                        public void onSuccess(String result, Call call, Response response) {
                            LocalShId localShId = JSONObject.parseObject(result,LocalShId.class);
                            if (localShId != null && localShId.success){
                                LocalShId.LocalShIdBean object = localShId.object;
                                if (object != null) {
                                    String shId = object.shId;
                                    if (!TextUtils.isEmpty(shId)){
                                        urlInfo.setShId(shId);
                                        new CloudDownload().download(urlInfo, addNewTask, addNewListenTask, context);
                                    }else {
                                        ToastUtils.showToast("获取shid失败,请稍后重试");
                                    }
                                }

                            }else {
                                ToastUtils.showToast("获取shid失败,请稍后重试");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.showToast("获取shid失败,请稍后重试");
                        }
                    });

            }
        });
        builder.setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown for types 6 and 7 after a failed probe. Retry builds a new MyAsyncTask against the
     * same LAN URL, so these types can only ever finish through LocalDownload.
     */
    private void showConnectWsfFailDialogAndExit(final UrlInfo urlInfo, final IAddNewBookTask addNewTask, final IAddNewListenTask addNewListenTask) {
        HandleBookDialog.Builder builder = new HandleBookDialog.Builder(context);
        builder.setTitle("下载提示");
        builder.setSecondTitle("目前网络繁忙,您可以稍后下载");
        builder.setPositiveButton("再次尝试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final String url =getLocalBookInfoUrl(urlInfo);
                new MyAsyncTask(urlInfo, addNewTask, addNewListenTask).execute(url);
            }
        });
        builder.setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reached from handleMobileNet after consent to mobile data; it skips the lookup when urlInfo
     * already holds a usable shId.
     */
    private void useMobileNetDownload(final UrlInfo urlInfo, final IAddNewBookTask addNewTask, final IAddNewListenTask addNewListenTask) {

        if (!TextUtils.isEmpty(urlInfo.getShId())&&!urlInfo.getShId().equalsIgnoreCase("null")){
            new CloudDownload().download(urlInfo, addNewTask, addNewListenTask, context);
        }else {

            String shIdUrl = "";
            if (urlInfo.getBookType() == 0){//图书
                shIdUrl = WebParams.GET_BOOK_SHID + urlInfo.getBookId() + "/detail";
            }else if (urlInfo.getBookType() == 1){//听书
                shIdUrl = WebParams.GET_LISTEN_SHID + urlInfo.getBookId() + "/detail";
            }else {
                ToastUtils.showToast("无法下载该类型资源");
                return;
            }

            OkGo.get(shIdUrl).execute(new StringCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    LocalShId localShId = JSONObject.parseObject(result,LocalShId.class);
                    if (localShId != null && localShId.success){

                        LocalShId.LocalShIdBean object = localShId.object;
                        if (object != null) {
                            String shId = object.shId;
                            if (!TextUtils.isEmpty(shId)){
                                urlInfo.setShId(shId);
                                new CloudDownload().download(urlInfo, addNewTask, addNewListenTask,context);
                            }else {
                                ToastUtils.showToast("获取shid失败,请稍后重试");
                            }
                        }

                    }else {
                        ToastUtils.showToast("获取shid失败,请稍后重试");
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.showToast("获取shid失败,请稍后重试");
                }
            });
        }
    }

    /**
     * Offers two choices: open the system WiFi settings to join weishufang, or continue through
     * the cloud after wifiConform consent. Unlike useMobileNetDownload, continuing always fetches
     * the shId again, even when one is already set.
     */
    private void connectWifiOrDownloadFromCloun(final UrlInfo urlInfo, final IAddNewBookTask addNewTask, final IAddNewListenTask addNewListenTask) {
        HandleBookDialog.Builder builder = new HandleBookDialog.Builder(context);
        builder.setTitle("网络提示");
        builder.setSecondTitle("连接WIFI:weishufang网络,资源下载更快更稳定哦");
        builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Launched from FBReaderApplication.CURRENT_ACTIVITY with request code 2; this
                // class does not restart the download when that screen returns.
                FBReaderApplication.CURRENT_ACTIVITY.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 2);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ((BaseActivity)context).wifiConform(new BaseActivity.WifiConformListener() {
                    @Override
                    public void allow() {
                        // Starts as null, and every branch either assigns it or returns, so OkGo
                        // never receives null.
                        String shIdUrl = null;

                        if (urlInfo.getBookType() == 0){//图书
                            shIdUrl = WebParams.GET_BOOK_SHID + urlInfo.getBookId() + "/detail";
                        }else if (urlInfo.getBookType() == 1){//听书
                            shIdUrl = WebParams.GET_LISTEN_SHID + urlInfo.getBookId() + "/detail";
                        }else {
                            ToastUtils.showToast("无法下载该类型资源");
                            return;
                        }

                        OkGo.get(shIdUrl).execute(new StringCallback() {
                            @Override
                            public void onSuccess(String result, Call call, Response response) {
                                try {
                                    LogUtil.d(result);
                                    LocalShId localShId = JSONObject.parseObject(result, LocalShId.class);
                                    if (localShId != null && localShId.success) {

                                        LocalShId.LocalShIdBean object = localShId.object;
                                        if (object != null) {
                                            String shId = object.shId;
                                            if (!TextUtils.isEmpty(shId)) {
                                                urlInfo.setShId(shId);
                                                new CloudDownload().download(urlInfo, addNewTask, addNewListenTask,context);
                                            } else {
                                                ToastUtils.showToast("获取shid失败,请稍后重试");
                                            }
                                        }

                                    } else {
                                        ToastUtils.showToast("获取shid失败,请稍后重试");
                                    }
                                }catch (JSONException e){
                                    ToastUtils.showToast("获取详情失败,请稍后重试");
                                }

                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtils.showToast("获取shid失败,请稍后重试");
                            }
                        });
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Used when the resource can only be fetched on the weishufang network. Here the negative
     * button opens the WiFi settings and the positive one just closes the dialog.
     */
    private void connectWifiWSF() {
        HandleBookDialog.Builder builder = new HandleBookDialog.Builder(context);
        builder.setTitle("网络提示");
        builder.setSecondTitle("请连接WIFI:weishufang网络,当前资源只支持此网络下载！");
        builder.setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               FBReaderApplication.CURRENT_ACTIVITY.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 2);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Probes the LAN host's bookinfo page in doInBackground, then picks LocalDownload or a failure
     * dialog in onPostExecute. It keeps both listeners so that whichever path follows can report
     * new tasks.
     */
    class MyAsyncTask extends AsyncTask<String, Void, Boolean> {

        private UrlInfo urlInfo;
        private IAddNewBookTask addNewTask;
        private IAddNewListenTask addNewListenTask;
        public MyAsyncTask(UrlInfo urlInfo, IAddNewBookTask addNewTask, IAddNewListenTask addNewListenTask) {
            this.urlInfo = urlInfo;
            this.addNewTask = addNewTask;
            this.addNewListenTask = addNewListenTask;
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean flag = false;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(param[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setUseCaches(false);
                // Bounds only the connect phase, at 2000 ms.
                int time = 2000;
                urlConnection.setConnectTimeout(time);
                // Any status other than 200, and any exception such as a malformed URL, a refused
                // connection or a timeout, counts as unreachable.
                if (urlConnection.getResponseCode() == 200) {//响应码为200代表连接服务器成功
                    flag = true;
                }
            } catch (Exception e) {
                flag = false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure, types 6 and 7 may only retry the LAN, while other types need a login and
            // then retry through the cloud.
            if (result) {
                // A reachable host means the file is taken over the LAN, with no login or shId
                // lookup.
                new LocalDownload().download(urlInfo, addNewTask, addNewListenTask , context);
            } else {

                if (urlInfo.getBookType() == 6 ||  urlInfo.getBookType() == 7){
                    showConnectWsfFailDialogAndExit(urlInfo, addNewTask, addNewListenTask);
                } else {
                    if (!UserInfoManager.get().isLogin()){
                        ToastUtils.showToast("登录后可下载");
                        return;
                    }
                    showConnectWsfFailDialog(urlInfo, addNewTask, addNewListenTask);
                }
            }
        }

    }

    /**
     * Copies every field from more; the type is fixed at 0 so later lookups would use the book
     * endpoint, and cmptCode is "MOBILE".
     */
    private UrlInfo getOnlineUrlInfo(String url, boolean isTry, HandleOnLineDownload more) {
        UrlInfo urlInfo = new UrlInfo();
        urlInfo.setBookId(more.id);
        urlInfo.setShId(more.shId);
        urlInfo.setTry(isTry);
        urlInfo.setBookKind(more.bookKind);
        urlInfo.setBookType(0);

        urlInfo.setAppId(more.appId);
        urlInfo.setAccount(more.account);
        urlInfo.setCmptCode("MOBILE");
        return urlInfo;
    }

    /**
     * Same as getOnlineUrlInfo for listen links, but the type is fixed at 1 and it adds the
     * episode ids, the token and the isMore flag.
     */
    private UrlInfo getOnlineListenBookUrlInfo(String url, HandleOnLineDownload more) {
        UrlInfo urlInfo = new UrlInfo();
        urlInfo.setBookType(1);
        urlInfo.setBookId(more.id);
        urlInfo.setChapterId(more.episodeId);
        urlInfo.setShId(more.shId);
        urlInfo.setEpisodeShId(more.episodeShId);
        urlInfo.setToken(more.token);
        urlInfo.setMore(more.isMore);

        urlInfo.setAppId(more.appId);
        urlInfo.setAccount(more.account);
        urlInfo.setCmptCode("MOBILE");
        return urlInfo;
    }


    private String getLocalBookInfoUrl(UrlInfo urlInfo) {
        String ip = urlInfo.getIp();
        if ((!TextUtils.isEmpty(ip) && ip.startsWith("10."))
                || ip.startsWith("172.")
                || ip.startsWith("192.168.")) {
            return "http://" + ip + ":55555/web/bookinfo.aspx?id=" + urlInfo.getBookId() + "&t=" + urlInfo.getBookType();
        }
        return "";
    }
}
