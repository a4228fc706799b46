/*
 * Event carrying one action code, normally one of the three constants here, 0x110 to 0x112 (272 to
 * 274); the constructor does not check the value.
 */
package com.zalveren.miaolive.model.event;

public class EventLive {
    public static final int SWITCH_CAMERA = 0x110;   //切换摄像头通知
    public static final int SWITCH_AUDIO = 0x111; //开关声音
    public static final int SWITCH_LIGHT = 0x112; //转换闪光灯

    private int action;

    public EventLive(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
