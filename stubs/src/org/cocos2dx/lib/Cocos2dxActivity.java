package org.cocos2dx.lib;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which is not served. No engine runs, so
 * there is no game view: adding and removing the Cocos2d fragment only records whether it is
 * meant to be shown.
 */
public class Cocos2dxActivity extends FragmentActivity {
    private boolean cocos2dShown;

    public void addCocos2dFragment() {
        cocos2dShown = true;
    }

    public void removeCocos2dFragment() {
        cocos2dShown = false;
    }
}
