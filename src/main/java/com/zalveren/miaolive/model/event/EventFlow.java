package com.zalveren.miaolive.model.event;

/**
 * Tells that the start-up ad is done and the app flow goes on.
 */
public class EventFlow {
}
