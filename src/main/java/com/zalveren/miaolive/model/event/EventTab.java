/*
 * Holds a tab id, 0 until setTabId is called.
 */
package com.zalveren.miaolive.model.event;

public class EventTab {
    private int tabId;

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
