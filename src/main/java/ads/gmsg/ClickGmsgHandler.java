/*
 * Handles a click message from an ad web view. It takes the URL under key u and may rewrite it
 * twice: first through the object J() returns, then by adding an analytics instance id. The final
 * string goes, with the view's context and S().a, to a new w5 whose f() is then called. The
 * webViewCore argument is cast to t8, p8, v8 and f8, so it must implement all four or a
 * ClassCastException follows.
 */
package ads.gmsg;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.f8;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.p8;
import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.t8;
import com.google.android.gms.internal.ads.ti;
import com.google.android.gms.internal.ads.v8;
import com.google.android.gms.internal.ads.w5;

import ads.webview.AdIdHelper;
import ads.webview.AnalyticsTracker;

import java.util.Map;

public final class ClickGmsgHandler implements GmsgHandler {

    public static final ClickGmsgHandler INSTANCE = new ClickGmsgHandler();

    @Override
    public void handle(Object webViewCore, Map map) {
        String url = (String) map.get("u");
        if (url == null) {
            h9.F0("URL missing from click GMSG.");
            return;
        }

        Uri uri = Uri.parse(url);

        try {
            // If J() returns null, c(uri) is false, or a() throws ti, the parsed URL goes on
            // unchanged.
            si signals = ((t8) webViewCore).J();
            if (signals != null && signals.c(uri)) {
                uri = signals.a(uri, ((p8) webViewCore).getContext(),
                        ((v8) webViewCore).getView(), ((p8) webViewCore).v());
            }
        } catch (ti unused) {
            h9.F0("Unable to append parameter to URL: " + url);
        }

        Context context = ((p8) webViewCore).getContext();
        AnalyticsTracker tracker = AdIdHelper.getTracker();

        // All three must hold: the q0 flag read through cm.e() is true, the tracker has an
        // instance id, and fbs_aeid is absent or empty. TextUtils.isEmpty is true for both a
        // missing and an empty parameter, so either case lets the id be added.
        boolean enabled = ((Boolean) cm.e().a(fo.q0)).booleanValue()
                && tracker.hasInstanceId(context)
                && TextUtils.isEmpty(uri.getQueryParameter("fbs_aeid"));

        // Adds the instance id to the click URL when not already present
        if (enabled) {
            String instanceId = AdIdHelper.getTracker().getInstanceId(context);
            uri = h9.k0(uri.toString(), instanceId);
            AdIdHelper.getTracker().logEvent(context, "_ac", instanceId);
        }

        new w5(
                ((p8) webViewCore).getContext(),
                ((f8) webViewCore).S().a,
                uri.toString()
        ).f();
    }
}
