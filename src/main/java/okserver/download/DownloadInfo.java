/*
 * Holds the state of one download: its key and address, where the file goes, the byte counters and
 * progress, a state code from DownloadManager, and the caller's data, request, listener and flag.
 * DownloadManager fills these fields in, saves them to its database, and gives the same object to
 * listeners. The package-private task field links the info to the worker that is running it.
 */
package okserver.download;

import com.lzy.okgo.request.BaseRequest;

import java.io.Serializable;

import okserver.listener.DownloadListener;

/**
 * 一个下载任务的信息，由 DownloadManager 创建和更新。
 * <p>
 * The numbers are written by the download thread and read by the UI, so they are volatile; the
 * listener is read when a callback is posted, so setListener takes effect for the next callback.
 */
public class DownloadInfo {

    /**
     * The unique key that DownloadManager uses to find, pause, restart and remove the task.
     */
    private String taskKey;
    private String url;
    private String targetFolder;
    /**
     * The absolute path of targetFolder plus fileName. Downloads write to it and resume from its
     * length.
     */
    private String targetPath;
    private String fileName;
    private volatile float progress;          // 0..1
    private volatile long totalLength;        // -1 or 0 while unknown
    /**
     * Bytes on disk, counting those from earlier runs. A run that resumes at byte 400 starts this
     * at 400.
     */
    private volatile long downloadLength;
    private volatile long networkSpeed;       // bytes per second
    /**
     * One of DownloadManager.NONE..ERROR. It is also saved, and used to restore the task after a
     * restart.
     */
    private volatile int state = DownloadManager.NONE;
    /**
     * The caller's object, returned as given. DownloadManager may fill in its file path and
     * rebuild the address from it.
     */
    private Serializable data;
    private BaseRequest request;
    private DownloadListener listener;
    private int flag;
    /**
     * Milliseconds since the epoch, set once when the task is first added. Adding it again does
     * not change it.
     */
    private long createdAt;

    /** The running or queued worker, null when idle. */
    DownloadTask task;

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** The 6th argument of addTask: 1..4 build the address from the data, 5 and 6 carry a request. */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        // Meant for logging. It leaves out the data, request and listener.
        return "DownloadInfo{taskKey=" + taskKey + ", state=" + state + ", progress=" + progress
                + ", " + downloadLength + "/" + totalLength + ", targetPath=" + targetPath + ", url=" + url + "}";
    }
}
