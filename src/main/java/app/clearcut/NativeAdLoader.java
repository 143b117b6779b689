/*
 * Turns one native-ad JSON object into an ad value, using a parser that returns futures for the
 * images, a second image or icon, the media and the attribution. The type value picks the shape: 2
 * builds an xo with an app icon, rating, store and price. Every other value, including the 0 and 1
 * set by the no-argument and zn constructors, builds a yo with a secondary image and an
 * advertiser. The three boolean flags are passed through to the parser calls, and testMode also
 * decides whether the headline gets a label.
 */
package app.clearcut;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.f8;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.gp;
import com.google.android.gms.internal.ads.n8;
import com.google.android.gms.internal.ads.q6;
import com.google.android.gms.internal.ads.qp;
import com.google.android.gms.internal.ads.so;
import com.google.android.gms.internal.ads.wo;
import com.google.android.gms.internal.ads.xo;
import com.google.android.gms.internal.ads.yo;
import com.google.android.gms.internal.ads.zn;

import ads.webview.AdIdHelper;

import io.selvedex.sdk.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdLoader implements com.google.android.gms.internal.ads.h0_2 {

    public boolean testMode;
    public boolean requireVideo;
    public boolean requireImages;
    /**
     * Fixed at construction; only the value 2 selects the xo branch in a.
     */
    public final int type;

    public NativeAdLoader() {
        type = 0;
    }

    /**
     * True only when requireImages is set and at least one of testMode or requireVideo is. For
     * example, requireImages true, requireVideo true and testMode false gives true, while
     * requireImages false always gives false.
     */
    public final boolean isEnabled() {
        return (this.testMode || this.requireVideo) && this.requireImages;
    }

    public NativeAdLoader(boolean requireImages,
                          boolean requireVideo,
                          boolean testMode,
                          int type) {

        this.type = type;
        this.requireImages = requireImages;
        this.requireVideo = requireVideo;
        this.testMode = testMode;

    }

    /**
     * Copies the three flags from options and fixes type at 1, which a handles in its default
     * branch.
     */
    public NativeAdLoader(zn options) {
        type = 1;
        requireImages = options.a;
        requireVideo = options.b;
        testMode = options.c;
    }

    /**
     * Every parser future is requested before any get() call, so their work can overlap. Each
     * get() then blocks in turn, and a failed or interrupted one surfaces here as
     * ExecutionException or InterruptedException. A missing required key makes getString throw
     * JSONException.
     */
    @Override
    public final gp a(com.google.android.gms.internal.ads.b0_2 parser, JSONObject json) throws InterruptedException,
            ExecutionException, JSONException {

        String title = "Test Ad";
        switch (type) {

            case 2: {

                ArrayList imageFutures = parser.d(json, requireImages, requireVideo);
                Future iconFuture = parser.b(json, "app_icon", true, requireImages);
                q6 mediaFuture = parser.h(json);
                Future attributionFuture = parser.j(json);
                ArrayList images = new ArrayList<>();

                for (q6 imageFuture : (ArrayList<q6>) imageFutures) {
                    images.add((wo) imageFuture.get());
                }

                // Media may come back null, in which case both media arguments of the result are
                // null.
                f8 media = com.google.android.gms.internal.ads.b0_2.i(mediaFuture);
                String headline = json.getString("headline");
                // Test ads get a label in front of their headline
                if (testMode) {

                    // With this flag off the headline is used unchanged. With it on, the label is
                    // the string resource when resources exist, else "Test Ad", so without
                    // resources a headline "Sale" becomes "Test Ad : Sale".
                    if ((Boolean) cm.e().a(fo.k3)) {
                        Resources resources = AdIdHelper.getInstance().getResources();
                        if (resources != null) {
                            title = resources.getString(R.string.s7);
                        }

                        if (headline != null) {
                            // The capacity only presizes the builder; StringBuilder grows when it
                            // is too small, so the text built does not depend on it.
                            int capacity = headline.length() + androidx.lifecycle.p_2.e(title, 3);
                            headline = new StringBuilder(capacity).append(title).append(" : ").append(headline).toString();
                            title = headline;
                        }
                    } else {
                        title = headline;
                    }
                } else {
                    title = headline;
                }

                String body = json.getString("body");
                qp icon = (qp) iconFuture.get();
                String callToAction = json.getString("call_to_action");
                // A missing or non-numeric rating becomes -1.0, and a missing store or price
                // becomes an empty string. Headline, body and call_to_action, by contrast, are
                // required.
                double rating = json.optDouble("rating", -1.0D);
                String store = json.optString("store");
                String price = json.optString("price");
                so attribution = (so) attributionFuture.get();
                Bundle extras = new Bundle();
                n8 mediaContent = media == null ? null : media.Y();
                View mediaView = media == null ? null : media.getView();
                return new xo(title, images, body, icon, callToAction, rating, store, price, attribution, extras, mediaContent, mediaView, null, null);
            }

            default: {

                ArrayList imageFutures = parser.d(json, this.requireImages, this.requireVideo);
                // This branch passes false for secondary_image, where the xo branch passes true
                // for app_icon.
                Future imageFuture = parser.b(json, "secondary_image", false, this.requireImages);
                Future attributionFuture = parser.j(json);
                q6 mediaFuture = parser.h(json);
                ArrayList images = new ArrayList<>();

                for (q6 future : (ArrayList<q6>) imageFutures) {
                    images.add((wo) future.get());
                }

                f8 media = com.google.android.gms.internal.ads.b0_2.i(mediaFuture);
                String headline = json.getString("headline");
                // Test ads get a label in front of their headline
                if (testMode) {

                    if ((Boolean) cm.e().a(fo.k3)) {
                        Resources resources = AdIdHelper.getInstance().getResources();
                        if (resources != null) {
                            title = resources.getString(R.string.s7);
                        }

                        if (headline != null) {
                            int capacity = headline.length() + androidx.lifecycle.p_2.e(title, 3);
                            headline = new StringBuilder(capacity).append(title).append(" : ").append(headline).toString();
                            title = headline;
                        }
                    } else {
                        title = headline;
                    }
                } else {
                    title = headline;
                }

                String body = json.getString("body");
                qp image = (qp) imageFuture.get();
                String callToAction = json.getString("call_to_action");
                // advertiser is required here, so a JSON object without it fails with
                // JSONException.
                String advertiser = json.getString("advertiser");
                so attribution = (so) attributionFuture.get();
                Bundle extras = new Bundle();
                n8 mediaContent = media == null ? null : media.Y();
                View mediaView = media == null ? null : media.getView();
                return new yo(title, images, body, image, callToAction, advertiser, attribution, extras, mediaContent, mediaView, null, null);
            }
        }

    }

}
