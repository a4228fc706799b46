/*
 * Callback that receives the dragged View and float offsets dx and dy.
 */
package com.zalveren.miaolive.listener;

import android.view.View;

public interface OnViewDragListener {
    void onDrag(View view, float dx, float dy);
}
