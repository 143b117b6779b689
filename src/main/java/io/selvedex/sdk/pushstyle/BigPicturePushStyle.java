/*
 * Adds a big picture style to the base push notification, loading the image from the alert's img
 * URL. applyStyle runs from the PushStyle constructor after the common builder setup.
 */
package io.selvedex.sdk.pushstyle;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import io.selvedex.sdk.push.PushEventStore;
import io.selvedex.sdk.utils.HttpConnectionUtils;

public class BigPicturePushStyle extends PushStyle {
    public BigPicturePushStyle(Context context, Intent intent, PushEventStore store) {
        super(context, intent, store);
    }

    @Override
    protected void applyStyle() {
        Bitmap picture = HttpConnectionUtils.getBitmapFromURL(alert.optString("img"));
        // The summary falls back to the body. If the image cannot be loaded, the style is still
        // set, just without a picture.
        Notification.BigPictureStyle style = new Notification.BigPictureStyle()
                .setSummaryText(alert.optString("summary_text", alert.optString("body")));
        if (picture != null) style.bigPicture(picture);
        builder.setStyle(style);
    }
}
