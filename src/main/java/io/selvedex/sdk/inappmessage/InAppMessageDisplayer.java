/*
 * Declares how one kind of in-app message is shown, plus a click handler shared by message images
 * and buttons. A click runs the tracking callback and posts the action to ActionNotifier. It then
 * opens a link or records a close-for-today, and dismisses the dialog when the action type closes
 * it. Closing for the day reads the campaign's time zone from the InAppMessage table and writes
 * the day name through the DAO.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.core.ActionNotifier;
import io.selvedex.sdk.domain.model.DfnInAppMessage;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows one kind of in-app message (modal, full screen, sticky banner).
 */
public interface InAppMessageDisplayer {

    void show(Activity activity, DfnInAppMessage message, IObserver<InAppMessageDialog> observer);

    /**
     * A tap on a message image or button: it is logged, posted to the click observers, and its
     * action runs (close, weblink, weblink_and_close, deeplink_and_close,
     * dont_show_me_today_and_close).
     */
    class ActionClickListener implements View.OnClickListener {
        public final String campaignId;
        public final String actionId;
        public final String actionType;
        public final String actionArg;
        public final InAppMessageDialog dialog;
        public final Runnable track;
        public final InAppMessageDao dao;

        public ActionClickListener(String campaignId, String actionId, String actionType, String actionArg,
                                   InAppMessageDialog dialog, Runnable track, InAppMessageDao dao) {
            this.campaignId = campaignId;
            this.actionId = actionId;
            this.actionType = actionType;
            this.actionArg = actionArg;
            this.dialog = dialog;
            this.track = track;
            this.dao = dao;
        }

        @Override
        public void onClick(View v) {
            // Tracking runs first, so the tap is recorded even if the action below fails.
            track.run();
            String type = actionType == null ? "" : actionType;
            // A null type becomes an empty string, which matches no branch and does not close. For
            // example, "weblink_and_close" closes the dialog, while "weblink" leaves it open.
            boolean closes = type.equals("close") || type.endsWith("_and_close");
            ActionNotifier.ActionNotifierHolder.instance.postAction(actionId, type, actionArg, closes);
            Activity activity = dialog.getOwnerActivity();
            try {
                if (type.startsWith("weblink") || type.startsWith("deeplink")) {
                    // A missing or empty argument, or an owner activity that is already gone,
                    // skips the launch without error.
                    if (actionArg != null && !actionArg.isEmpty() && activity != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionArg)));
                    }
                } else if (type.startsWith("dont_show_me_today")) {
                    closeForToday(dao, campaignId);
                }
            } catch (Exception e) {
                AbxLog.e(e, true);
            }
            if (closes) dialog.dismiss();
        }

        /**
         * Stores today as getAvailableInAppMessage reads it: the short English day name in the
         * campaign's time zone (UTC shifted by the offset for "Global", the device's otherwise).
         */
        static void closeForToday(InAppMessageDao dao, String campaignId) {
            SimpleDateFormat day = new SimpleDateFormat("EE", Locale.ENGLISH);
            long now = System.currentTimeMillis();
            long shift = 0;
            try (Cursor c = dao.database.getReadableDatabase().rawQuery(
                    "SELECT TimezoneType, TimezoneOffset FROM InAppMessage WHERE CampaignId = ?", new String[]{campaignId})) {
                if (c.moveToNext() && "Global".equals(c.getString(0))) {
                    day.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Example: with type "Global" and offset 9, the shift is 9 × 3,600,000 =
                    // 32,400,000 ms. The shifted instant is formatted in UTC, so at 20:00 UTC the
                    // stored day is the next day's name.
                    shift = c.getInt(1) * 3600000L;
                }
            }
            // With no matching row, or a type other than "Global", shift stays 0 and the day is
            // formatted in the device's default time zone.
            dao.updateUnavailableDay(campaignId, day.format(now + shift), now);
        }
    }
}
