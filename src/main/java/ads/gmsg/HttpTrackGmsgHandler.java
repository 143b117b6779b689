/*
 * Passes the URL under key u, unaltered, to a new w5 along with the web view's context and S().a,
 * then calls f(). A missing u ends the call after h9.F0. Unlike the click handler, it never
 * rewrites the URL.
 */
package ads.gmsg;

import com.google.android.gms.internal.ads.f8;
import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.p8;
import com.google.android.gms.internal.ads.w5;

import java.util.Map;

public final class HttpTrackGmsgHandler implements GmsgHandler {

    public static final HttpTrackGmsgHandler INSTANCE = new HttpTrackGmsgHandler();

    @Override
    public void handle(Object webViewCore, Map map) {
        String url = (String) map.get("u");
        if (url == null) {
            h9.F0("URL missing from httpTrack GMSG.");
            return;
        }

        new w5(
                ((p8) webViewCore).getContext(),
                ((f8) webViewCore).S().a,
                url
        ).f();
    }
}
