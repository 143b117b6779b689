// Stand-in for the ad SDK's content native ad (obfuscated yo) (outside code).
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import wrapper.AdObjectHandle;

/**
 * Holds the ad's assets as public final fields; o3 wraps this ad in a new AdObjectHandle.
 */
public class yo implements gp {
    public final String headline;
    public final List images;
    public final String body;
    public final qp image;
    public final String callToAction;
    public final String advertiser;
    public final so attribution;
    public final Bundle extras;
    public final n8 mediaContent;
    public final View mediaView;

    public yo(String headline, List images, String body, qp image, String callToAction, String advertiser,
              so attribution, Bundle extras, n8 mediaContent, View mediaView, Object adChoices, Object extra) {
        this.headline = headline;
        this.images = images;
        this.body = body;
        this.image = image;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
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
