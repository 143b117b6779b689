/*
 * Drives deep links through the SDK across a session boundary and checks the sent events and what
 * the deeplink observer sees. A link delivered before the first resume still reaches the observer,
 * and each repeated link is posted once. A link that reopens the app after the session ended makes
 * the new start_session a deeplink open rather than producing its own deeplink_open.
 */
package io.selvedex.sdk.session;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.core.ServiceLocator;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest extends SdkTestBase {

    static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void deeplinksAfterFirstOpenPostDeeplinkOpenAndTheLinkOnce() throws Exception {
        List<String> links = new CopyOnWriteArrayList<>();
        sdk.addObserverToDeeplinkPostingObservable(links::add);
        settle(sdk);
        Activity linked = Robolectric.buildActivity(Activity.class, view("sinmungo://news/7?from=mail")).get();
        // Delivered before the first resume. The expected events hold only two deeplink_open
        // entries, for news/7 and news/8.
        sdk.deeplink(linked);
        ActivityController<Activity> main = resumed();
        // The same activity's link again, then news/8 twice. The observer list expects each URL
        // only once.
        sdk.deeplink(linked);
        sdk.deeplinkWithIntent(view("sinmungo://news/8"));
        sdk.deeplinkWithIntent(view("sinmungo://news/8"));
        settle(sdk);

        // The session ends; a link opens the app again and the app reports it too.
        main.pause();
        settle(sdk);
        SessionAutoEventGenerator session = ((ServiceLocator) sdk.core).sessionGeneratorProvider.get();
        TimerTask endTimer = session.sessionTimerTask;
        // Stopping the timer and then running its task by hand ends the session now, without
        // waiting out the delay.
        session.stopTimer();
        endTimer.run();
        Activity reopened = Robolectric.buildActivity(Activity.class, view("sinmungo://news/9")).setup().get();
        settle(sdk);
        // Reported after the reopening activity is set up. The new start_session carries it as
        // open_type deeplink_open with its URL.
        sdk.deeplink(reopened);
        settle(sdk);

        flushAll();
        assertEquals(Arrays.asList("abx:start_session", "abx:daily_first_open", "abx:deeplink_open",
                "abx:deeplink_open", "abx:end_session", "abx:start_session"), sentNames());
        JSONObject first = sentEvents().get(2).getJSONObject("param");
        assertEquals("string:sinmungo://news/7?from=mail", first.getString("abx:deeplink_url"));
        // Query parameters become event params, so from=mail is sent as "from".
        assertEquals("string:mail", first.getString("from"));
        JSONObject reopen = sentEvents().get(5).getJSONObject("param");
        assertEquals("string:deeplink_open", reopen.getString("abx:open_type"));
        assertEquals("string:sinmungo://news/9", reopen.getString("abx:deeplink_url"));
        assertEquals(Arrays.asList("sinmungo://news/7?from=mail", "sinmungo://news/8", "sinmungo://news/9"), links);
    }
}
