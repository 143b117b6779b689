// Stand-in for the ad SDK's app-install native ad (obfuscated xo) (outside code).
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import wrapper.AdObjectHandle;

/**
 * Holds the ad's assets as public final fields; o3 wraps this ad in a new AdObjectHandle.
 */
public class xo implements gp {
    public final String headline;
    public final List images;
    public final String body;
    public final qp icon;
    public final String callToAction;
    public final double rating;
    public final String store;
    public final String price;
    public final so attribution;
    public final Bundle extras;
    public final n8 mediaContent;
    public final View mediaView;

    public xo(String headline, List images, String body, qp icon, String callToAction, double rating,
              String store, String price, so attribution, Bundle extras, n8 mediaContent, View mediaView,
              Object adChoices, Object extra) {
        this.headline = headline;
        this.images = images;
        this.body = body;
        this.icon = icon;
        this.callToAction = callToAction;
        this.rating = rating;
        this.store = store;
        this.price = price;
        this.attribution = attribution;
        this.extras = extras;
        this.mediaContent = mediaContent;
        this.mediaView = mediaView;
    }

    /** Wraps this ad for the listener side. */
    public Object o3() {
        return new AdObjectHandle(this);
    }
}
