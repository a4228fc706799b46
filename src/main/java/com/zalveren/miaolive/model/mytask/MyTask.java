/*
 * Holds one snapshot of daily-task state: sign-in info, a list of task types with their titles,
 * and the tasks grouped by title. putTaskTitle must register a type before put receives tasks of
 * that type, because put files each task under its type's title and ignores tasks whose type is
 * not registered. isComplete reads the sign state and the status of every filed task, and clear
 * empties all three parts so the same object can be refilled.
 */
package com.zalveren.miaolive.model.mytask;

import com.zalveren.miaolive.util.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTask {

    /**
     * Keyed by the type's title rather than the type number, so two types with the same title
     * share one list, and tasks already filed under a title stay there if their type is later
     * given a new title.
     */
    private HashMap<String, List<EveryDayTask>> taskMap; // 任务详情
    private List<TaskType> taskTypeList;// 任务类型
    private SignInfo signInfo;// 签到信息

    public MyTask() {
        taskMap = new HashMap<>();
        signInfo = new SignInfo();
        taskTypeList = new ArrayList<>();
    }

    /**
     * Removes the first entry with the same type and then appends the new one, so each type
     * appears once and a retitled type moves to the end of the list. The break right after the
     * removal ends the loop before the iterator is used again.
     */
    public void putTaskTitle(int type, String title) {
        if (taskTypeList != null && taskTypeList.size() > 0) {
            for (TaskType mType : taskTypeList) {
                if (mType.getType() == type) {
                    taskTypeList.remove(mType);
                    break;
                }
            }
        }
        taskTypeList.add(new TaskType(type, title));
    }

    /**
     * A task whose type matches no registered type is ignored without error. Within the title's
     * list, any task with the same id is removed first, so putting a task again replaces it and
     * moves it to the end.
     */
    public void put(EveryDayTask everyDayTask) {
        if (null == everyDayTask)
            return;

        for (TaskType mType : taskTypeList) {
            if (mType.getType() == everyDayTask.type) {
                String title = mType.getTitle();
                if (taskMap.containsKey(title)) {
                    List<EveryDayTask> tasks = taskMap.get(title);
                    for (EveryDayTask task : tasks) {
                        if (task.getId() == everyDayTask.getId()) {
                            tasks.remove(task);
                            break;
                        }
                    }
                    tasks.add(everyDayTask);
                } else {
                    List<EveryDayTask> tasks = new ArrayList<>();
                    tasks.add(everyDayTask);
                    taskMap.put(title, tasks);
                }
            }
        }
    }

    public HashMap<String, List<EveryDayTask>> getTaskMap() {
        return taskMap;
    }

    public SignInfo getSignInfo() {
        return signInfo;
    }

    public List<TaskType> getTaskType() {
        return taskTypeList;
    }

    public void setSignInfo(int signState, int signDay, int maxCoin) {
        signInfo.setSignState(signState);
        signInfo.setMaxCoin(maxCoin);
        signInfo.setSignDay(signDay);
    }

    public boolean haveTask() {
        return (signInfo != null && signInfo.haveTask());
    }

    public void clear() {
        signInfo.clear();
        taskTypeList.clear();
        taskMap.clear();
    }

    /**
     * Returns true at once when sign info reports no task. With signState true, any sign state
     * other than 1 gives false. Null or empty lists are skipped, so an empty map counts as
     * complete.
     */
    public boolean isComplete(boolean signState) {

        if (!signInfo.haveTask())
            return true;
        if (signState) {
            if (signInfo.getSignState() != 1)
                return false;
        }

        // complete only when every listed task has status 2
        for (Map.Entry<String, List<EveryDayTask>> entry : taskMap.entrySet()) {
            List<EveryDayTask> mList = entry.getValue();
            if (mList == null || mList.size() == 0)
                continue;
            for (EveryDayTask task : mList) {
                if (task.task_status != 2)
                    return false;
            }

        }
        return true;
    }


    public static class EveryDayTask {

        public int id;
        public int completion;
        public int allCpt;

        private int coin;
        public int task_status;
        public int startTime;
        public byte[] content = new byte[128];
        public byte[] name = new byte[64];
        public byte[] picUrl = new byte[200];
        public byte[] title = new byte[64];
        public int type;

        public EveryDayTask() {

        }

        /**
         * Reads a fixed record: five 4-byte ints at offsets 0 to 16, then content (128 bytes) at
         * 20, name (64) at 148, picUrl (200) at 212 and title (64) at 412, and finally type at
         * 476, so the buffer needs at least 480 bytes. The byte arrays are overwritten in place,
         * and coin is not read from the buffer.
         */
        public void fillBuffer(byte[] buffer) {
            int offset = 0;
            id = ByteUtils.readInt(buffer, offset);
            offset = offset + 4;
            completion = ByteUtils.readInt(buffer, offset);
            offset = offset + 4;
            allCpt = ByteUtils.readInt(buffer, offset);
            offset = offset + 4;
            task_status = ByteUtils.readInt(buffer, offset);
            offset = offset + 4;
            startTime = ByteUtils.readInt(buffer, offset);
            offset = offset + 4;
            ByteUtils.copyBytes(buffer, offset, content, 0, content.length);
            offset = offset + content.length;
            ByteUtils.copyBytes(buffer, offset, name, 0, name.length);
            offset = offset + name.length;
            ByteUtils.copyBytes(buffer, offset, picUrl, 0, picUrl.length);
            offset = offset + picUrl.length;
            ByteUtils.copyBytes(buffer, offset, title, 0, title.length);
            offset = offset + title.length;
            type = ByteUtils.readInt(buffer, offset);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

    }

}
