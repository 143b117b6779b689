/*
 * Tests in-app message campaigns end to end. It covers fetching from the campaigns endpoint,
 * storage in the repository, showing on trigger events under caps and time windows, and the modal,
 * full-screen and sticky-banner dialogs under Robolectric. It also covers click handling and the
 * facade's open, list, delete and fetch-mode calls. The @Before reads the default image and serves
 * a config that turns in-app messages on; a test then builds campaign JSON with campaign, cap and
 * button and serves it with serve. started then resumes an activity and waits for the session's
 * fetch. drain must run after each SDK call before dialogs or stored rows are read, because the
 * work passes through several threads.
 */
package io.selvedex.sdk.inappmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.config.ConfigAdapter;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.DfnInAppMessageFetchMode;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.repository.RepositoryImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

/**
 * sdk, server, settle and the sent-event helpers are inherited from SdkTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest extends SdkTestBase {
    static final String IAM = "/api/v6/inappmessage/campaigns/get";
    static final String CONFIG = "/sdk.config/sinmungoAppKey12345678/config.json";
    /**
     * The default drawable's bytes, served as the image of any campaign whose image path a test
     * puts on the server.
     */
    byte[] png;

    @Before
    public void inAppMessagesOn() throws Exception {
        // Read relative to the working directory, so the tests must run from the module root.
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_com_selvedex_inappmessage_default_image.png"));
        config(1);
    }

    /** Serves the remote config and has the SDK read it (the app's start reads it before the test has served it). */
    void config(int inAppMessage) throws Exception {
        server.put(CONFIG, "{\"in_app_message\":" + inAppMessage + "}");
        settle(sdk);
        // The return value is discarded; the call is made for the config read it causes.
        new ConfigAdapter(controller()).isDisabled();
    }

    /** A campaign as the campaigns endpoint sends it: portrait only, shown on "buy", no caps. */
    JSONObject campaign(String id, String type, String layout, int priority) throws Exception {
        // Every campaign runs from 2020 to 2099 and shows for the buy event. Its image URL points
        // at the server's /img/<id>.png path, which has no bytes until a test puts them there.
        return new JSONObject().put("campaign_id", id).put("type", type).put("layout", layout)
                .put("page_orientation", new JSONArray().put("portrait"))
                .put("timezone_type", "Local").put("timezone_offset", 0)
                .put("start_datetime", "2020-01-01T00:00:00Z").put("end_datetime", "2099-01-01T00:00:00Z")
                .put("last_updated_datetime", "2024-01-01T00:00:00.0000000Z")
                .put("triggers", new JSONArray().put(new JSONObject().put("evt", "buy").put("type", "inappevent").put("priority", priority)))
                .put("available_time", new JSONArray())
                .put("frequency_cap", new JSONObject().put("per_session", 0).put("per_user", 0))
                .put("contents", new JSONObject().put("bg_style", new JSONObject().put("bg_color", "#FAFAFA").put("overlay_color", "#80000000"))
                        .put("text", new JSONObject().put("title", "T " + id).put("title_color", "#112233").put("body", "B " + id).put("body_color", "#445566").put("align", "center"))
                        .put("image", new JSONObject().put("url", new JSONObject().put("portrait", server.url("/img/" + id + ".png")))));
    }

    /**
     * Builds a changed response with the given checksum and a 60-minute expiry; the SDK sends this
     * checksum back on its next fetch.
     */
    void serve(String checksum, JSONObject... campaigns) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : campaigns) list.put(c);
        server.put(IAM, new JSONObject().put("data", new JSONObject().put("status", "changed").put("checksum", checksum)
                .put("minutes_to_expiry", 60).put("in_app_messages", list)).toString());
    }

    RepositoryImpl repo() {
        // The cast to RepositoryImpl reaches the in-app executors that drain waits on.
        return (RepositoryImpl) ((ServiceLocator) controller().context).getRepository();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the SDK's threads hold, then what they posted to the main thread. */
    void drain() throws Exception {
        // Two rounds, since each stage can queue work onto another: the command thread, the in-app
        // executor, the DAO executor and the main looper. Waiting on an empty task submitted
        // behind queued ones lets that queue run first.
        for (int i = 0; i < 2; i++) {
            settle(sdk);
            repo().inAppMessageExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            repo().inAppMessageDao.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            idle();
        }
    }

    /**
     * Set by started; used to read the activities that click actions start.
     */
    ShadowActivity activity;

    /** Starts the app; returns what its session's own fetch told the auto-fetch observers. */
    Result<Empty> started() throws Exception {
        BlockingQueue<Result<Empty>> fetched = new LinkedBlockingQueue<>();
        // The observer is added before the activity resumes so the session fetch's result cannot
        // be missed.
        sdk.addObserverToInAppMessageAutoFetchObservable(fetched::add);
        activity = shadowOf(resumed().get());
        // Null if no result arrives within 20 seconds.
        Result<Empty> result = fetched.poll(20, TimeUnit.SECONDS);
        drain();
        return result;
    }

    void start() throws Exception {
        Result<Empty> result = started();
        assertTrue(String.valueOf(result), result.isSucceeded());
    }

    Result<Empty> fetch() throws Exception {
        BlockingQueue<Result<Empty>> results = new LinkedBlockingQueue<>();
        sdk.fetchInAppMessage(results::add);
        settle(sdk);
        Result<Empty> result = results.poll(20, TimeUnit.SECONDS);
        drain();
        return result;
    }

    List<DfnInAppMessage> all() throws Exception {
        BlockingQueue<Result<List<DfnInAppMessage>>> results = new LinkedBlockingQueue<>();
        sdk.getAllInAppMessage(results::add);
        settle(sdk);
        // The cast assumes success; a failed read would throw ClassCastException here.
        return ((io.selvedex.sdk.domain.model.Success<List<DfnInAppMessage>>) results.poll(20, TimeUnit.SECONDS)).value;
    }

    @Test
    public void fetchStoresCampaignsSavesImagesAndDropsGoneOnes() throws Exception {
        server.put("/img/A.png", png);
        serve("c1", campaign("A", "modal", "image", 1), campaign("B", "modal", "text", 1));
        start();
        List<DfnInAppMessage> stored = all();
        assertEquals(2, stored.size());
        // The stored order is not relied on, so A is picked by its id.
        DfnInAppMessage a = stored.get(0).getCampaignId().equals("A") ? stored.get(0) : stored.get(1);
        assertNotNull("image downloaded and saved", a.getPortraitImage());
        assertEquals(1, server.received("/img/A.png").size());

        sdk.setInAppMessageToken("token-1");
        // An unchanged answer keeps both stored campaigns. The second request carries the token as
        // its authorization and the checksum c1 from the first answer.
        server.put(IAM, "{\"data\":{\"status\":\"unchanged\",\"checksum\":\"c1\",\"minutes_to_expiry\":60}}");
        assertTrue(fetch().isSucceeded());
        assertEquals(2, all().size());
        SdkServer.Request asked = server.received(IAM).get(1);
        assertEquals("token-1", asked.authorization);
        assertEquals("c1", new JSONObject(asked.body).getString("checksum"));

        // A changed list that holds only A drops B. A's image URL is the same, so its image is not
        // downloaded again.
        serve("c2", campaign("A", "modal", "image", 1));
        assertTrue(fetch().isSucceeded());
        assertEquals(1, all().size());
        assertEquals("A", all().get(0).getCampaignId());
        assertEquals("an unchanged image url is not fetched again", 1, server.received("/img/A.png").size());
    }

    @Test
    public void fetchAsksNothingUnlessTheConfigTurnsInAppMessagesOn() throws Exception {
        // With in_app_message set to 0, both the session's fetch and an explicit fetch fail
        // without reaching the campaigns endpoint.
        config(0);
        serve("c1", campaign("A", "modal", "text", 1));
        assertFalse(started().isSucceeded());
        assertFalse(fetch().isSucceeded());
        assertTrue(server.received(IAM).isEmpty());
    }

    /**
     * Changes the campaign in place and returns it, so caps can be chained inside a serve call.
     */
    JSONObject cap(JSONObject campaign, String key, Object value) throws Exception {
        campaign.getJSONObject("frequency_cap").put(key, value);
        return campaign;
    }

    /** Logs the event; returns the title of the message it showed (then closes it), or null. */
    String shownOn(String event) throws Exception {
        sdk.event(event);
        drain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be one that was already dismissed, so a dialog that is not showing
        // counts as nothing shown.
        if (dialog == null || !dialog.isShowing()) return null;
        String title = ((TextView) dialog.findViewById(R.id.com_selvedex_inappmessage_modal_header_text)).getText().toString();
        // Dismissed so that the next call starts with no message on screen.
        dialog.dismiss();
        idle();
        return title;
    }

    @Test
    public void triggerShowsTheBestCampaignInItsWindowAndCountsIt() throws Exception {
        // Today's English day abbreviation. D is given every other day, with Thu written as Thur,
        // so D is outside its window today.
        String today = new SimpleDateFormat("EE", Locale.ENGLISH).format(new Date());
        JSONArray otherDays = new JSONArray();
        for (String day : new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}) {
            if (!day.equals(today)) otherDays.put(day.equals("Thu") ? "Thur" : day);
        }
        JSONObject older = cap(campaign("E", "modal", "text", 5), "per_user", 1).put("last_updated_datetime", "2023-01-01T00:00:00.0000000Z");
        // Trace: C has the top priority of 9 but expired in 2021, and D has 7 but is not available
        // today. B and E both have 5, and B wins on its newer last update. After B's session cap
        // and E's per-user cap, A with 1 is shown, and then its one-per-60-minutes cap leaves
        // nothing.
        serve("c1", cap(campaign("A", "modal", "text", 1), "per_period", new JSONObject().put("period_in_minutes", 60).put("per_period", 1)),
                cap(campaign("B", "modal", "text", 5), "per_session", 1), older,
                campaign("C", "modal", "text", 9).put("end_datetime", "2021-01-01T00:00:00Z"),
                campaign("D", "modal", "text", 7).put("available_time", new JSONArray().put(new JSONObject()
                        .put("days", otherDays).put("start_min", 0).put("end_min", 1439))));
        start();
        // The fetch stores all five, including the expired C, which is removed only when a trigger
        // runs.
        assertEquals(5, all().size());
        assertEquals("T B", shownOn("buy"));
        assertEquals("expired C is gone", 4, all().size());
        assertEquals("B is capped for the session", "T E", shownOn("buy"));
        assertEquals("E is capped per user", "T A", shownOn("buy"));
        assertNull("A is capped for the period", shownOn("buy"));
        // other matches no campaign's trigger.
        assertNull(shownOn("other"));
        // Starts a new session count, so B's per-session cap no longer blocks it, while E and A
        // stay capped.
        repo().runInAppMessageCheck();
        assertEquals("a new session counts again", "T B", shownOn("buy"));
    }

    @Test
    public void aMonthlyCapHoldsForTheMonthAndASkippedCampaignLeavesNoCursorOpen() throws Exception {
        List<String> leaked = new CopyOnWriteArrayList<>();
        // the campaign lookup's own cursors only, so garbage of other tests can't count
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> {
                    // Only leak reports that name the campaign-lookup query are kept.
                    if (String.valueOf(v.getMessage()).contains("FROM InAppMessage WHERE CampaignId")) leaked.add(v.getMessage());
                }).build());
        // 43200 minutes is 30 days; L starts in 2098, so the lookup finds it but must skip it.
        serve("c1", cap(campaign("M", "modal", "text", 1), "per_period", new JSONObject().put("period_in_minutes", 43200).put("per_period", 1)),
                campaign("L", "modal", "text", 5).put("start_datetime", "2098-01-01T00:00:00Z"));
        start();
        assertEquals("T M", shownOn("buy"));
        assertNull("M is capped for its 30 days, L not started", shownOn("buy"));
        // Runs up to five garbage collections so finalizers report any cursor left open; stops
        // early once one is reported.
        for (int i = 0; i < 5 && leaked.isEmpty(); i++) {
            System.gc();
            System.runFinalization();
        }
        // The policy is restored before the assertion, so a failure does not leave leak detection
        // on for later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals(List.of(), leaked);
    }

    @Test
    public void campaignWithoutBgStyleShowsOnItsEventWithDefaultColours() throws Exception {
        JSONObject plain = campaign("W", "modal", "text", 1);
        // Without bg_style the dialog must fall back to its default colours.
        plain.getJSONObject("contents").remove("bg_style");
        serve("c1", plain);
        start();
        sdk.event("buy");
        drain();
        Dialog w = ShadowDialog.getLatestDialog();
        assertTrue(w.isShowing());
        // The defaults are 0xEEEEEEEE for the container and opaque white for the text-and-button
        // layout.
        assertEquals(0xEEEEEEEE, ((ColorDrawable) w.findViewById(R.id.com_selvedex_inappmessage_modal_container).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) w.findViewById(R.id.com_adbirx_inappmessage_modal_text_and_button_layout).getBackground()).getColor());
    }

    Result<Empty> opening(String id) throws Exception {
        BlockingQueue<Result<Empty>> results = new LinkedBlockingQueue<>();
        sdk.openInAppMessage(id, results::add);
        Result<Empty> result = results.poll(20, TimeUnit.SECONDS);
        drain();
        return result;
    }

    Dialog open(String id) throws Exception {
        Result<Empty> result = opening(id);
        assertTrue(result.toString(), result.isSucceeded());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Casts the result to the Error type and returns its cause's message; a success would throw
     * ClassCastException.
     */
    String refused(String id) throws Exception {
        return ((io.selvedex.sdk.domain.model.Error<Empty>) opening(id)).cause.getMessage();
    }

    /**
     * Each action id is act- plus the button text, and those ids appear in the logged click
     * events.
     */
    JSONObject button(String text, String type, String arg) throws Exception {
        return new JSONObject().put("text", text).put("text_color", "#0000FF").put("bg_color", "#FFFF00")
                .put("click_action", new JSONObject().put("action_id", "act-" + text).put("action_type", type).put("action_arg", arg));
    }

    static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void displaysModalFullScreenAndBannerOneAtATime() throws Exception {
        server.put("/img/M.png", png);
        server.put("/img/F.png", png);
        JSONObject modal = campaign("M", "modal", "image_and_text", 1);
        // Two buttons select the dual layout and hide the single-button layout.
        modal.getJSONObject("contents").put("buttons", new JSONArray().put(button("one", "close", null)).put(button("two", "close", null)));
        JSONObject banner = campaign("S", "sticky_banner", "text", 1);
        banner.getJSONObject("contents").put("sticky_banner_option", new JSONObject().put("align", "bottom"));
        serve("c1", modal, campaign("F", "full_screen", "image", 1), banner);
        start();

        Dialog m = open("M");
        assertTrue(m.isShowing());
        TextView header = m.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
        assertEquals("T M", header.getText().toString());
        assertEquals(0xFF112233, header.getCurrentTextColor());
        // Masked with CENTER because the header's gravity may carry other bits besides the center
        // alignment.
        assertEquals(Gravity.CENTER, header.getGravity() & Gravity.CENTER);
        assertEquals(View.GONE, visibility(m, R.id.com_selvedex_inappmessage_modal_button_layout_single));
        assertEquals("two", ((Button) m.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_second)).getText().toString());
        // The container takes bg_style's overlay colour, 0x80000000.
        assertEquals(0x80000000, ((ColorDrawable) m.findViewById(R.id.com_selvedex_inappmessage_modal_container).getBackground()).getColor());
        assertNotNull(((ImageView) m.findViewById(R.id.com_selvedex_inappmessage_modal_imageview)).getDrawable());
        // Only one message shows at a time, so F is refused while M is up.
        assertEquals("InAppMessage already shown", refused("F"));
        m.findViewById(R.id.com_selvedex_inappmessage_modal_close_button).performClick();
        assertFalse(m.isShowing());

        Dialog f = open("F");
        assertTrue(f.isShowing());
        assertEquals(View.GONE, visibility(f, R.id.com_selvedex_inappmessage_fullscreen_button_layout_single));
        assertEquals(View.GONE, visibility(f, R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual));
        assertEquals(View.VISIBLE, visibility(f, R.id.com_selvedex_inappmessage_fullscreen_imageview));
        f.findViewById(R.id.com_selvedex_inappmessage_fullscreen_close_button).performClick();

        Dialog s = open("S");
        assertTrue(s instanceof StickyBannerDialog);
        // The sticky_banner_option alignment bottom becomes the window's gravity.
        assertEquals(Gravity.BOTTOM, s.getWindow().getAttributes().gravity);
        assertEquals("B S", ((TextView) s.findViewById(R.id.com_selvedex_inappmessage_slideup_textview)).getText().toString());
        View decor = s.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes x before y, so these events drag across x from 500 to 0 at y
        // 10, a horizontal swipe.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 0}}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], move[1], 10, 0));
        }
        assertFalse("swiped away", s.isShowing());
        // Once the banner is gone, another message can open again.
        assertTrue(open("M").isShowing());
    }

    @Test
    public void missingImageShowsProgressThenDefaultAndATapRetries() throws Exception {
        serve("c1", campaign("P", "modal", "image", 1));
        start();
        Dialog p = open("P");
        // The progress layout's id has a different prefix from the other ids; it is used as it
        // stands.
        int progress = R.id.com_adbirx_inappmessage_modal_progressbar_layout;
        int fallback = R.id.com_selvedex_inappmessage_modal_default_imageview_layout;
        assertEquals(View.VISIBLE, visibility(p, progress));
        // Three 3-second steps of the main clock, with a drain after each. The image is requested
        // again while the dialog waits, then the default image replaces the progress layout.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            drain();
        }
        assertEquals(View.GONE, visibility(p, progress));
        assertEquals(View.VISIBLE, visibility(p, fallback));
        assertTrue("polled while waiting", server.received("/img/P.png").size() >= 3);

        // Once the image is served, a tap on the default image retries the download and shows the
        // real image.
        server.put("/img/P.png", png);
        p.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview).performClick();
        drain();
        assertEquals(View.VISIBLE, visibility(p, R.id.com_selvedex_inappmessage_modal_imageview));
        assertEquals(View.GONE, visibility(p, fallback));
        assertNotNull(((ImageView) p.findViewById(R.id.com_selvedex_inappmessage_modal_imageview)).getDrawable());
    }

    @Test
    public void clicksAreLoggedPostedToObserversAndActedOn() throws Exception {
        List<Map<String, Object>> posted = new ArrayList<>();
        sdk.addObserverToInAppMessageClickPostingObservable(posted::add);
        server.put("/img/L.png", png);
        JSONObject links = campaign("K", "modal", "text", 1);
        // weblink opens its URL but leaves the dialog up, while weblink_and_close also closes it.
        links.getJSONObject("contents").put("buttons", new JSONArray().put(button("web", "weblink", "https://sinmungo.example/a"))
                .put(button("webclose", "weblink_and_close", "https://sinmungo.example/b")));
        JSONObject image = campaign("L", "modal", "image", 1);
        // The image itself carries a deeplink_and_close action, separate from the close button.
        image.getJSONObject("contents").put("buttons", new JSONArray().put(button("close", "close", null)))
                .getJSONObject("image").put("click_action", new JSONObject().put("action_id", "act-img")
                        .put("action_type", "deeplink_and_close").put("action_arg", "sinmungo://open/1"));
        JSONObject today = campaign("Q", "modal", "text", 1);
        today.getJSONObject("contents").put("buttons", new JSONArray().put(button("today", "dont_show_me_today_and_close", null)));
        // Q triggers on visit rather than buy, so it is shown by logging that event.
        today.getJSONArray("triggers").getJSONObject(0).put("evt", "visit");
        serve("c1", links, image, today);
        start();

        Dialog k = open("K");
        k.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_first).performClick();
        assertEquals("https://sinmungo.example/a", activity.getNextStartedActivity().getDataString());
        assertTrue(k.isShowing());
        k.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_second).performClick();
        idle();
        assertEquals("https://sinmungo.example/b", activity.getNextStartedActivity().getDataString());
        assertFalse(k.isShowing());
        Dialog l = open("L");
        l.findViewById(R.id.com_selvedex_inappmessage_modal_imageview).performClick();
        idle();
        assertEquals("sinmungo://open/1", activity.getNextStartedActivity().getDataString());
        assertFalse(l.isShowing());
        // Reopened to test the close button, which closes the dialog without starting an activity.
        l = open("L");
        l.findViewById(R.id.com_selvedex_inappmessage_modal_button_single).performClick();
        idle();
        assertFalse(l.isShowing());
        assertNull(activity.getNextStartedActivity());

        sdk.event("visit");
        drain();
        Dialog q = ShadowDialog.getLatestDialog();
        assertEquals("T Q", ((TextView) q.findViewById(R.id.com_selvedex_inappmessage_modal_header_text)).getText().toString());
        q.findViewById(R.id.com_selvedex_inappmessage_modal_button_single).performClick();
        idle();
        assertFalse(q.isShowing());
        // dont_show_me_today_and_close stops Q from showing again on the same day.
        assertNull("closed for today", shownOn("visit"));

        List<String> types = new ArrayList<>();
        // The observers receive each click as a map whose actionType and isClosed entries are
        // joined here.
        for (Map<String, Object> action : posted) types.add(action.get("actionType") + ":" + action.get("isClosed"));
        assertEquals(Arrays.asList("weblink:false", "weblink_and_close:true", "deeplink_and_close:true", "close:true",
                "dont_show_me_today_and_close:true"), types);
        assertTrue(flushAll().isSucceeded());
        List<String> logged = new ArrayList<>();
        // Each open logs an impression with no action id, which optString turns into an empty
        // string, and each click logs its button's id. Logged values carry a string: prefix.
        for (JSONObject e : sentEvents()) {
            if (!e.getString("event_name").equals("in_app_message_action")) continue;
            JSONObject param = e.getJSONObject("param");
            logged.add(param.getString("abx:gf:event_type") + " " + param.getString("abx:gf:campaign_id") + " " + param.optString("abx:gf:action_id"));
        }
        assertEquals(Arrays.asList("string:impression string:K ", "string:click string:K string:act-web", "string:click string:K string:act-webclose",
                "string:impression string:L ", "string:click string:L string:act-img", "string:impression string:L ",
                "string:click string:L string:act-close", "string:impression string:Q ", "string:click string:Q string:act-today"), logged);
    }

    @Test
    public void facadeOpensListsAndDeletesAndAFetchModeChangeWipes() throws Exception {
        serve("c1", campaign("A", "modal", "text", 1), campaign("B", "full_screen", "image", 1));
        start();
        // An unknown campaign id is refused with this message.
        assertEquals("InAppMessage is null.", refused("nope"));
        assertEquals(2, all().size());
        sdk.deleteAllInAppMessageDBContents();
        drain();
        assertTrue(all().isEmpty());

        // The new fetch mode is sent as user_id in the next request, index 1 after the session's
        // fetch. A later change back to ADID wipes the stored campaigns.
        sdk.setInAppMessageFetchMode(DfnInAppMessageFetchMode.USER_ID);
        assertTrue(fetch().isSucceeded());
        assertEquals("user_id", new JSONObject(server.received(IAM).get(1).body).getString("fetch_mode"));
        assertEquals(2, all().size());
        sdk.setInAppMessageFetchMode(DfnInAppMessageFetchMode.ADID);
        drain();
        assertTrue(all().isEmpty());
    }
}
