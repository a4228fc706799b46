package com.zalveren.miaolive.model.event;

/**
 * Asks the shown list to scroll back to its top.
 */
public class EventToTop {
}
