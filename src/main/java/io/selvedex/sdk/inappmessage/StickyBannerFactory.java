/*
 * Builds, shows and tears down a sticky banner dialog for an in-app message that slides in at the
 * top or bottom of the activity. show inflates the layout and posts showBanner to the UI thread.
 * There the dialog is created, the image bound or polled for, the click action chosen, the banner
 * styled and positioned, and an impression logged before the observer receives the dialog.
 * loadingTimer is shared with BannerImageTimer and dismissAndNotify, and is nulled when an image
 * is bound or the banner closes. Click actions log a click event and post the action through
 * ActionNotifier.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.core.ActionNotifier;
import io.selvedex.sdk.core.Maybe;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

import app.handlers.ResultMapper;
import widget.TextGravityUtils;

public class StickyBannerFactory implements InAppMessageDisplayer {

    /**
     * Image poll started by bindImage; nulled when an image is bound or fetched and when the
     * banner is dismissed.
     */
    public CountDownTimer loadingTimer;
    /**
     * Also supplies the shared shown flag and, cast to SdkController, the event logger; a
     * configuration of another type makes each logEvent call throw ClassCastException.
     */
    public AppConfiguration configuration;
    public InAppMessageDao imageLoader;

    public StickyBannerFactory(InAppMessageDao imageLoader, AppConfiguration configuration) {
        new ArrayList<>();
        this.configuration = configuration;
        this.imageLoader = imageLoader;
    }

    @Override
    public void show(final Activity activity, final DfnInAppMessage message, final IObserver<InAppMessageDialog> observer) {
        // Inflated with no parent, so the layout's root params are not applied here; the view
        // becomes the dialog's content in showBanner.
        final View view = activity.getLayoutInflater().inflate(R.layout.layout_slideup_message, null);

        activity.runOnUiThread(() -> showBanner(activity, view, observer, message));
    }

    public void showBanner(final Activity activity, final View view, final IObserver<InAppMessageDialog> observer, final DfnInAppMessage message) {
        // Returns early while the shared shown flag is set; dismissAndNotify clears it.
        if (InAppMessageDialog.shownFlag(configuration).get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }

        // Any NullPointerException from here on, such as a missing view or window, is logged and
        // the banner is abandoned; other exceptions propagate.
        try {
            final StickyBannerDialog stickyBannerDialog = new StickyBannerDialog(activity, configuration);
            stickyBannerDialog.setContentView(view);
            stickyBannerDialog.setCanceledOnTouchOutside(false);
            // Both cancel and dismiss route to dismissAndNotify, so every way the dialog closes
            // resets the shown flag and stops image polling.
            stickyBannerDialog.setOnCancelListener(dialogInterface -> dismissAndNotify(observer));
            stickyBannerDialog.setOnDismissListener(dialogInterface -> dismissAndNotify(observer));

            // check image is portrait or landscape.
            boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // image
            bindImage(view, isPortrait, message, stickyBannerDialog, activity);

            // The swipe listener's onTap runs this runnable before it cancels the dialog, so
            // actions other than close need not close the dialog themselves. An unrecognised type
            // leaves this logging runnable in place, so a tap only dismisses.
            Runnable actionRunnable = () -> AbxLog.d("StickyBanner : unknown button action", true);

            if ("close".equals(message.getStickBannerClickActionActionType())) {
                actionRunnable = () -> closeWithTracking(stickyBannerDialog, message);

            } else if ("deeplink_and_close".equals(message.getStickBannerClickActionActionType())
                    || "weblink".equals(message.getStickBannerClickActionActionType())
                    || "weblink_and_close".equals(message.getStickBannerClickActionActionType())) {

                // Used for all three link types; the tap handler closes the dialog afterwards, not
                // this runnable.
                actionRunnable = () -> openActionUrl(message, view);
            } else {
                AbxLog.d("StickyBannerMessageViewFactory: unknown button action '" + message.getStickBannerClickActionActionType() + "'", true);
            }

            //region STYLE STICKY BANNER.
            styleBanner(view, message);
            //endregion

            SwipeDismissTouchListener swipeListener;
            Window window;
            // Any alignment other than "top", including null, gives a bottom banner.
            if ("top".equals(message.getStickyBannerAlign())) {
                window = stickyBannerDialog.getWindow();
                window.getAttributes().windowAnimations = R.style.TopSlideUpAnimation;
                swipeListener = new TopSwipeListener(this, stickyBannerDialog, observer, actionRunnable);
                window.getDecorView().setOnTouchListener(swipeListener);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP;
                // Clearing FLAG_DIM_BEHIND leaves the activity undimmed, and FLAG_NOT_TOUCH_MODAL
                // passes touches outside the banner window to the activity beneath.
                params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            } else {
                window = stickyBannerDialog.getWindow();
                window.getAttributes().windowAnimations = R.style.BottomSlideUpAnimation;
                swipeListener = new BottomSwipeListener(this, stickyBannerDialog, observer, actionRunnable);
                window.getDecorView().setOnTouchListener(swipeListener);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
            // Full width, and only as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            stickyBannerDialog.show();

            // If show did not take effect, no impression is logged and the observer is not told.
            if (!stickyBannerDialog.isShowing()) {
                return;
            }

            // The event map comes from message.growthEventParam through the ResultMapper chain. A
            // campaign_id already present there wins, while event_type is always overwritten with
            // impression.
            Map map = (Map) Maybe.from(() -> message.growthEventParam)
                    .map(new ResultMapper(23))
                    .tryMap(new ResultMapper(24))
                    .orElseGet(new ResultMapper(25));
            if (!map.containsKey("abx:gf:campaign_id")) {
                map.put("abx:gf:campaign_id", message.getCampaignId());
            }
            map.put("abx:gf:event_type", "impression");

            Integer imageSize;
            // Image fields are added only when the bitmap for the current orientation is present;
            // while it is still being polled, the impression carries none.
            if (isPortrait) {
                if (message.getPortraitImage() != null) {
                    map.put("abx:gf:image_url", message.getPortraitImageURL());
                    map.put("abx:gf:is_image_downloaded", message.getsIsPortraitImageDownloaded());
                    // On KitKat and later the allocation size is used, which can exceed the pixel
                    // size when a bitmap reuses a larger buffer. For comparison, a 100x50
                    // ARGB_8888 bitmap has a byte count of 20000.
                    imageSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            ? Integer.valueOf(message.getPortraitImage().getAllocationByteCount())
                            : Integer.valueOf(message.getPortraitImage().getByteCount());
                    map.put("abx:gf:image_size", imageSize);
                }
            } else if (message.getLandScapeImage() != null) {
                map.put("abx:gf:image_url", message.getLandscapeImageURL());
                map.put("abx:gf:is_image_downloaded", message.getsIsLandscapeImageDownloaded());
                imageSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? Integer.valueOf(message.getLandScapeImage().getAllocationByteCount())
                        : Integer.valueOf(message.getLandScapeImage().getByteCount());
                map.put("abx:gf:image_size", imageSize);
            }

            ((SdkController) configuration).logEvent(new AbxEvent("abx", "in_app_message_action",
                    CommonUtils.parseValueWithDataType(map, CommonUtils.FixType.PREFIX), 0L, 0L));
            observer.update(stickyBannerDialog);
        } catch (NullPointerException e) {
            AbxLog.d("CreateInAppMessage : nullPointerException\n " + e, true);
        }
    }

    /**
     * Puts the image slots into one of two states. When the orientation's bitmap is null, it shows
     * progress and starts a 9 s poll with a 3 s interval; otherwise it shows the bitmap and
     * cancels any pending poll. Called from showBanner, after a successful BannerImageTimer fetch,
     * and from the default image's retry tap.
     */
    public final void bindImage(View view, boolean isPortrait, DfnInAppMessage message, InAppMessageDialog stickyBannerDialog, Activity activity) {

        Bitmap image;

        if (isPortrait)
            image = message.getPortraitImage();
        else
            image = message.getLandScapeImage();

        ImageView imageView = view.findViewById(R.id.com_selvedex_inappmessage_slideup_imageview);
        FrameLayout progressBarLayout = view.findViewById(R.id.com_adbirx_inappmessage_slideup_progressbar_layout);
        FrameLayout layout = view.findViewById(R.id.com_selvedex_inappmessage_slideup_default_imageview_layout);

        // image not loaded yet: show progressBar and keep polling for it
        if (image == null) {

            progressBarLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);

            long imageFetchTimer = 3000L;
            // Stored so that dismissAndNotify and fetchImage can find and stop it.
            loadingTimer = new BannerImageTimer(
                    this, 9000L, imageFetchTimer,
                    stickyBannerDialog,
                    message, isPortrait, activity, view,
                    layout, progressBarLayout, imageView
            )
                    .start();
            return;
        }

        // Stops an earlier poll so it neither rebinds nor swaps in the default image later.
        CommonUtils.cancelCountDownTimer(loadingTimer);
        loadingTimer = null;
        progressBarLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);

        // set image
        imageView.setImageBitmap(image);
    }

    public final void styleBanner(View view, DfnInAppMessage message) {

        TextView messageTextView = view.findViewById(R.id.com_selvedex_inappmessage_slideup_textview);

        messageTextView.setText(message.getBodyText());
        // Color.parseColor throws IllegalArgumentException for an unparseable color, which the
        // NullPointerException catch in showBanner does not handle.
        messageTextView.setTextColor(Color.parseColor(message.getBodyTextColor()));
        // Alignment is applied only on API 17 and later and only for center, right or left; any
        // other value keeps the layout's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if ("center".equals(message.getTextAlign())) {
                TextGravityUtils.alignCenter(messageTextView);
            } else if ("right".equals(message.getTextAlign())) {
                TextGravityUtils.alignRight(messageTextView);
            } else if ("left".equals(message.getTextAlign())) {
                TextGravityUtils.alignLeft(messageTextView);
            }
        }

        //background to banner
        LinearLayout bannerLayout = view.findViewById(R.id.com_selvedex_inappmessage_slideup_frame);
        bannerLayout.setBackgroundColor(Color.parseColor(message.getBgColor()));
    }

    public final void dismissAndNotify(IObserver<InAppMessageDialog> observer) {
        // Clearing the flag lets the next message's showBanner proceed.
        InAppMessageDialog.shownFlag(configuration).set(false);

        // Read once into a local, then cancelled and nulled, so a queued
        // BannerImageTimer.fetchImage sees null and skips its fetch.
        CountDownTimer timer = loadingTimer;
        if (timer != null) {
            timer.cancel();
            loadingTimer = null;
        }

        if (observer != null) {
            // A null update tells the observer the banner is gone, unlike the dialog passed after
            // an impression.
            observer.update(null);
        }
    }

    /**
     * Logs a click event with the action id, then opens the action argument with an ACTION_VIEW
     * intent. If no app handles the URI, the failure is only logged, and the action is posted to
     * ActionNotifier either way.
     */
    public void openActionUrl(DfnInAppMessage message, View view) {
        String actionUrl = message.getStickBannerClickOptionActionArg();
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        Map map = (Map) Maybe.from(() -> message.growthEventParam)
                .map(new ResultMapper(26))
                .tryMap(new ResultMapper(27))
                .orElseGet(new ResultMapper(28));
        if (!map.containsKey("abx:gf:campaign_id")) {
            map.put("abx:gf:campaign_id", message.getCampaignId());
        }
        map.put("abx:gf:event_type", "click");
        map.put("abx:gf:action_id", message.getStickBannerClickActionActionID());
        ((SdkController) configuration).logEvent(new AbxEvent("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(map, CommonUtils.FixType.PREFIX), 0L, 0L));
        try {
            view.getContext().startActivity(browser);
        } catch (ActivityNotFoundException e) {
            AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + actionUrl, true);
        }
        ActionNotifier.ActionNotifierHolder.instance
                .postAction(
                        message.getStickBannerClickActionActionID(),
                        message.getStickBannerClickActionActionType(),
                        message.getStickBannerClickOptionActionArg(),
                        true
                );
    }

    /**
     * Dismisses first, which fires the dismiss listener and so dismissAndNotify, then logs the
     * click event and posts the action without opening anything.
     */
    public void closeWithTracking(StickyBannerDialog stickyBannerDialog, DfnInAppMessage message) {
        stickyBannerDialog.dismiss();
        Map map = (Map) Maybe.from(() -> message.growthEventParam)
                .map(new ResultMapper(20))
                .tryMap(new ResultMapper(21))
                .orElseGet(new ResultMapper(22));
        if (!map.containsKey("abx:gf:campaign_id")) {
            map.put("abx:gf:campaign_id", message.getCampaignId());
        }
        map.put("abx:gf:event_type", "click");
        map.put("abx:gf:action_id", message.getStickBannerClickActionActionID());
        ((SdkController) configuration).logEvent(new AbxEvent("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(map, CommonUtils.FixType.PREFIX), 0L, 0L));

        ActionNotifier.ActionNotifierHolder.instance
                .postAction(
                        message.getStickBannerClickActionActionID(),
                        message.getStickBannerClickActionActionType(),
                        message.getStickBannerClickOptionActionArg(),
                        true
                );
    }
}
