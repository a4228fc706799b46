/*
 * Detects the on-screen keyboard by comparing the root view's height with the visible window frame
 * on each global layout. Listeners are notified only when the shown or hidden state changes. The
 * constructor registers the instance with the view tree observer.
 */
package com.zalveren.miaolive.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {

        void onKeyboardShown(int keyHeight);

        void onKeyboardHidden();
    }

    /**
     * Duplicate entries are allowed. Null entries are skipped when notifying.
     */
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private final View rootView;
    private int keyboardHeight;
    private boolean keyboardShown;

    public KeyboardVisibilityListener(View rootView, boolean keyboardShown) {
        this.rootView = rootView;
        // Starting as shown lets the first layout with a small difference report a hide.
        this.keyboardShown = keyboardShown;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public KeyboardVisibilityListener(View rootView) {
        this(rootView, false);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // For example, a root height of 1920 with a visible frame from 0 to 1100 gives 820, which
        // is above 100, so the keyboard is reported shown with height 820.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        if (!keyboardShown && heightDiff > 100) {
            keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardShown && heightDiff <= 100) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public void addKeyboardListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (KeyboardListener listener : listeners) {
            if (listener != null)
                listener.onKeyboardShown(keyboardHeight);
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null)
                listener.onKeyboardHidden();
        }
    }
}
