/*
 * Scroller that ignores caller durations and runs each scroll over its own adjustable duration
 * (800 ms by default), or in zero time when instant is true.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller{

    private int duration = 800;
    private boolean instant;

    public DurationScroller(Context context){
        super(context);
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int d){
        // d is ignored, so startScroll(0, 0, 300, 0, 250) still lasts 800 ms by default.
        super.startScroll(startX, startY, dx, dy, this.instant ? 0 : this.duration);
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy){
        super.startScroll(startX, startY, dx, dy, this.instant ? 0 : this.duration);
    }

    public int getScrollDuration(){
        return this.duration;
    }

    public void setScrollDuration(int duration){
        this.duration = duration;
    }
}
