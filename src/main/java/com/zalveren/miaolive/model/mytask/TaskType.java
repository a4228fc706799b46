package com.zalveren.miaolive.model.mytask;

/**
 * A kind of task, with the title its tasks are listed under.
 */
public class TaskType {
    private int type;
    private String title;

    public TaskType(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
