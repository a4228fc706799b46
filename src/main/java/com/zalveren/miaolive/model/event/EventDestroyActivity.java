package com.zalveren.miaolive.model.event;

/**
 * Asks the open activities to finish.
 */
public class EventDestroyActivity {
}
