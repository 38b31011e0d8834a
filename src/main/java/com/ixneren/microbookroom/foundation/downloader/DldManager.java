/*
 * Process-wide facade that forwards task creation, execution, pausing, completion and cancellation
 * to one DldDispatcher, which does the work. Callers first build a task from a DldModel with
 * createTask and then hand it to execTask. Later calls address the task by its int id.
 */
package com.ixneren.microbookroom.foundation.downloader;

import com.ixneren.microbookroom.foundation.util.FileUtil;

public class DldManager {

    /**
     * Volatile, so the double-checked lock in get never lets another thread see a partly
     * constructed instance.
     */
    private volatile static DldManager instance;

    /**
     * Default folder that DldModel falls back to when no folder is given.
     */
    public static final String FOLDER_PATH = FileUtil.getAppCachePath() + "/elitedownload";
    public static final int MAX_TASK_NUM = 3;

    private DldDispatcher dispatcher;

    private DldManager() {
        dispatcher = new DldDispatcher();
    }

    public static DldManager get() {
        if (instance == null) {
            synchronized (DldManager.class) {
                if (instance == null) {
                    instance = new DldManager();
                }
            }
        }
        return instance;
    }

    public DldTask createTask(DldModel model) {
        return dispatcher.createTask(model);
    }

    public void execTask(DldTask task) {
        dispatcher.execTask(task);
    }

    public void pause(int id) {
        dispatcher.pause(id);
    }

    public void pauseAll() {
        dispatcher.pauseAll();
    }

    public void complete(int id) {
        dispatcher.complete(id);
    }

    public void cancel(int id) {
        dispatcher.cancel(id);
    }

    public void cancelAll() {
        dispatcher.cancelAll();
    }
}
