package com.zalveren.miaolive.model.event;

/**
 * Asks the room to close.
 */
public class EventExitRoom {
}
