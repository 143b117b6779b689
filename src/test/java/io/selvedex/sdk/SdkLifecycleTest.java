/*
 * Checks that activity lifecycle calls reach the SDK. A resumed activity becomes the SDK's current
 * activity and puts it in the foreground, pausing starts the end-session timer, and destroying
 * clears the current activity. In-order background work waits for the first resume.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.network.LifecycleLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkLifecycleTest extends SdkTestBase {

    @Test
    public void resumePauseAndDestroyReachTheSdk() throws Exception {
        ActivityController<Activity> activity = resumed();
        LifecycleLogger logger = controller().logger;
        assertSame(activity.get(), logger.currentActivity.get());
        assertTrue(sdk.isForeground());

        activity.pause();
        settle(sdk);
        assertFalse(sdk.isForeground());
        assertNotNull("pause starts the end-session timer",
                ((ServiceLocator) controller().context).sessionGeneratorProvider.get().sessionTimer);

        activity.stop().destroy();
        assertNull(logger.currentActivity.get());
    }

    @Test
    public void backgroundRunnablesRunInOrderOrAtOnce() throws Exception {
        // Synchronized because the runnables add entries on SDK threads while the test reads the
        // list.
        List<String> ran = Collections.synchronizedList(new java.util.ArrayList<>());
        settle(sdk);
        sdk.runInBackGroundInOrder(() -> ran.add("in order"));
        sdk.runInBackGroundWithoutOrder(() -> ran.add("without order"));
        settle(sdk);
        // Before any resume, the in-order runnable is held and only the unordered one has run.
        assertEquals(Arrays.asList("without order"), ran);

        resumed();
        sdk.runInBackGroundInOrder(() -> ran.add("after resume"));
        settle(sdk);
        // The first resume runs the held runnable before the one added after it.
        assertEquals(Arrays.asList("without order", "in order", "after resume"), ran);
    }
}
