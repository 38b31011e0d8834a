/*
 * Fetches a URL asynchronously with OkHttp and streams the response body into saveFile, reporting
 * to OnDownloadListener. The callbacks run on OkHttp's worker thread, not on the caller's thread.
 * A download reports zero or more progress values, then ends in onDownloadSuccess or
 * onDownloadFailed.
 */
package com.ixneren.microbookroom.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    /**
     * @param url 下载连接
     *
     * @param listener 下载监听
     */
    public static void download(final String url, final String saveFile, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();

        // A new client is built on every call, so downloads do not share a client.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and reports the code, for example "HTTP
                // 404", before any file is created.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed("HTTP " + response.code());
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(saveFile);
                    // Missing parent directories are created first, and the file is then
                    // overwritten from the beginning.
                    file.getParentFile().mkdirs();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // contentLength is -1 when the size is unknown, so progress is reported
                        // only when the size is known. Example: 512 of 2048 bytes gives 25, and
                        // the float result is truncated.
                        if (total > 0) {
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            listener.onDownloading(progress);
                        }
                    }
                    // The success callback sits inside the try, so an exception thrown by the
                    // listener is also reported through onDownloadFailed.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    listener.onDownloadFailed(e.getMessage());
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(String filePaht);

        /**
         * @param progress
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(String e);
    }
}
