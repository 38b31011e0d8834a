package okserver.listener;

import okserver.download.DownloadInfo;

/**
 * 下载任务的回调。所有方法都由 DownloadManager 在主线程调用。
 * <p>
 * onProgress is also called on every state change (waiting, downloading, pause, error, finish), so
 * a list row can redraw itself from {@link DownloadInfo#getState()} alone.
 * <p>
 * A failure to reach the server (no network, timeout, connection reset) ends the task in ERROR and
 * calls only {@link #onNetWorkError(DownloadInfo)}; the task and its partial file are kept so it can
 * be restarted. A bad HTTP status or any other failure ends in ERROR and calls
 * {@link #onError(DownloadInfo, String, Exception)}.
 */
public abstract class DownloadListener {

    /** Anything the caller wants to carry to the callbacks, e.g. the bean or a view holder. */
    private Object userTag;

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    /** 任务加入下载列表 */
    public void onAdd(DownloadInfo downloadInfo) {
    }

    /** 进度或状态变化 */
    public abstract void onProgress(DownloadInfo downloadInfo);

    /** 下载完成，文件已在 downloadInfo.getTargetPath() */
    public abstract void onFinish(DownloadInfo downloadInfo);

    /** 下载失败（服务器返回错误状态、地址无效、文件无法写入等） */
    public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
    }

    /** 网络异常（连接失败、超时、传输中断），任务保留为 ERROR，可重新开始 */
    public void onNetWorkError(DownloadInfo downloadInfo) {
    }

    /** 任务被移除 */
    public void onRemove(DownloadInfo downloadInfo) {
    }
}
