/*
 * Polls on a countdown for a campaign image that was not ready when an in-app message opened, on
 * behalf of either the full-screen controller or the modal presenter. While the dialog is showing,
 * each tick submits loadImage to the owner's repository executor. When the lookup returns image
 * info, it is written onto the message and the owner re-renders the image on the UI thread. The
 * owner's timer reference is then cancelled and cleared, and polls already queued see it as null
 * and stop. If the countdown ends first, onFinish switches to the default image, and tapping that
 * image retries setupImage.
 */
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
 * Polls for the message image while the dialog is showing and falls back to the
 * default image when the countdown runs out.
 */
public class ImageLoadTimer
		extends CountDownTimer {

	/**
	 * Owner on the full-screen path. Each public constructor fills one of controller and presenter
	 * and passes null for the other. setupImage, loadImage and onTick choose their path by testing
	 * presenter for null.
	 */
	private final InAppMessageController controller;
	/**
	 * The modal presenter, when it owns the timer instead of the full-screen controller; it
	 * also reads through the DAO's saving lookup and resizes the modal to the image.
	 */
	public final InAppMessagePresenter presenter;
	/**
	 * applyImageInfo writes the found image onto this message, and isPortrait selects both the
	 * lookup key and which orientation's fields are written.
	 */
	private final DfnInAppMessage message;
	private final boolean isPortrait;
	private final Activity activity;

	/**
	 * Polls are submitted only while this dialog is showing, and onFinish touches the views only
	 * in that case too.
	 */
	private final InAppMessageDialog dialog;
	private final View view;

	/**
	 * Views from the inflated layout that onFinish switches to the fallback state;
	 * defaultImageView also receives the retry click listener.
	 */
	private final LinearLayout defaultImageLayout;
	private final FrameLayout progressLayout;
	private final ProgressBar progressBar;
	private final ImageView imageView;
	private final ImageView defaultImageView;

	/**
	 * This constructor takes activity before view, while the presenter constructor below takes
	 * view before activity, so check the argument order when calling either one.
	 */
	public ImageLoadTimer(InAppMessageController controller, long millisInFuture, long countDownInterval, InAppMessageDialog dialog, DfnInAppMessage message, boolean isPortrait, Activity activity,
												View view,
												LinearLayout defaultImageLayout,
												FrameLayout progressLayout,
												ProgressBar mProgress,
												ImageView imageView,
												ImageView default_imageView) {
		this(controller, null, millisInFuture, countDownInterval, dialog, message, isPortrait, activity, view,
				defaultImageLayout, progressLayout, mProgress, imageView, default_imageView);
	}

	/**
	 * Modal path: the timer reports to the presenter, and controller stays null.
	 */
	public ImageLoadTimer(InAppMessagePresenter presenter, long millisInFuture, long countDownInterval,
						  InAppMessageDialog dialog, DfnInAppMessage message, boolean isPortrait, View view,
						  Activity activity, LinearLayout defaultImageLayout, FrameLayout progressLayout,
						  ProgressBar mProgress, ImageView imageView, ImageView default_imageView) {
		this(null, presenter, millisInFuture, countDownInterval, dialog, message, isPortrait, activity, view,
				defaultImageLayout, progressLayout, mProgress, imageView, default_imageView);
	}

	/**
	 * millisInFuture and countDownInterval go straight to CountDownTimer. With the controller's
	 * 9000 and 3000, onTick fires about every three seconds until nine seconds have passed, and
	 * then onFinish runs.
	 */
	private ImageLoadTimer(InAppMessageController controller, InAppMessagePresenter presenter, long millisInFuture,
						   long countDownInterval, InAppMessageDialog dialog, DfnInAppMessage message, boolean isPortrait,
						   Activity activity, View view, LinearLayout defaultImageLayout, FrameLayout progressLayout,
						   ProgressBar mProgress, ImageView imageView, ImageView default_imageView) {
		super(millisInFuture, countDownInterval);
		this.controller = controller;
		this.presenter = presenter;
		this.dialog = dialog;
		this.message = message;
		this.isPortrait = isPortrait;
		this.activity = activity;
		this.view = view;
		this.defaultImageLayout = defaultImageLayout;
		this.progressLayout = progressLayout;
		this.progressBar = mProgress;
		this.imageView = imageView;
		this.defaultImageView = default_imageView;
	}

	/**
	 * Renders the image through the owner (presenter or controller); a missing bitmap starts a
	 * new polling round there.
	 */
	public void setupImage(Activity activity, View view, DfnInAppMessage message, InAppMessageDialog dialog, boolean isPortrait) {
		if (presenter != null) presenter.setupImage(view, isPortrait, message, dialog, activity);
		else controller.setupImage(view, isPortrait, message, dialog, activity);
	}

	/**
	 * Runs on the repository executor. A null presenter.countDownTimer means the image was already
	 * found or polling was stopped, so a queued poll does nothing. On a hit, the image info is
	 * written and the modal is resized before setupImage is posted to the UI thread.
	 */
	private void loadModalImage(DfnInAppMessage message, boolean isPortraitMode, View modalView, Activity sourceActivity,
								InAppMessageDialog dialog) {
		if (presenter.countDownTimer == null) {
			return;
		}
		HashMap<String, Object> imageInfo = presenter.repository.getAndSaveImageInfo(message.getCampaignId(),
				isPortraitMode ? "portrait" : "landscape", true);
		// A null result means nothing is available yet; the timer keeps running and the next tick
		// tries again.
		if (imageInfo != null) {
			applyImageInfo(message, isPortraitMode, imageInfo);
			presenter.adjustModalSize(modalView, isPortraitMode, sourceActivity, message);
			sourceActivity.runOnUiThread(() -> presenter.setupImage(modalView, isPortraitMode, message, dialog, sourceActivity));
			CommonUtils.cancelCountDownTimer(presenter.countDownTimer);
			// Cleared so that any poll already waiting on the executor exits at the null check.
			presenter.countDownTimer = null;
		}
	}

	/**
	 * Puts the found image, its URL and download flag for the orientation, and the click action on
	 * the message. The click action is stored before setupImage runs, because setupImage reads it
	 * when it attaches the image listener.
	 */
	static void applyImageInfo(DfnInAppMessage message, boolean isPortrait, HashMap<String, Object> imageInfo) {
		// A map without a bitmap leaves this orientation's image null, so the owner's setupImage
		// still treats the image as missing.
		Bitmap bitmap = (Bitmap) imageInfo.get("imageBitmap");
		if (isPortrait) {
			message.setPortraitImage(bitmap);
			message.setPortraitImageURL((String) imageInfo.get("imageURL"));
			message.setIsPortraitImageDownloaded((Boolean) imageInfo.get("isDownLoaded"));
		} else {
			message.setLandscapeImage(bitmap);
			message.setLandscapeImageURL((String) imageInfo.get("imageURL"));
			message.setIsLandscapeImageDownloaded((Boolean) imageInfo.get("isDownLoaded"));
		}
		message.setImageClickAction((String) imageInfo.get("clickAction"));
	}

	/**
	 * Puts the layout into its fallback state: the default-image layout becomes visible, and the
	 * spinner, its frame and the main image view are hidden. It touches views, so it must run on
	 * the UI thread, as onFinish arranges.
	 */
	public static void showLoadedImage(LinearLayout defaultImageLayout, FrameLayout progressLayout, ProgressBar mProgress, ImageView imageView) {
		defaultImageLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * Called on the repository executor from onTick. The controller path below mirrors
	 * loadModalImage but does not resize anything, and it reads through getImageInfo.
	 */
	public void loadImage(DfnInAppMessage message, boolean isPortrait, Activity activity, View view, InAppMessageDialog dialog) {
		if (presenter != null) {
			loadModalImage(message, isPortrait, view, activity, dialog);
			return;
		}
		InAppMessageController controller = this.controller;
		// A null imageLoadTimer means the image was already shown, the dialog was dismissed, or a
		// close-type action fired; polls queued before that moment return here.
		if (controller.imageLoadTimer == null) {
			return;
		}
		HashMap<String, Object> imageInfo = controller.imageRepository.getImageInfo(message.getCampaignId(), isPortrait ? "portrait" : "landscape", true);
		if (imageInfo != null) {
			applyImageInfo(message, isPortrait, imageInfo);
			// Posted to the UI thread because this method runs on the executor. setupImage then
			// finds the bitmap, hides the spinner and cancels the timer as well.
			activity.runOnUiThread(() -> controller.setupImage(view, isPortrait, message, dialog, activity));
			CommonUtils.cancelCountDownTimer(controller.imageLoadTimer);
			// Cleared here as well, so polls still queued return early instead of rendering again.
			controller.imageLoadTimer = null;
		}
	}

	/**
	 * Each tick hands the lookup to the owner's repository executor, so it does not run on the
	 * thread that delivers ticks. Results come back through runOnUiThread in loadImage or
	 * loadModalImage.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		InAppMessageDialog dialog = this.dialog;

		// Skips the poll while the dialog is not on screen, for example before show() or after
		// dismissal; the countdown still runs on to onFinish.
		if (dialog == null || !dialog.isShowing()) {
			return;
		}

		(presenter != null ? presenter.repository : controller.imageRepository).executor.submit(
				() -> loadImage(
						message,
						isPortrait,
						activity,
						view,
						dialog));


	}

	/**
	 * Reached only when the countdown ends without a hit, because a hit cancels the timer first
	 * and CountDownTimer.cancel prevents onFinish.
	 */
	@Override
	public void onFinish() {
		InAppMessageDialog dialog = this.dialog;
		// If the dialog has gone, nothing on screen changes.
		if (dialog != null && dialog.isShowing()) {
			activity.runOnUiThread(() -> showLoadedImage(defaultImageLayout, progressLayout, progressBar, imageView));
			// Tapping the default image retries showing the downloaded image
			defaultImageView.setOnClickListener(clickedView -> activity.runOnUiThread(() -> setupImage(activity, view, message, dialog, isPortrait)));
		}
		// The owner's reference to this timer is left as it is; dismissal or a later setupImage
		// clears or replaces it.
		this.cancel();
	}
}
