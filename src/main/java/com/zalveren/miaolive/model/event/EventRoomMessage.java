package com.zalveren.miaolive.model.event;

/**
 * A message of the room server: msgType is its number (20003 entered, 20007 chat, 20009
 * gift, ...), msgContent what it carries (a model, a map or text).
 */
public class EventRoomMessage {
    private int msgType;
    private Object msgContent;

    public EventRoomMessage(int msgType, Object msgContent) {
        this.msgType = msgType;
        this.msgContent = msgContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public Object getMsgContent() {
        return msgContent;
    }
}
