/*
 * Polls for a banner image that was still missing when StickyBannerFactory.bindImage ran, and
 * falls back to a placeholder when time runs out. bindImage starts the timer and stores it in
 * factory.loadingTimer. On each tick, while the dialog is showing, fetchImage runs on the image
 * loader's executor. A successful fetch copies the image info onto the message, rebinds on the UI
 * thread and clears loadingTimer. If the countdown ends first, onFinish shows the default image
 * layout and turns it into a tap-to-retry button.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class BannerImageTimer extends CountDownTimer {

    public final StickyBannerFactory factory;
    public final InAppMessageDialog dialog;
    public final DfnInAppMessage message;
    public final boolean isPortrait;
    public final Activity activity;
    public final View view;
    public final FrameLayout defaultImageLayout;
    public final FrameLayout progressLayout;
    public final ImageView imageView;

    public BannerImageTimer(
            StickyBannerFactory factory,
            long millisInFuture, long countDownInterval,
            InAppMessageDialog dialog,
            DfnInAppMessage message,
            boolean isPortait,
            Activity activity,
            View view,
            FrameLayout defaultImageLayout,
            FrameLayout progressLayout,
            ImageView imageview
    ) {
        super(millisInFuture, countDownInterval);
        this.factory = factory;
        this.dialog = dialog;
        this.message = message;
        this.isPortrait = isPortait;
        this.activity = activity;
        this.view = view;
        this.defaultImageLayout = defaultImageLayout;
        this.progressLayout = progressLayout;
        this.imageView = imageview;
    }

    @Override
    public void onFinish() {

        // Nothing is shown once the dialog is gone. The retry click calls bindImage again, which
        // starts a fresh poll if the image is still missing.
        if (dialog != null && dialog.isShowing()) {

            activity.runOnUiThread(() -> showDefaultImage(defaultImageLayout, progressLayout, imageView));
            // tapping the default image retries binding the image
            defaultImageLayout.setOnClickListener(
                    clickedView -> activity.runOnUiThread(
                            () -> factory.bindImage(view, isPortrait, message, dialog, activity)
                    )
            );
        }
        this.cancel();
    }

    /**
     * Switches the three image slots to the fallback state; bindImage sets the other two states,
     * progress while loading and the image when present.
     */
    public static void showDefaultImage(FrameLayout defaultImageLayout, FrameLayout progressLayout, ImageView imageView) {
        defaultImageLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // With the 9000 ms span and 3000 ms interval set in bindImage, CountDownTimer ticks at
        // start and then about every 3 seconds. That gives roughly three fetch attempts before
        // onFinish, each run off the UI thread on the loader's executor.
        ExecutorService executor = factory.imageLoader.executor;
        executor.submit(() -> fetchImage(message, isPortrait, activity, view, dialog));
    }

    public void fetchImage(DfnInAppMessage message, boolean isPortrait, Activity activity, View view, InAppMessageDialog dialog) {
        // A null loadingTimer means an image was already bound or fetched, or the banner was
        // dismissed, so a fetch queued before that is dropped.
        if (factory.loadingTimer == null) {
            return;
        }
        HashMap<String, Object> imageInfo = factory.imageLoader.getAndSaveImageInfo(message.getCampaignId(), isPortrait ? "portrait" : "landscape", true);
        if (imageInfo != null) {
            ImageLoadTimer.applyImageInfo(message, isPortrait, imageInfo);

            activity.runOnUiThread(() -> factory.bindImage(view, isPortrait, message, dialog, activity));

            CommonUtils.cancelCountDownTimer(factory.loadingTimer);
            factory.loadingTimer = null;
        }
    }
}
