package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.listener.OnRefreshListener;
import com.zalveren.miaolive.model.ShareTask;

/**
 * Holds the latest share task state from the room socket (shares done, shares allowed, next share
 * time).
 */
public class ShareTaskManager {

    private static ShareTaskManager instance;

    private ShareTask task;
    private OnRefreshListener listener;

    private ShareTaskManager() {
    }

    public static ShareTaskManager getInstance() {
        if (instance == null) {
            synchronized (ShareTaskManager.class) {
                if (instance == null) {
                    instance = new ShareTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * null until the server sends the first share task.
     */
    public ShareTask getTask() {
        return task;
    }

    /**
     * Stores the task and tells the listener, if one is set.
     */
    public void setShareTask(ShareTask task) {
        this.task = task;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * A single listener: a new one replaces the old, and null removes it.
     */
    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }
}
