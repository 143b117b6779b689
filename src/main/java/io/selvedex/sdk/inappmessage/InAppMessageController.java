/*
 * Builds and shows a full-screen in-app message dialog and logs its impression and click events.
 * show inflates a layout chosen by the message's layout type and posts createInAppMessage to the
 * UI thread. That method refuses a second message while the shared shown flag is set, wires
 * dismissal, and renders the image, buttons, optional text and close button. It then shows the
 * dialog and hands it to the observer. When the orientation's image is missing, setupImage starts
 * an ImageLoadTimer that polls through imageRepository and calls setupImage again on a hit; the
 * shared imageLoadTimer field is cancelled and cleared on a hit, on dismissal, on close-type
 * clicks and on setup failure.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.core.Maybe;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.utils.CommonUtils;

import mappers.ActionMapper;
import app.handlers.ResultMapper;

import java.util.Map;

public class InAppMessageController implements InAppMessageDisplayer {
    /**
     * Polling timer for the image of the dialog being built or shown, or null when none is
     * running. ImageLoadTimer reads and clears it from the repository executor, and a null value
     * is what tells queued polls to stop.
     */
    public CountDownTimer imageLoadTimer;
    /**
     * Passed to each InAppMessageDialog and to shownFlag. It is cast to SdkController for event
     * logging, so it must be one at runtime or logging throws ClassCastException.
     */
    public AppConfiguration configuration;
    /**
     * Image lookup used by the polling timer; it is also handed to every action click listener.
     */
    public InAppMessageDao imageRepository;

    /**
     * Inflation happens on the caller's thread with no parent. "image" and "scrollable_image" get
     * their own layouts; any other value, including an unknown one, gets the image-with-text
     * layout. A null layout throws before anything is posted.
     */
    @Override
    public void show(
            Activity activity,
            DfnInAppMessage inAppMessage,
            IObserver<InAppMessageDialog> observer) {

        //Inflate the layout that matches the message's layout type
        View view =
                activity.getLayoutInflater()
                        .inflate(
                                (inAppMessage.getLayout().equals("image")
                                        ? R.layout.layout_full_message_image
                                        : inAppMessage.getLayout().equals("scrollable_image")
                                                ? R.layout.layout_full_message_scrollable_image
                                                : R.layout.layout_full_message_image_with_text),
                                null);
        // The shown-flag check and all view setup happen later on the UI thread, not at the time
        // show is called.
        activity.runOnUiThread(
                () -> createInAppMessage(activity, view, observer, inAppMessage));
    }

    /**
     * Used when there are zero buttons and for any button count other than one or two.
     */
    public final void hideButtons(View view) {
        LinearLayout singleButtonLayout =
                (LinearLayout)
                        view.findViewById(
                                R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout dualButtonLayout =
                (LinearLayout)
                        view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        singleButtonLayout.setVisibility(View.GONE);
        dualButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable colour string.
     * createInAppMessage catches it, so a bad title, body or background colour aborts the whole
     * message.
     */
    public final void setTextContent(View view, DfnInAppMessage inAppMessage) {
        RelativeLayout textLayout =
                view.findViewById(R.id.com_selvedex_inappmessage_text_layout);
        TextView tvTitle = view.findViewById(R.id.com_selvedex_inappmessage_title);
        tvTitle.setText(inAppMessage.getTitleText());
        tvTitle.setTextColor(Color.parseColor(inAppMessage.getTitleTextColor()));

        TextView tvBody = view.findViewById(R.id.com_selvedex_inappmessage_body);
        tvBody.setText(inAppMessage.getBodyText());
        tvBody.setTextColor(Color.parseColor(inAppMessage.getBodyTextColor()));

        // Any alignment other than center, right or left, including null, keeps the views'
        // existing gravity.
        if ("center".equals(inAppMessage.getTextAlign())) {
            tvTitle.setGravity(Gravity.CENTER);
            tvBody.setGravity(Gravity.CENTER);
        } else if ("right".equals(inAppMessage.getTextAlign())) {
            tvTitle.setGravity(Gravity.RIGHT);
            tvBody.setGravity(Gravity.RIGHT);
        } else if ("left".equals(inAppMessage.getTextAlign())) {
            tvTitle.setGravity(Gravity.LEFT);
            tvBody.setGravity(Gravity.LEFT);
        }

        // Only the text area takes bgColor; the image area is left as it is.
        textLayout.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));
    }

    /**
     * Logs the impression only if isShowing is true after show(), so a dialog that failed to
     * appear produces no event.
     */
    public final void showAndTrackImpression(
            InAppMessageDialog dialog, DfnInAppMessage inAppMessage, boolean isPortrait) {
        dialog.show();
        if (dialog.isShowing()) {
            // The map comes from growthEventParam through the mapper chain, with orElseGet as the
            // fallback. Keys are added to it below, so it must be mutable.
            Map<String, Object> parameterMap = (Map<String, Object>) Maybe.from(() -> inAppMessage.growthEventParam)
                    .tryMap(new ActionMapper(29))
                    .map(new ResultMapper(0))
                    .orElseGet(new ResultMapper(1));
            // A campaign id already present in the parameters is kept, and the message's id fills
            // it only when absent; event_type, by contrast, is always overwritten.
            if (!parameterMap.containsKey("abx:gf:campaign_id")) {
                parameterMap.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
            }
            parameterMap.put("abx:gf:event_type", "impression");
            // Image fields are added only when the current orientation's bitmap exists. An
            // impression logged while the image is still polling therefore carries no URL,
            // download flag or size.
            if (isPortrait) {
                if (inAppMessage.getPortraitImage() != null) {
                    parameterMap.put(
                            "abx:gf:image_url",
                            inAppMessage.getPortraitImageURL());
                    parameterMap.put(
                            "abx:gf:is_image_downloaded",
                            inAppMessage.getsIsPortraitImageDownloaded());
                    // From KitKat on, getAllocationByteCount reports the whole backing allocation,
                    // which can exceed getByteCount for a reused bitmap; older releases fall back
                    // to getByteCount.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        parameterMap.put(
                                "abx:gf:image_size",
                                inAppMessage.getPortraitImage().getAllocationByteCount());
                    } else {
                        parameterMap.put(
                                "abx:gf:image_size",
                                inAppMessage.getPortraitImage().getByteCount());
                    }
                }
            } else {
                // Same three fields, taken from the landscape bitmap and its URL and download
                // flag.
                if (inAppMessage.getLandScapeImage() != null) {
                    parameterMap.put(
                            "abx:gf:image_url",
                            inAppMessage.getLandscapeImageURL());
                    parameterMap.put(
                            "abx:gf:is_image_downloaded",
                            inAppMessage.getsIsLandscapeImageDownloaded());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        parameterMap.put(
                                "abx:gf:image_size",
                                inAppMessage.getLandScapeImage().getAllocationByteCount());
                    } else {
                        parameterMap.put(
                                "abx:gf:image_size",
                                inAppMessage.getLandScapeImage().getByteCount());
                    }
                }
            }
            ((SdkController) configuration).logEvent(
                    new AbxEvent(
                            "abx",
                            "in_app_message_action",
                            CommonUtils.parseValueWithDataType(parameterMap, CommonUtils.FixType.PREFIX),
                            0L,
                            0L));
        }
    }

    /**
     * Runs as the tracking callback given to the image's ActionClickListener in setupImage. It
     * builds the parameter map as showAndTrackImpression does, but with its own mappers, and it
     * also requires a mutable map.
     */
    private void trackImageClick(DfnInAppMessage inAppMessage) {
        Map<String, Object> parameterMap =
                (Map<String, Object>) Maybe.from(() -> inAppMessage.growthEventParam)
                        .tryMap(new ActionMapper(23))
                        .map(new ActionMapper(24))
                        .orElseGet(new ActionMapper(25));
        if (!parameterMap.containsKey("abx:gf:campaign_id")) {
            parameterMap.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }
        // The action id is read from the message at click time, not when the listener was
        // attached.
        parameterMap.put(
                "abx:gf:action_id",
                inAppMessage.getImageClickActionId());
        parameterMap.put("abx:gf:event_type", "click");
        ((SdkController) configuration).logEvent(
                new AbxEvent(
                        "abx",
                        "in_app_message_action",
                        CommonUtils.parseValueWithDataType(parameterMap, CommonUtils.FixType.PREFIX),
                        0L,
                        0L));
        // For these four action types, polling stops. Any other type, including null, leaves a
        // running timer alone because the literal is on the left of equals.
        if ("close".equals(inAppMessage.getImageClickActionType())
                || "weblink_and_close".equals(inAppMessage.getImageClickActionType())
                || "deeplink_and_close".equals(inAppMessage.getImageClickActionType())
                || "dont_show_me_today_and_close".equals(inAppMessage.getImageClickActionType())) {
            CommonUtils.cancelCountDownTimer(imageLoadTimer);
            imageLoadTimer = null;
        }
    }

    /**
     * Tints the icon and its border drawable with SRC_IN, so the parsed colours replace the
     * drawable's colours while keeping its shape. Q and later use BlendModeColorFilter; earlier
     * releases use the PorterDuff mode.
     */
    public final void setupCloseButton(
            View view,
            InAppMessageDialog dialog,
            DfnInAppMessage inAppMessage,
            IObserver<InAppMessageDialog> observer) {
        ImageButton closeButton =
                (ImageButton)
                        view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_close_button);
        // Closing goes through onCloseClicked, which cancels the dialog and runs the dismissal
        // cleanup.
        closeButton.setOnClickListener(
                clickedView -> onCloseClicked(dialog, observer, clickedView));
        int desiredColor = Color.parseColor(inAppMessage.getDefaultCloseButtonColor());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            closeButton.setColorFilter(desiredColor, PorterDuff.Mode.SRC_IN);
        } else {
            closeButton.setColorFilter(new BlendModeColorFilter(desiredColor, BlendMode.SRC_IN));
        }
        int backgroundDesiredColor =
                Color.parseColor(inAppMessage.getDefaultCloseButtonBgColor());
        Drawable closeButtonBorder =
                view.getResources()
                        .getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            closeButtonBorder.setColorFilter(backgroundDesiredColor, PorterDuff.Mode.SRC_IN);
        } else {
            closeButtonBorder.setColorFilter(
                    new BlendModeColorFilter(backgroundDesiredColor, BlendMode.SRC_IN));
        }
        closeButton.setBackgroundDrawable(closeButtonBorder);
    }

    /**
     * Called from createInAppMessage and again by ImageLoadTimer on the UI thread once the image
     * arrives. It must therefore handle both a first render and a re-render of the same inflated
     * view.
     */
    public final void setupImage(
            View view,
            boolean isPortrait,
            DfnInAppMessage inAppMessage,
            InAppMessageDialog dialog,
            Activity activity) {
        ImageView imageView =
                view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_imageview);
        ProgressBar progressBar =
                (ProgressBar)
                        view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_progressbar);
        FrameLayout progressLayout =
                (FrameLayout)
                        view.findViewById(
                                R.id.com_selvedex_inappmessage_fullscreen_progressbar_layout);
        ImageView default_imageView =
                (ImageView)
                        view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_default_imageview);

        LinearLayout default_imageLayout =
                (LinearLayout)
                        view.findViewById(
                                R.id.com_selvedex_inappmessage_fullscreen_default_imageview_layout);

        // portraitImage holds the landscape bitmap when isPortrait is false.
        Bitmap portraitImage;
        if (isPortrait) {
            portraitImage = inAppMessage.getPortraitImage();
        } else {
            portraitImage = inAppMessage.getLandScapeImage();
        }
        if (portraitImage == null) {
            // Image not ready yet: show the progress bar and keep polling for it
            progressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            default_imageLayout.setVisibility(View.GONE);
            // Replaces the field with a timer of 9000 ms in total and a 3000 ms interval. start()
            // returns the timer itself, so the field holds the running instance that loadImage
            // checks and clears.
            imageLoadTimer = new ImageLoadTimer(
                    this,
                    9000,
                    3000,
                    dialog,
                    inAppMessage,
                    isPortrait,
                    activity,
                    view,
                    default_imageLayout,
                    progressLayout,
                    progressBar,
                    imageView,
                    default_imageView)
                    .start();
        } else {
            // The image is present, so any polling for it stops; this also covers the re-render
            // that ImageLoadTimer posts after a hit.
            CommonUtils.cancelCountDownTimer(imageLoadTimer);
            imageLoadTimer = null;

            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            default_imageLayout.setVisibility(View.GONE);

            if ("scrollable_image".equals(inAppMessage.getLayout())) {
                WindowManager window =
                        (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (window != null) {
                    Display display = window.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    // Compares the screen and image aspect ratios as height over width. A
                    // 1080x1920 screen gives 1.78. A 1000x3000 image gives 3.0, which is taller
                    // than the screen, so it is pinned to the top and scrolls. A 1000x1500 image
                    // gives 1.5, which fits, so it is placed by the align option.
                    if ((((double) point.y) / ((double) point.x))
                            <
                            (((double) portraitImage.getHeight())
                                / ((double) portraitImage.getWidth()))) {
                            imageView.setImageBitmap(portraitImage);
                        setImageGravity(imageView, Gravity.TOP);
                    } else {
                        // Only "center" centres a short image; any other value, including null,
                        // places it at the top. The scroll view's background takes bgColor to fill
                        // the remaining space.
                        if ("center".equals(inAppMessage.getScrollableImageOptionAlign())) {
                            setImageGravity(imageView, Gravity.CENTER);
                        } else {
                            setImageGravity(imageView, Gravity.TOP);
                        }
                        imageView.setImageBitmap(portraitImage);
                        ((ScrollView)
                                        view.findViewById(
                                                R.id
                                                        .com_selvedex_inappmessage_fullscreen_scrollable_image_scrollview))
                                .setBackgroundColor(
                                        Color.parseColor(inAppMessage.getBgColor()));
                    }
                } else {
                    // Without a WindowManager the ratio cannot be computed, so the image falls
                    // back to a centre crop.
                    imageView.setImageBitmap(portraitImage);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } else {
                // Layouts other than scrollable_image fill the view with a centre crop, which
                // trims edges that do not match the view's ratio.
                imageView.setImageBitmap(portraitImage);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Without an action id no listener is attached and the image is not clickable. The
            // listener captures the campaign id and the action id, type and argument as they are
            // now.
            if (inAppMessage.getImageClickActionId() != null) {
                imageView.setOnClickListener(
                        new InAppMessageDisplayer.ActionClickListener(
                                inAppMessage.getCampaignId(),
                                inAppMessage.getImageClickActionId(),
                                inAppMessage.getImageClickActionType(),
                                inAppMessage.getImageClickActionArg(),
                                dialog,
                                () -> trackImageClick(inAppMessage),
                                imageRepository));
            }
        }
    }

    /**
     * The image view's parent must be a FrameLayout, because the cast to FrameLayout.LayoutParams
     * throws otherwise. Setting the params back is what makes the new gravity take effect.
     */
    public final void setImageGravity(ImageView imageView, int gravity) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.gravity = gravity;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Dismiss and cancel listeners both lead to the same cleanup.
     */
    public void onDialogDismiss(IObserver<InAppMessageDialog> observer, DialogInterface dialog) {
        onDismissed(observer);
    }

    public void onDialogCancel(IObserver<InAppMessageDialog> observer, DialogInterface dialog) {
        onDismissed(observer);
    }

    /**
     * Resets the shared shown flag so the next message can open, stops any polling, and tells the
     * observer, with null, that no dialog is active. Each step tolerates repeats, because the
     * timer is null-checked and the flag is simply set to false again.
     */
    public final void onDismissed(IObserver<InAppMessageDialog> observer) {
        InAppMessageDialog.shownFlag(configuration).set(false);
        if (imageLoadTimer != null) {
            imageLoadTimer.cancel();
            imageLoadTimer = null;
        }
        if (observer != null) {
            observer.update(null);
        }
    }

    /**
     * Dialog.cancel runs the cancel listener and then dismisses. With the listeners from
     * createInAppMessage, onDismissed therefore runs from them as well as from the direct call
     * here, and observer.update(null) can arrive more than once.
     */
    public void onCloseClicked(
            InAppMessageDialog dialog, IObserver<InAppMessageDialog> observer, View view) {
        if (dialog != null) {
            dialog.cancel();
        }
        onDismissed(observer);
    }

    /**
     * Same event as trackImageClick, but the action id and type come from the button at
     * buttonIndex: 0 for the single or first button, 1 for the second.
     */
    private void trackButtonClick(DfnInAppMessage inAppMessage, int buttonIndex) {
        Map<String, Object> parameterMap =
                (Map<String, Object>) Maybe.from(() -> inAppMessage.growthEventParam)
                        .tryMap(new ActionMapper(26))
                        .map(new ActionMapper(27))
                        .orElseGet(new ActionMapper(28));
        if (!parameterMap.containsKey("abx:gf:campaign_id")) {
            parameterMap.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }
        parameterMap.put("abx:gf:event_type", "click");
        parameterMap.put(
                "abx:gf:action_id",
                inAppMessage.getButtonActionID(buttonIndex));
        ((SdkController) configuration).logEvent(
                new AbxEvent(
                        "abx",
                        "in_app_message_action",
                        CommonUtils.parseValueWithDataType(parameterMap, CommonUtils.FixType.PREFIX),
                        0L,
                        0L));
        // The same four close-type actions stop polling; null or other types leave the timer
        // running.
        if ("close".equals(inAppMessage.getButtonActionType(buttonIndex))
                || "weblink_and_close".equals(inAppMessage.getButtonActionType(buttonIndex))
                || "deeplink_and_close".equals(inAppMessage.getButtonActionType(buttonIndex))
                || "dont_show_me_today_and_close".equals(
                        inAppMessage.getButtonActionType(buttonIndex))) {
            CommonUtils.cancelCountDownTimer(imageLoadTimer);
            imageLoadTimer = null;
        }
    }

    /**
     * Returns without showing anything while another message is marked as shown. Any exception
     * during setup, such as a bad colour or a missing view, is logged and swallowed. In that case
     * the observer receives no dialog and image polling stops.
     */
    public void createInAppMessage(
            Activity activity,
            View view,
            IObserver<InAppMessageDialog> observer,
            DfnInAppMessage inAppMessage) {
        if (InAppMessageDialog.shownFlag(configuration).get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }
        try {
            InAppMessageDialog dialog =
                    new InAppMessageDialog(activity, android.R.style.Theme_Light, configuration);
            // FEATURE_NO_TITLE must be requested before setContentView, or Android throws an
            // AndroidRuntimeException.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // Registered before the dialog is shown, so every way the dialog leaves the screen
            // resets the shown flag and stops polling through onDismissed.
            dialog.setOnCancelListener(
                    dialogInterface -> onDialogCancel(observer, dialogInterface));
            dialog.setOnDismissListener(
                    dialogInterface -> onDialogDismiss(observer, dialogInterface));
            // Any orientation other than portrait, including undefined, uses the landscape image.
            boolean isPortrait =
                    activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT;
            // Runs before show(), so a missing image starts its timer first; onTick skips polls
            // until the dialog is showing.
            setupImage(view, isPortrait, inAppMessage, dialog, activity);
            // The button count selects the rows: 0 hides both, 1 shows the single row with button
            // index 0, 2 shows the dual row with indices 0 and 1, and any other count hides both
            // and logs an error.
            switch (inAppMessage.getNumberOfButtons()) {
                case 0:
                    hideButtons(view);
                    break;
                case 1:
                    LinearLayout singleButtonLayout =
                            (LinearLayout)
                                    view.findViewById(
                                            R.id
                                                    .com_selvedex_inappmessage_fullscreen_button_layout_single);
                    LinearLayout dualButtonLayout =
                            (LinearLayout)
                                    view.findViewById(
                                            R.id
                                                    .com_selvedex_inappmessage_fullscreen_button_layout_dual);
                    dualButtonLayout.setVisibility(View.GONE);
                    singleButtonLayout.setVisibility(View.VISIBLE);
                    setupButton(
                            dialog,
                            (Button)
                                    view.findViewById(
                                            R.id
                                                    .com_selvedex_inappmessage_fullscreen_button_single),
                            inAppMessage,
                            0);
                    break;
                case 2:
                    showDualButtons(view, dialog, inAppMessage, activity);
                    break;
                default:
                    hideButtons(view);
                    AbxLog.e("createInAppMessage: Invalid button number!", true);
                    break;
            }
            // Text is set only for "image_and_text"; any other layout value leaves the text views
            // as inflated.
            if (inAppMessage.getLayout().equals("image_and_text")) {
                setTextContent(view, inAppMessage);
            }
            setupCloseButton(view, dialog, inAppMessage, observer);
            // The dialog is shown only after every view is configured, and the observer receives
            // it only when no step above threw.
            showAndTrackImpression(dialog, inAppMessage, isPortrait);
            observer.update(dialog);
        } catch (Exception e) {
            AbxLog.e("createInAppMessage: ", e, true);
            // Stops any poll that setupImage started before the failure, so no timer outlives the
            // failed setup.
            CommonUtils.cancelCountDownTimer(imageLoadTimer);
            imageLoadTimer = null;
        }
    }

    /**
     * Shows the dual row, hides the single row, and configures buttons 0 and 1 in that order.
     */
    public void showDualButtons(
            View view,
            InAppMessageDialog dialog,
            DfnInAppMessage inAppMessage,
            Activity activity) {
        LinearLayout singleButtonLayout =
                (LinearLayout)
                        view.findViewById(
                                R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout dualButtonLayout =
                (LinearLayout)
                        view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        dualButtonLayout.setVisibility(View.VISIBLE);
        singleButtonLayout.setVisibility(View.GONE);
        Button firstButton =
                (Button)
                        view.findViewById(
                                R.id.com_selvedex_inappmessage_fullscreen_button_dual_first);
        Button secondButton =
                (Button)
                        view.findViewById(
                                R.id.com_selvedex_inappmessage_fullscreen_button_dual_second);
        setupButton(dialog, firstButton, inAppMessage, 0);
        setupButton(dialog, secondButton, inAppMessage, 1);
    }

    /**
     * Builds a rectangle background with a 5-pixel stroke in the border colour and the fill
     * colour. Each colour goes through Color.parseColor, so an invalid one throws into
     * createInAppMessage's catch and no dialog is delivered.
     */
    public void setupButton(
            InAppMessageDialog dialog, Button button, DfnInAppMessage inAppMessage, int index) {
        button.setText(inAppMessage.getButtonText(index));
        button.setTextColor(Color.parseColor(inAppMessage.getButtonTextColor(index)));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(5, Color.parseColor(inAppMessage.getButtonBoarderColor(index)));
        drawable.setColor(Color.parseColor(inAppMessage.getButtonBackgroundColor(index)));
        // setBackground exists from Jelly Bean onward; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(drawable);
        } else {
            button.setBackgroundDrawable(drawable);
        }
        // The listener gets this button's action id, type and argument, plus a callback that logs
        // the click for this index and stops polling on close-type actions.
        button.setOnClickListener(
                new InAppMessageDisplayer.ActionClickListener(
                        inAppMessage.getCampaignId(),
                        inAppMessage.getButtonActionID(index),
                        inAppMessage.getButtonActionType(index),
                        inAppMessage.getButtonActionArgument(index),
                        dialog,
                        () -> trackButtonClick(inAppMessage, index),
                        imageRepository));
    }


    /**
     * imageLoadTimer starts as null and is first set by setupImage only when the orientation's
     * image is missing.
     */
    public InAppMessageController(
            InAppMessageDao imageRepository, AppConfiguration appConfiguration) {
        this.configuration = appConfiguration;
        this.imageRepository = imageRepository;
    }
}
