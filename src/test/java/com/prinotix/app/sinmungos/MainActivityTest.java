/*
 * Robolectric tests of MainActivity, the web view host. They cover start-up, automatic login, link
 * handling, the back key, JavaScript dialogs, new windows, the file chooser with its camera and
 * permission paths, the voice input round trip, downloads and state restore. Before each test, a
 * local site server is started that reports a market version; it is stopped afterwards. The
 * helpers start the activity and drain the main looper, reach the shadow web view, fetch the
 * latest alert dialog and click its buttons. Every value handed to the chooser callback page, null
 * included, is appended to answers, so tests check each answer by its index.
 */
package com.prinotix.app.sinmungos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.web.FileDownloadListener;
import app.web.JsBridge;
import host.AppHosts;
import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Main page of the site. It is used as a known in-app page for loads, back-key checks and
     * windows.
     */
    private static final String MAIN = "https://www.epeople.go.kr/index.paid";
    private final Application app = RuntimeEnvironment.getApplication();
    private SiteServer site;
    private final List<Object> answers = new ArrayList<>();
    /**
     * Appends every value the chooser delivers, null included, so each answer keeps its own index.
     */
    private final ValueCallback page = answers::add;

    @Before
    public void hosts() throws Exception {
        // The market page reports a version that the start-up check treats as current.
        // newerMarketVersionOffersUpdate replaces it with a newer one.
        site = AppHosts.start("PASS", AppHosts.market("3.2.8"));
    }

    @After
    public void stop() {
        site.stop();
    }

    private MainActivity start() {
        // setup runs create, start and resume. Idling the looper then runs any work posted during
        // set-up before the test looks at the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        // Button handlers can post work, so the looper is drained after the click before the
        // effects are checked.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    @Test
    public void startLoadsMainPageAndChecksOnce() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop collects every
        // activity started so far.
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(intent.getComponent()));
        }
        // A start must launch both ThreadHash and AccessActivity, load the site root and register
        // both JavaScript interfaces, with no dialog shown.
        assertTrue(started.toString(), started.contains(new ComponentName(app, ThreadHash.class).toString()));
        assertTrue(started.contains(new ComponentName(app, AccessActivity.class).toString()));
        assertEquals("https://www.epeople.go.kr", web(activity).getLastLoadedUrl());
        assertNotNull(web(activity).getJavascriptInterface("WebViewCallbackInterface"));
        assertNotNull(web(activity).getJavascriptInterface("Android"));
        assertNull(latest());

        // the intro's return asks for the app's permissions; the next start shows no intro
        shadow.receiveResult(new Intent(activity, AccessActivity.class), Activity.RESULT_OK, null);
        // The result of the intro screen makes the activity request the app's permissions,
        // recording audio among them.
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        // After the intro has returned once, a fresh activity must not start AccessActivity again.
        MainActivity again = start();
        for (Intent intent; (intent = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(new ComponentName(app, AccessActivity.class).equals(intent.getComponent()));
        }

        // the splash goes once the main page has loaded
        web(activity).getWebViewClient().onPageFinished(activity.webView, MAIN);
        // Finishing the main page hides the splash image.
        assertEquals(View.GONE, activity.splashImage.getVisibility());
    }

    @Test
    public void savedMemberLogsInAutomatically() {
        // A saved member id turns the first load into the auto-login request. The request carries
        // that id, the activity's androidId as the device id and execmode=Y.
        app.getSharedPreferences("EpeoplePreferences", Context.MODE_PRIVATE).edit().putString("mbrId", "m1").commit();
        MainActivity activity = start();
        assertEquals("https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid?mbrId=m1&moblDvcId="
                + activity.androidId + "&execmode=Y", web(activity).getLastLoadedUrl());
    }

    @Test
    public void suBinaryStopsSetUp() throws Exception {
        // su on the emulated device's path (the test's PATH)
        File su = new File(System.getenv("PATH"), "su");
        // An executable su script is created in the directory named by PATH, so a check for the
        // binary will find it.
        su.getParentFile().mkdirs();
        Files.write(su.toPath(), "#!/bin/sh\n".getBytes());
        su.setExecutable(true);
        // Set-up must stop at a dialog that cannot be cancelled, without creating the web view.
        // The finally block removes the script so other tests start without it.
        try {
            MainActivity activity = start();
            assertEquals("루팅된 기기에서는 실행할 수 없습니다.", message(latest()));
            assertFalse(shadowOf(latest()).isCancelable());
            assertNull(activity.webView);
        } finally {
            su.delete();
        }
    }

    @Test
    public void newerMarketVersionOffersUpdate() {
        // A newer market version must show the update offer. Accepting it must open the store page
        // for the app's package and finish the activity.
        site.put("/market", AppHosts.market("3.3.0"));
        MainActivity activity = start();
        AlertDialog dialog = latest();
        assertTrue(message(dialog).startsWith("국민신문고 앱의 새 버전이 있습니다."));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        // Start-up also launches other activities, so intents are skipped until the first view
        // intent, which is the store link.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(store.getDataString().contains("id=com.prinotix.app.sinmungos"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationRules() {
        MainActivity activity = start();
        WebView view = activity.webView;
        WebViewClient client = web(activity).getWebViewClient();
        app.getSharedPreferences("EpeoplePreferences", Context.MODE_PRIVATE).edit().putString("mbrId", "m1").commit();

        // The logout link is loaded in the view, and the saved member id is removed from
        // preferences.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.epeople.go.kr/nep/logout.npaid"));
        assertEquals("https://www.epeople.go.kr/nep/logout.npaid", web(activity).getLastLoadedUrl());
        assertFalse(app.getSharedPreferences("EpeoplePreferences", Context.MODE_PRIVATE).contains("mbrId"));

        // Activities started earlier are cleared, so the next started intent is the store link.
        shadowOf(app).clearNextStartedActivities();
        // A store web link is rewritten to the market scheme with the same query.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://play.google.com/store/apps/details?id=x.y"));
        assertEquals("market://details?id=x.y", shadowOf(app).getNextStartedActivity().getDataString());

        // A phone link is started as a browsable intent with no explicit component.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0101234"));
        Intent tel = shadowOf(app).getNextStartedActivity();
        assertTrue(tel.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(tel.getComponent());

        // With activity checks on, an intent with no handler fails to start. That failure sends
        // the intent link with package x.app to the registered store handler, as market details
        // for that package.
        shadowOf(app).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x.app")), store);
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://open#Intent;scheme=nope;package=x.app;end"));
        assertEquals("market://details?id=x.app", shadowOf(app).getNextStartedActivity().getDataString());
        // A custom scheme with no handler is not overridden and is left to the web view. Activity
        // checks are then turned off again.
        assertFalse(client.shouldOverrideUrlLoading(view, "nope://open"));
        shadowOf(app).checkActivities(false);

        // Finishing the negative petition page requests location permission with request code 1.
        client.onPageFinished(view, "https://www.epeople.go.kr/nep/pttn/negativePttn/negativePttnRqst.paid");
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void autoLoginResults() {
        MainActivity activity = start();
        WebViewClient client = web(activity).getWebViewClient();
        // Finishing the auto-login page evaluates script. Its callback receives the page text as a
        // JSON string whose inner quotes are escaped.
        client.onPageFinished(activity.webView, "https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid");
        ValueCallback<String> result = web(activity).getLastEvaluatedJavascriptCallback();
        // SUCCESS saves the returned member id, m7, and loads the setup-info request carrying that
        // id and androidId.
        result.onReceiveValue("\"<body>{\\\"result\\\":\\\"SUCCESS\\\",\\\"mbrId\\\":\\\"m7\\\"}</body>\"");
        assertEquals("m7", app.getSharedPreferences("EpeoplePreferences", 0).getString("mbrId", null));
        assertEquals("https://www.epeople.go.kr/nep/crtf/insertMoapStupInfo.npaid?mbrId=m7&moblDvcId="
                + activity.androidId, web(activity).getLastLoadedUrl());

        client.onPageFinished(activity.webView, "https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid");
        web(activity).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("<p>{\"result\":\"FAIL\",\"resultMsg\":\"no&lt;br /&gt;&lt;br /&gt;\"}</p>");
        assertEquals("no", message(latest()));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.epeople.go.kr", web(activity).getLastLoadedUrl());

        // a page without a result (an error page) is only logged
        client.onPageFinished(activity.webView, "https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid");
        // Text with no result field only gets logged, so the last loaded URL stays the site root.
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html>error}</html>\"");
        assertEquals("https://www.epeople.go.kr", web(activity).getLastLoadedUrl());
    }

    @Test
    public void backKeyRules() {
        MainActivity activity = start();
        // At start, back offers to exit the app.
        activity.onBackPressed();
        assertEquals("앱을 종료하시겠습니까?", message(latest()));

        // On the petition writing page, back shows a notice to use the on-screen back button
        // instead.
        activity.currentUrl = "https://www.epeople.go.kr/nep/pttn/gnrlPttn/PttnRqstWrtnCont.paid";
        activity.onBackPressed();
        assertEquals("화면 하단의 이전버튼을 이용하여 뒤로가기 해주시기 바랍니다.", message(latest()));

        // On the proposal form, with a query, back loads the main page.
        activity.currentUrl = "https://www.epeople.go.kr/nep/prpl/insertGnrlPrpslRqst.paid?x=1";
        activity.onBackPressed();
        assertEquals(MAIN, web(activity).getLastLoadedUrl());

        activity.currentUrl = MAIN;
        // On the main page, back asks before exiting. Choosing no closes the dialog and leaves the
        // activity running.
        activity.onBackPressed();
        AlertDialog exit = latest();
        assertEquals("앱을 종료하시겠습니까?", message(exit));
        assertEquals("예", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // On any other page with history, back goes back once in the view.
        activity.currentUrl = "https://www.epeople.go.kr/nep/other.paid";
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());

        // A link to the external law site is overridden. After that page finishes, back still goes
        // back in the view, making two calls in all.
        String law = "https://www.law.go.kr/LSW/main.html";
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webView, law));
        web(activity).getWebViewClient().onPageFinished(activity.webView, law);
        activity.onBackPressed();
        assertEquals(2, web(activity).getGoBackInvocations());
    }

    @Test
    public void jsDialogsAnswerTheResult() {
        MainActivity activity = start();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        // Each JsResult is built with a no-op receiver, so getResult reflects only whether the
        // dialog confirmed or cancelled.
        JsResult alert = new JsResult(r -> { });
        // The alert shows the page's message, and its positive button confirms the result.
        assertTrue(chrome.onJsAlert(activity.webView, MAIN, "hello", alert));
        assertEquals("hello", message(latest()));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        // The negative button of a confirm dialog cancels the result.
        chrome.onJsConfirm(activity.webView, MAIN, "sure?", confirm);
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());
    }

    /** A web view whose focused link is the given URL. */
    private static WebView linkView(MainActivity activity, String url) {
        // Returns a view whose getHandler gives a main-looper handler. requestFocusNodeHref
        // answers by putting the given URL under the url key of the message's data.
        Handler handler = new Handler(activity.getMainLooper());
        return new WebView(activity) {
            @Override
            public Handler getHandler() {
                return handler;
            }

            @Override
            public void requestFocusNodeHref(Message message) {
                message.getData().putString("url", url);
            }
        };
    }

    @Test
    public void newWindows() {
        MainActivity activity = start();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        Handler handler = new Handler(activity.getMainLooper());

        String external = "https://bigdata.epeople.go.kr/stats";
        // A link to another host is not opened as a window; false is returned. Confirming the
        // prompt starts a view intent for that URL.
        assertFalse(chrome.onCreateWindow(linkView(activity, external), false, true, handler.obtainMessage()));
        assertEquals("외부페이지로 연결됩니다. 이동하겠습니까?", message(latest()));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(external, shadowOf(app).getNextStartedActivity().getDataString());

        // A link to the main page opens a popup. The popup web view is handed back through the
        // transport, and activity.dialog shows it.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(linkView(activity, MAIN), false, true, handler.obtainMessage(0, transport)));
        WebView popup = transport.getWebView();
        assertTrue(activity.dialog.isShowing());
        // Closing the popup window must dismiss the dialog and clear the activity's dialog field.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(activity.dialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Object last() {
        return answers.get(answers.size() - 1);
    }

    /** Opens the page's file chooser and picks an item. */
    private void choose(MainActivity activity, int item) {
        web(activity).getWebChromeClient().onShowFileChooser(activity.webView, page, null);
        shadowOf(latest()).clickOnItem(item);
    }

    @Test
    public void cameraChoicesAnswerOnce() {
        // the device's shared storage holds the public Pictures folder, as FileProvider's external-path expects
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        MainActivity activity = start();
        grant(Manifest.permission.CAMERA);
        // With the camera granted, item 0 starts a photo capture for code 100, with a content
        // output URI.
        choose(activity, 0);
        ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, photo.requestCode);
        assertEquals("content", ((Uri) photo.intent.getParcelableExtra("output")).getScheme());
        // A successful capture answers captureUri once. The later result for code 400 must add no
        // answer, so the count stays 1.
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        activity.onActivityResult(400, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{MainActivity.captureUri}, (Uri[]) answers.get(0));

        // Item 1 records video for code 200 into an .mp4 file. Result code 5 is not RESULT_OK, so
        // the answer is null.
        choose(activity, 1);
        ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, video.requestCode);
        assertTrue(MainActivity.videoFile.getName().endsWith(".mp4"));
        activity.onActivityResult(200, 5, null);
        assertNull(answers.get(1));

        // a new chooser answers a pending one with null; cancelling answers null
        web(activity).getWebChromeClient().onShowFileChooser(activity.webView, page, null);
        web(activity).getWebChromeClient().onShowFileChooser(activity.webView, page, null);
        assertNull(answers.get(2));
        shadowOf(latest()).getOnCancelListener().onCancel(latest());
        assertNull(answers.get(3));

        // a cancelled capture took no picture
        choose(activity, 0);
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(4));

        // an activity recreated while the camera was in front has no chooser to answer
        start().onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(5, answers.size());
    }

    @Test
    public void pickersAndTheirPermissionPaths() {
        MainActivity activity = start();
        // no permission and no rationale: the camera items ask for the camera, the others for
        // the app's permissions
        choose(activity, 0);
        // Without permission or rationale, items 0 and 1 request the camera only (code 100), and
        // item 2 requests the app's permissions (code 777).
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        choose(activity, 2);
        assertEquals(777, shadowOf(activity).getLastRequestedPermission().requestCode);
        choose(activity, 1);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // a rationale leads to the app's settings, and the chooser shows again on return
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        choose(activity, 3);
        assertTrue(message(latest()).contains("카메라 권한"));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // Resuming after the settings screen shows the file-select chooser again and clears
        // pendingFileChooser.
        activity.onResume();
        assertEquals("파일선택", shadowOf(latest()).getTitle().toString());
        assertFalse(activity.pendingFileChooser);

        // With camera and media read granted, item 2 opens the gallery for code 110. The picked
        // data URI is answered alone.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        choose(activity, 2);
        assertEquals(110, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://media/1");
        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) last());

        // Item 4 opens a file picker for code 300. A result whose clip data holds two URIs is
        // answered with both.
        choose(activity, 4);
        ShadowActivity.IntentForResult file = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(300, file.requestCode);
        Intent clip = new Intent();
        clip.setClipData(ClipData.newRawUri("a", Uri.parse("content://f/1")));
        clip.getClipData().addItem(new ClipData.Item(Uri.parse("content://f/2")));
        activity.onActivityResult(300, Activity.RESULT_OK, clip);
        assertEquals(2, ((Uri[]) last()).length);

        // After item 3, a cancelled result for code 210 answers null.
        choose(activity, 3);
        activity.onActivityResult(210, Activity.RESULT_CANCELED, null);
        assertNull(last());
    }

    @Test
    public void voiceInputReachesThePage() {
        MainActivity activity = start();
        ((JsBridge) web(activity).getJavascriptInterface("Android")).moSttPopup("pttn_title");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult popup = shadowOf(activity).getNextStartedActivityForResult();
        // The voice popup starts for code 400 and carries the page's section name in sctn.
        assertEquals(400, popup.requestCode);
        assertEquals("pttn_title", popup.intent.getStringExtra("sctn"));

        Intent data = new Intent().putExtra("sttText", "it's 100%").putExtra("sctn", "pttn_title");
        // Result code 410 calls back into the page with the section and the text. The quote
        // becomes \x27 and the percent sign \x25, so "it's 100%" arrives as it\x27s 100\x25.
        activity.onActivityResult(400, 410, data);
        assertEquals("javascript:moSttPopupRslt('pttn_title','it\\x27s 100\\x25')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void downloadNamedFromContentDisposition() {
        MainActivity activity = start();
        FileDownloadListener listener = new FileDownloadListener(activity);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name keeps only its last path part, so ../docs/a.pdf becomes a.pdf. A bare ".."
        // falls back to the URL's last segment, report.pdf.
        listener.onDownloadStart("https://www.epeople.go.kr/f/1", "UA", "attachment; filename=\"../docs/a.pdf\";",
                "application/pdf", 10);
        listener.onDownloadStart("https://www.epeople.go.kr/f/report.pdf", "UA", "attachment; filename=\"..\"",
                "application/pdf", 10);
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertEquals("a.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
        assertEquals("report.pdf", shadowOf(shadowOf(manager).getRequest(1)).getTitle().toString());
    }

    @Test
    public void webViewStateIsSavedAndRestored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A history entry is pushed so the saved state has a page for the new activity to restore
        // as its current item.
        shadowOf(controller.get().webView).pushEntryToHistory(MAIN);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(MAIN, restored.webView.copyBackForwardList().getCurrentItem().getUrl());
    }
}
