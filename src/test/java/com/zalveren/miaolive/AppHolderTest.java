/*
 * Checks that Robolectric creates AppHolder from the manifest as the application and that
 * getInstance returns that same object. It also checks that the current activity follows one
 * activity from setup to destroy.
 */
package com.zalveren.miaolive;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHolderTest {

    @Test
    public void applicationFromManifestTracksTheActivityOnScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppHolder);
        AppHolder app = AppHolder.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);

        // setup runs create, start and resume, so the resumed activity is the one AppHolder must
        // report; after destroy nothing may remain.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), app.getCurrentActivity());
        controller.pause().stop().destroy();
        assertNull(app.getCurrentActivity());
    }
}
