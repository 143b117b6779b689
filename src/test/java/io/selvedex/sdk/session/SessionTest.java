/*
 * Checks session bookkeeping driven by activity resume and pause. A pause schedules the end task,
 * a quick resume cancels it, and a run by hand ends the session once. It also checks that a
 * restarted SDK over the same stored state sends an unsent end_session once and only once. Timers
 * are stopped and their tasks run directly, so no test waits on real delays.
 */
package io.selvedex.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.StandInServerApp;
import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.event.AbxEvent;

import java.util.Arrays;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SdkTestBase {

    @Test
    public void resumeOpensSessionPauseEndsItOnceAndResumeWithinTheWaitKeepsIt() throws Exception {
        ServiceLocator locator = (ServiceLocator) sdk.core;
        ActivityController<Activity> activity = resumed();
        SessionAutoEventGenerator session = locator.sessionGeneratorProvider.get();
        TimerObserver periodic = locator.timerObserverProvider.get();
        // The periodic timer is running after the first resume.
        assertNotNull(periodic.timer);

        activity.pause();
        settle(sdk);
        // A pause schedules the session end. Resuming within the wait clears the task, so no
        // end_session is sent for this pause.
        assertNotNull(session.sessionTimerTask);
        activity.resume();
        settle(sdk);
        assertNull(session.sessionTimerTask);

        activity.pause();
        settle(sdk);
        TimerTask endTimer = session.sessionTimerTask;
        // Runs the end task twice. Only one end_session is expected, followed by a new
        // start_session with open_type basic_open.
        session.stopTimer();
        endTimer.run();
        endTimer.run();
        activity.resume();
        settle(sdk);

        periodic.post(new AbxEvent("abx", "tick", null, 0L, 0L));
        // Running the periodic task by hand is expected to send the posted tick on this flush,
        // after the session events.
        new PeriodicTimerTask(periodic).run();
        flushAll();
        assertEquals(Arrays.asList("abx:start_session", "abx:daily_first_open", "abx:end_session",
                "abx:start_session", "abx:tick"), sentNames());
        JSONObject reopen = sentEvents().get(3);
        assertEquals("string:basic_open", reopen.getJSONObject("param").getString("abx:open_type"));
    }

    /** The app's process starting again: a second SDK over the same stored state, resumed once. */
    AbxFacade restartAndResume() throws Exception {
        // A second SDK over the same stored state, using the test keys. The flush after resuming
        // makes sentNames reflect what a fresh process sends on start.
        AbxFacade restarted = StandInServerApp.sdkOn(server, RuntimeEnvironment.getApplication(), "sinmungoAppKey12345678",
                "sinmungoSecretKey12345");
        restarted.onResume(Robolectric.buildActivity(Activity.class).get());
        settle(restarted);
        restarted.flushAllEvents(result -> { });
        settle(restarted);
        return restarted;
    }

    @Test
    public void restartSendsTheEndOfAnUnendedSessionOnlyOnce() throws Exception {
        ActivityController<Activity> activity = resumed();
        activity.pause();
        settle(sdk);
        ((ServiceLocator) sdk.core).sessionGeneratorProvider.get().stopTimer();
        AbxFacade second = restartAndResume();
        assertEquals(Arrays.asList("abx:start_session", "abx:daily_first_open", "abx:end_session",
                "abx:start_session"), sentNames());

        second.onPause();
        settle(second);
        SessionAutoEventGenerator session = ((ServiceLocator) second.core).sessionGeneratorProvider.get();
        TimerTask endTimer = session.sessionTimerTask;
        session.stopTimer();
        endTimer.run();
        second.flushAllEvents(result -> { });
        settle(second);
        // A new process reads the stored ids from the file again: equal strings, not the same objects.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("selvedex_registry", 0);
        String endedId = stored.getString("STRING_LAST_END_SESSION_ID", null);
        stored.edit().remove("STRING_LAST_END_SESSION_ID").commit();
        stored.edit().putString("STRING_LAST_END_SESSION_ID", new String(endedId)).commit();
        // A fresh server starts with no received events, so the assertion below sees only the
        // third start: start_session with no repeated end_session.
        server.stop();
        server = new SdkServer();
        server.pointSdkHere();
        restartAndResume();
        assertEquals(Arrays.asList("abx:start_session"), sentNames());
    }
}
