package io.selvedex.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.event.AbxEvent;

import java.util.Arrays;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SdkTestBase {

    @Test
    public void resumeOpensSessionPauseEndsItOnceAndResumeWithinTheWaitKeepsIt() throws Exception {
        ServiceLocator locator = (ServiceLocator) sdk.core;
        ActivityController<Activity> activity = resumed();
        SessionAutoEventGenerator session = locator.sessionGeneratorProvider.get();
        TimerObserver periodic = locator.timerObserverProvider.get();
        assertNotNull(periodic.timer);

        activity.pause();
        settle(sdk);
        assertNotNull(session.sessionTimerTask);
        activity.resume();
        settle(sdk);
        assertNull(session.sessionTimerTask);

        activity.pause();
        settle(sdk);
        TimerTask endTimer = session.sessionTimerTask;
        session.stopTimer();
        endTimer.run();
        endTimer.run();
        activity.resume();
        settle(sdk);

        periodic.post(new AbxEvent("abx", "tick", null, 0L, 0L));
        new PeriodicTimerTask(periodic).run();
        flushAll();
        assertEquals(Arrays.asList("abx:start_session", "abx:daily_first_open", "abx:end_session",
                "abx:start_session", "abx:tick"), sentNames());
        JSONObject reopen = sentEvents().get(3);
        assertEquals("string:basic_open", reopen.getJSONObject("param").getString("abx:open_type"));
    }
}
