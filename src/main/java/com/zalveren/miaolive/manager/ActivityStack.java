/*
 * Static list of live activities that keeps at most one record per activity class. push finishes
 * and drops any earlier instance of the same class before recording the new one, and pop removes
 * the record of one given instance. The list is static and shared by all callers.
 */
package com.zalveren.miaolive.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private static final List<ActivityRecord> activities = new ArrayList<>();

    public static void push(Activity activity) {
        // 检测栈里是否已经有该类型的activity，如果有，则先将其finish，再add此实例
        if (activities.size() > 0) {
            for (ActivityRecord item : activities) {
                if (item.getClassName().equals(activity.getClass().getName())) {
                    // The for-each breaks right after removing, so the iterator is never advanced
                    // after the list changes and no ConcurrentModificationException is thrown.
                    activities.remove(item);
                    item.finish();
                    break;
                }
            }
        }
        // Runs in every case, so the new instance is always recorded, whether or not an older one
        // was finished.
        activities.add(new ActivityRecord(activity));
    }

    public static void pop(Activity activity) {
        if (activities.size() == 0)
            return;
        for (ActivityRecord item : activities) {
            // Matched by reference identity; an activity that was never pushed, or was already
            // replaced by push, is ignored.
            if (item.getActivity() == activity) {
                activities.remove(item);
                break;
            }
        }
    }

    private static class ActivityRecord {

        /**
         * The runtime class name is captured once at construction, so push compares instances by
         * their concrete class.
         */
        String className;

        Activity activity;

        public ActivityRecord(Activity activity) {
            this.className = activity.getClass().getName();
            this.activity = activity;
        }

        public String getClassName() {
            return className;
        }

        public Activity getActivity() {
            return activity;
        }

        public void finish() {
            activity.finish();
        }
    }
}
