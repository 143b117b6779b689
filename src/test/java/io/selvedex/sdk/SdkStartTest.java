/*
 * Covers how the SDK made at app start behaves before and after its first resume, what isSdkReady
 * needs, and how an app key of the wrong length is handled.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.initializing.StoppedAbxContext;
import io.selvedex.sdk.repository.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest extends SdkTestBase {

    @Test
    public void appStartCreatesSdkThatRunsHeldCommandsOnFirstResume() throws Exception {
        settle(sdk);
        sdk.event("before_resume");
        // Before the first resume, the event is held in backgroundQueue and nothing reaches the
        // server.
        assertEquals(1, controller().backgroundQueue.size());
        assertTrue(server.received(BULK).isEmpty());
        // A null event does not block the held queue: after_null is still sent after it.
        controller().logEvent(null);
        sdk.event("after_null");

        resumed();
        assertTrue(controller().abxContext instanceof SdkFacade);
        assertTrue(controller().backgroundQueue.isEmpty());
        assertTrue(flushAll().isSucceeded());
        assertTrue(sentNames().toString(), sentNames().containsAll(java.util.Arrays.asList("abx:start_session", "custom:before_resume", "custom:after_null")));
        // The first event sent carries first_open as its open type.
        assertEquals("string:first_open", sentEvents().get(0).getJSONObject("param").getString("abx:open_type"));
    }

    @Test
    public void readinessNeedsTheVersionAndNoForgetMe() throws Exception {
        settle(sdk);
        EventDispatcher registry = controller().getDataRegistry();
        registry.put(new EventLog(EventType.STRING_SDK_VERSION, null, 5, "test", true));
        // A null SDK version makes the SDK not ready. A set version makes it ready until forget-me
        // is stored as 1.
        assertFalse(controller().isSdkReady());
        registry.put(new EventLog(EventType.STRING_SDK_VERSION, "2.3.1.6", 5, "test", true));
        assertTrue(controller().isSdkReady());
        registry.put(new EventLog(EventType.LONG_GDPR_FORGETME, 1L, 5, "test", true));
        assertFalse(controller().isSdkReady());
    }

    @Test
    public void keyOfOtherLengthLeavesSdkStoppedAndSaysWhy() throws Exception {
        // "short" has 5 characters rather than the 22 of the key in BULK. The SDK therefore stays
        // on StoppedAbxContext and logs the reason under the Selvedex tag.
        AbxFacade bad = StandInServerApp.sdkOn(server, RuntimeEnvironment.getApplication(), "short", "sinmungoSecretKey12345");
        settle(bad);
        assertTrue(((SdkController) bad.controller).abxContext instanceof StoppedAbxContext);
        boolean said = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Selvedex")) {
            said |= item.msg.contains("AppKey가 길이 22의 문자열이 아닙니다.");
        }
        assertTrue(said);
    }
}
