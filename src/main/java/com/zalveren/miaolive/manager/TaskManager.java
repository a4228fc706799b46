/*
 * Keeps one MyTask for the process, and every method apart from getInstance forwards to it, so
 * task lists, titles and sign-in data all live in that single object. getInstance creates the
 * manager lazily behind a lock with a second null check; clearTasks, which LoginManager2.logout
 * calls, empties the object in place instead of replacing it.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.mytask.MyTask;

import java.util.HashMap;
import java.util.List;

public class TaskManager {
    private static TaskManager instance;

    /**
     * Assigned only in the constructor, so the object returned by getMyTask stays the one later
     * calls update.
     */
    private MyTask task;

    public TaskManager() {
        task = new MyTask();
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (ShareTaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public boolean hasTask() {
        return task.haveTask();
    }

    public boolean isTaskComplete(boolean isNewTask) {
        return task.isComplete(isNewTask);
    }

    public void setSignInfo(int signDay, int integral, int bonusIntegral) {
        task.setSignInfo(signDay, integral, bonusIntegral);
    }

    public void addTask(MyTask.EveryDayTask task) {
        this.task.put(task);
    }

    public void setTaskTitle(int key, String value) {
        task.putTaskTitle(key, value);
    }

    public HashMap<String, List<MyTask.EveryDayTask>> getTaskMap() {
        return task.getTaskMap();
    }

    public MyTask getMyTask() {
        return task;
    }

    public int getSignDay() {
        return task.getSignInfo().getSignDay();
    }

    public void clearTasks() {
        task.clear();
    }
}
