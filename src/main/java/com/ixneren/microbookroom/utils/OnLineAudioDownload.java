/*
 * Starts an online audio download through two chained HTTP GETs: it fetches a token, then uses it
 * with the audio and episode share ids to look up the audio's name and ids. It fills a
 * HandleOnLineDownload with these values and passes it to the DownloadHandle singleton. The second
 * request is only sent from the first request's success callback, so the steps always run in
 * order. The context given to downloadAudioBook is kept in a field and read later inside the
 * second callback. A network error at either step shows a toast and ends the chain.
 */
package com.ixneren.microbookroom.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.bean.AudioInfo;
import com.ixneren.microbookroom.bean.HandleOnLineDownload;
import com.ixneren.microbookroom.bean.Token;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.fragment.BookShelfFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class OnLineAudioDownload {
    /**
     * Stored here because getAudioName's asynchronous callback needs it; every call to
     * downloadAudioBook overwrites it, so overlapping calls on one instance all see the latest
     * context.
     */
    private Context context;

    public void downloadAudioBook(Context context, final String audioShid, final String episodeShId, final String appId, final String account) {
        this.context = context;
        OkGo.get(WebParams.GET_TOKEN).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Token token = JSONObject.parseObject(s, Token.class);
                // When the token response reports success as false, no lookup request is sent and
                // no toast is shown.
                if (token.success) {
                    String t = token.result.token;
                    getAudioName(t, audioShid, episodeShId, appId, account);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    private void getAudioName(final String token, final String audioShid,
                              final String episodeShid, final String appId,
                              final String account) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("audioShId", audioShid);
        map.put("audioEpisodeShId", episodeShid);
        // The three values go into a map that ConstantUtil.getURL combines with the audio-name
        // endpoint to form the lookup URL.
        final String url = ConstantUtil.getURL(WebParams.GET_AUDIO_NAME, map);
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                AudioInfo audioInfo = JSONObject.parseObject(s, AudioInfo.class);
                // Both a null parse result and a missing object count as a failure, the same as a
                // network error.
                if (audioInfo != null && audioInfo.success && audioInfo.object != null) {
                    String bookName = audioInfo.object.name;
                    final HandleOnLineDownload handleDownload = new HandleOnLineDownload();
                    // audioId identifies the whole audio book, while the object's own id
                    // identifies the episode.
                    handleDownload.id = audioInfo.object.audioId;
                    handleDownload.episodeId = audioInfo.object.id;
                    handleDownload.token = token;
                    handleDownload.shId = audioShid;
                    handleDownload.episodeShId = episodeShid;
                    handleDownload.appId = appId;
                    handleDownload.account = account;
                    String  urlHeader = WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO;
                    // The book name, the two static shelf fragments and the saved context travel
                    // with the filled record into the shared download handler.
                    DownloadHandle.getInstance().handleDownload(urlHeader, false, bookName, BookShelfFragment.bookFragment, BookShelfFragment.listenFragment, context, handleDownload);
                } else {
                    ToastUtils.showToast("获取听书名字失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtils.showToast("获取听书名字失败");
            }
        });
    }
}
