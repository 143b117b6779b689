/*
 * Receives a string value for one of three web flows and parses the JSON object embedded in it:
 * action 0 is a login result, 1 a registration result, and any other an automatic login. The text
 * has its backslashes removed, is cut by substring, and is read with org.json. The outcome makes
 * MainActivity, reached through holder.target, store the member id, show an alert, or load a page.
 */
package app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;

import com.prinotix.app.sinmungos.MainActivity;

import ads.webview.MultiWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValueCallbackHandler implements ValueCallback {
    public final int action;
    public final MultiWebViewClient holder;

    public ValueCallbackHandler(MultiWebViewClient holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    /**
     * Each case first strips every backslash so escaped quotes become plain ones:
     * {\"result\":\"OK\"} becomes {"result":"OK"}. Parse failures in every case, including a
     * missing key, are caught and only logged.
     */
    public final void handleResult(String s) {
        switch (this.action) {
            case 0:
                Log.e("LOGIN CB", "html=" + s);
                String loginText = s.replace("\\", "");
                try {
                    // Cuts from the first {"result" to one char past the first }. For
                    // a{"result":"OK"}b that is 1 to 17, giving {"result":"OK"}b. With a marker
                    // missing, or } before {"result", substring throws and the result is only
                    // logged.
                    String json = loginText.substring(loginText.indexOf("{\"result\""), loginText.indexOf("}") + 2);
                    Log.e("LOGIN CB", "onReceiveValue=" + json);
                    JSONObject response = new JSONObject(json);
                    String result = response.getString("result");
                    Log.e("LOGIN CB", "result=" + result);
                    // Only an exact SUCCESS stores the id. Any other result, including a different
                    // letter case, shows resultMsg instead.
                    if ("SUCCESS".equals(result)) {
                        String mbrId = response.getString("mbrId");
                        Log.e("LOGIN CB", "mbrId=" + mbrId);
                        MainActivity mainActivity = (MainActivity) holder.target;
                        // Preferences and editor are reopened on each success and kept in
                        // MainActivity's fields. commit writes synchronously before the setup page
                        // is loaded with mbrId and androidId as query parameters.
                        mainActivity.prefs = mainActivity.activity.getSharedPreferences("EpeoplePreferences", Context.MODE_PRIVATE);
                        mainActivity.prefsEditor = mainActivity.prefs.edit();
                        mainActivity.prefsEditor.putString("mbrId", mbrId);
                        ((MainActivity) holder.target).prefsEditor.commit();
                        ((MainActivity) holder.target).webView.loadUrl("https://www.epeople.go.kr/nep/crtf/insertMoapStupInfo.npaid?mbrId=" + mbrId + "&moblDvcId=" + ((MainActivity) holder.target).androidId);
                        return;
                    }
                    // A missing resultMsg throws JSONException, which skips the alert.
                    String resultMsg = response.getString("resultMsg");
                    // The alert drops one escaped double line break and cannot be cancelled. Its
                    // OK button is ButtonClickListener action 0 with this handler, which loads the
                    // fixed site URL in holder.target's web view.
                    new AlertDialog.Builder(((MainActivity) holder.target).activity).setTitle("알림").setMessage(resultMsg.replace("&lt;br /&gt;&lt;br /&gt;", "")).setPositiveButton(android.R.string.ok, new ButtonClickListener(0, this)).setCancelable(false).create().show();
                    return;
                } catch (JSONException | IndexOutOfBoundsException unused) {
                    Log.e("MainActivity", "JSONException");
                    return;
                }
            case 1:
                String registerText = s.replace("\\", "");
                try {
                    // Registration and auto-login use the same cut as login but only log the
                    // result, then load the fixed site URL whatever its value.
                    String json = registerText.substring(registerText.indexOf("{\"result\""), registerText.indexOf("}") + 2);
                    Log.e("REGIST CB", "onReceiveValue=" + json);
                    // If result is missing, getString throws and the page load below is skipped.
                    Log.e("REGIST CB", "result=" + new JSONObject(json).getString("result"));
                    ((MainActivity) holder.target).webView.loadUrl("https://www.epeople.go.kr");
                    return;
                } catch (JSONException | IndexOutOfBoundsException unused2) {
                    Log.e("MainActivity", "JSONException");
                    return;
                }
            default:
                String autoLoginText = s.replace("\\", "");
                try {
                    String json = autoLoginText.substring(autoLoginText.indexOf("{\"result\""), autoLoginText.indexOf("}") + 2);
                    Log.e("AUTO LOGIN CB", "onReceiveValue=" + json);
                    Log.e("LOGIN CB", "result=" + new JSONObject(json).getString("result"));
                    ((MainActivity) holder.target).webView.loadUrl("https://www.epeople.go.kr");
                    return;
                } catch (JSONException | IndexOutOfBoundsException unused3) {
                    Log.e("MainActivity", "JSONException");
                    return;
                }
        }
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // All three cases do the same thing, so action only matters inside handleResult. A
        // non-String value throws ClassCastException.
        switch (this.action) {
            case 0:
                handleResult((String) obj);
                return;
            case 1:
                handleResult((String) obj);
                return;
            default:
                handleResult((String) obj);
                return;
        }
    }
}
