package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;

/**
 * Polls the repository for a missing in-app image while its dialog is showing. On success it
 * stores the image on the message, resizes and renders it. When time runs out it shows the default
 * layout, and tapping the default image retries setupImage.
 */
public class ImageLoadTimer extends CountDownTimer {
    public final InAppMessagePresenter presenter;
    private final DfnInAppMessage message;
    private final Activity activity;
    private final InAppMessageDialog dialog;
    private final View view;
    private final boolean portrait;

    public ImageLoadTimer(InAppMessagePresenter presenter,
                          long millisInFuture,
                          long countDownInterval,
                          InAppMessageDialog dialog,
                          DfnInAppMessage message,
                          boolean portrait,
                          View view,
                          Activity activity,
                          LinearLayout defaultLayout,
                          FrameLayout progressLayout,
                          ProgressBar progressBar,
                          ImageView imageView,
                          ImageView defaultImageView) {
        super(millisInFuture, countDownInterval);
        this.presenter = presenter;
        this.dialog = dialog;
        this.message = message;
        this.portrait = portrait;
        this.view = view;
        this.activity = activity;
        this.defaultLayout = defaultLayout;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
        this.imageView = imageView;
        this.defaultImageView = defaultImageView;
    }

    private final LinearLayout defaultLayout;
    private final FrameLayout progressLayout;
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final ImageView defaultImageView;

    private static void showDefaultLayout(LinearLayout defaultLayout, FrameLayout progressBarLayout, ProgressBar progressBar, ImageView imageView) {
        defaultLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }
    //set up the image again on the UI thread
    private void scheduleImageUpdate(Activity activity,
                               View modalView, boolean isPortraitMode,
                               DfnInAppMessage message,
                               InAppMessageDialog dialog,
                               View defaultImageView) {

        // Retries setupImage on the UI thread. If the bitmap is still null, that starts a new
        // timer.
        activity.runOnUiThread(
                () -> presenter.setupImage(modalView, isPortraitMode, message, dialog, activity));
    }

    private void loadImage(DfnInAppMessage message, boolean isPortraitMode, View modalView, Activity sourceActivity,
                           InAppMessageDialog dialog) {
        // A null timer means the image was already rendered or the dialog was reset, so this
        // attempt is skipped.
        if(presenter.countDownTimer == null) {
            return;
        }
        // Runs on the repository executor, off the UI thread.
        HashMap<String, Object> imageInfo = presenter.repository.getAndSaveImageInfo(message.getCampaignId(),
                (isPortraitMode) ? "portrait" : "landscape",
                true);
        // A null result leaves everything unchanged until the next tick.
        if (imageInfo != null) {
            Bitmap imageBitmap = (Bitmap) imageInfo.get("imageBitmap");
            if (isPortraitMode) {
                message.setPortraitImage(imageBitmap);
                message.setPortraitImageURL((String) imageInfo.get("imageURL"));
                message.setIsPortraitImageDownloaded((Boolean) imageInfo.get("isDownLoaded"));
            }
            else {
                message.setLandscapeImage(imageBitmap);
                message.setLandscapeImageURL((String) imageInfo.get("imageURL"));
                message.setIsLandscapeImageDownloaded((Boolean) imageInfo.get("isDownLoaded"));
            }
            message.setImageClickAction((String) imageInfo.get("clickAction"));

            // Resized before rendering so a landscape modal takes the new image's aspect ratio.
            presenter.adjustModalSize(modalView, isPortraitMode, sourceActivity, message);

            //render the image in the thread.
            sourceActivity.runOnUiThread(
                    () -> presenter.setupImage(modalView, isPortraitMode, message, dialog, sourceActivity));

            // Stops further ticks and onFinish from acting once the image is in place.
            CommonUtils.cancelCountDownTimer(presenter.countDownTimer);
            presenter.countDownTimer = null;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //we are still trying to load the image
        if(dialog == null || !dialog.isShowing()) {
            return;
        }
        presenter.repository.executor.submit(
                () -> loadImage(message, portrait, view, activity, dialog));
    }

    @Override
    public void onFinish() {
        //init default layout (when load is failed)
        if(dialog != null && dialog.isShowing()) {
            // The default layout is shown only if the dialog is still open. Views are touched on
            // the UI thread.
            activity.runOnUiThread(() -> showDefaultLayout(defaultLayout, progressLayout, progressBar, imageView));

            defaultImageView.setOnClickListener(clickedView -> scheduleImageUpdate(activity, view, portrait,
                    message, dialog, clickedView));
        }
        cancel();
    }
}
