/*
 * Builds and shows a modal in-app message dialog on an Activity, choosing one of three layouts
 * (image and text, image, text) and styling it from the message's color strings. It wires the
 * buttons and close button, sizes the modal to the screen, then shows it and logs an impression
 * event. A flag from InAppMessageDialog.shownFlag(configuration) blocks a second modal while it
 * reads true. Dismiss, cancel and the close button all clear that flag, stop the image wait timer
 * and send null to the observer. The countDownTimer field is shared by setupImage,
 * resetShownState, the click trackers and the error path. Button clicks, image clicks and
 * impressions are each logged as an "in_app_message_action" event through the configuration cast
 * to SdkController.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.core.Maybe;
import io.selvedex.sdk.domain.function.DomainFunction;
import io.selvedex.sdk.domain.model.DfnGrowthEventParam;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.functional.ValueSupplier;
import io.selvedex.sdk.functional.Mapper;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Presents the modal type itself; getViewer hands other message types to other displayers.
 */
public class InAppMessagePresenter implements InAppMessageDisplayer {
    /**
     * Passed to every ActionClickListener this class creates.
     */
    public InAppMessageDao repository;
    /**
     * Supplies the shown flag and the dialog's setup, and is cast to SdkController for every event
     * logged here, so a configuration of another class makes each log call throw
     * ClassCastException.
     */
    public AppConfiguration configuration;

    /**
     * The displayer for the message's type: full screen ("full_screen"), sticky banner
     * ("sticky_banner") or, for any other type, this modal presenter.
     */
    public InAppMessageDisplayer getViewer(DfnInAppMessage message) {
        // A null type becomes "" and the text is lowercased, so "Full_Screen" still matches.
        // Checks run in order, so a type such as "full_banner" goes to the full screen controller,
        // and anything unmatched, including null, falls through to this presenter.
        String type = message.getType() == null ? "" : message.getType().toLowerCase();
        if (type.contains("full")) {
            return new InAppMessageController(repository, configuration);
        }
        if (type.contains("sticky") || type.contains("banner")) {
            return new StickyBannerFactory(repository, configuration);
        }
        return this;
    }

    public InAppMessagePresenter(InAppMessageDao repository, AppConfiguration configuration) {
        new ArrayList<>();

        this.configuration = configuration;
        this.repository = repository;
    }

    /**
     * Holds the ImageLoadTimer while a bitmap is still awaited and is null otherwise. It is
     * cancelled and nulled on reset, on the error path, after a closing click, and once setupImage
     * finds the bitmap.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void show(final Activity activity, final DfnInAppMessage message, final IObserver<InAppMessageDialog> observer) {
        // The dialog and its views are built on the UI thread, so show returns before the modal
        // exists.
        activity.runOnUiThread(() -> showModal(activity, observer, message));
    }

    public void showModal(Activity activity, final IObserver<InAppMessageDialog> observer, DfnInAppMessage message) {
        // check if any InApp Messages are showing currently.
        if (InAppMessageDialog.shownFlag(configuration).get()) {
            AbxLog.d("InAppMessage already shown", true);
            //if a message is being currently shown, do not show another one simultaneously
            return;
        }

        // Any failure, for example Color.parseColor rejecting a malformed color string, is only
        // logged and stops image polling. The observer is then not updated.
        try {
            // A translucent full screen theme lets the overlay color set below cover the whole
            // screen around the modal.
            final InAppMessageDialog dialog = new InAppMessageDialog(activity,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, configuration);

            // Outside touches do nothing; the modal closes only through the close button, a cancel
            // such as the back key, or a button action.
            dialog.setCanceledOnTouchOutside(false);
            // Both listeners end in resetShownState. A cancel also dismisses the dialog, so the
            // reset can run twice; a second run leaves the same state apart from the observer
            // receiving null again.
            dialog.setOnCancelListener(dialogInterface -> onDialogCancel(observer, dialogInterface));
            dialog.setOnDismissListener(dialogInterface -> onDialogDismiss(observer, dialogInterface));

            // If the device orientation is Portrait
            boolean isPortraitMode =
                    activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT;
            // Any orientation other than portrait, including an undefined one, is handled as
            // landscape by setupImage and adjustModalSize.
            View modalView;
            // Layout names are compared case-sensitively, and a null layout falls to the final
            // else branch.
            if ("image_and_text".equals(message.getLayout())) {
                // The image and text layout runs both the image and the text setup; the two
                // single-purpose layouts run only one of them.
                modalView = activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image_and_text, null);
                setupImage(modalView, isPortraitMode, message, dialog, activity);
                applyTextStyle(modalView, message);
            }
            else if ("image".equals(message.getLayout())) {
                //inflate the image only layout
                modalView = activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image, null);

                //setup the image and the click action
                setupImage(modalView, isPortraitMode, message, dialog, activity);
            }
            else if ("text".equals(message.getLayout())) {
                //inflate the text only layout
                modalView = activity.getLayoutInflater().inflate(R.layout.layout_modal_message_text, null);

                //populate the texts in their respective fields.
                applyTextStyle(modalView, message);
            }
            else {
                // For an unknown layout the dialog is never shown and the observer is not updated.
                AbxLog.d("createInAppMessage: unknown modal layout type", true);
                return;
            }

            // set the view to the dialog window
            dialog.setContentView(modalView);

            //set the overlay for the entire modal
            ((RelativeLayout)modalView.findViewById(R.id.com_selvedex_inappmessage_modal_container))
                    .setBackgroundColor(Color.parseColor(message.getOverlayColor()));

            //setup buttons
            int numOfButtons = message.getNumberOfButtons();
            // A count of 1 uses the single layout with button index 0, 2 uses the dual layout with
            // indices 0 and 1, and 0 hides both layouts. Any other count also hides them and logs
            // an error.
            switch (numOfButtons) {
                case 1:
                    LinearLayout singleBtnLayout = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
                    LinearLayout dualBtnLayout = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
                    singleBtnLayout.setVisibility(View.VISIBLE);
                    dualBtnLayout.setVisibility(View.GONE);

                    Button singleButton = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_single);
                    setupButton(dialog, singleButton, message, 0);
                    break;
                case 2:
                    setupDualButtons(modalView, dialog, message, activity);
                    break;
                case 0:
                    hideButtons(modalView);
                    break;
                default :
                    hideButtons(modalView);
                    AbxLog.e("CreateInAppMessage : Invalid button number!", true);
            }
            //setup the close button
            setupCloseButton(modalView, dialog, message, observer);

            //adjust the size of the modal
            adjustModalSize(modalView, isPortraitMode, activity, message);

            //show and track impression.
            showAndTrackImpression(dialog, message, isPortraitMode);
            // The observer receives the dialog even when showAndTrackImpression found it not
            // showing and logged no impression.
            observer.update(dialog);
        }
        catch (Exception e) {
            AbxLog.e("CreateInAppMessage : ", e, true);
            CommonUtils.cancelCountDownTimer(countDownTimer);
            countDownTimer = null;
        }
    }

    // measures the height of the text laid out within 85% of the screen width
    public static int measureTextHeight(TextView textView) {
        // Width is capped at 85% of the default display's width, so text wraps as it would inside
        // a portrait modal, while an unspecified height lets it grow freely. For example, a 1080
        // px wide display gives a 918 px limit, and the measured height is what adjustModalSize
        // compares against.
        WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxWidth = (int) (size.x * 0.85);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button rows take no space in the modal.
     */
    public final void hideButtons(View modalView) {
        LinearLayout singleBtnLayout = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout dualBtnLayout = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        singleBtnLayout.setVisibility(View.GONE);
        dualBtnLayout.setVisibility(View.GONE);
    }

    /**
     * Requires the layout to contain the header, message and text-and-button views. An unparsable
     * color string throws here, ending showModal in its catch block.
     */
    public void applyTextStyle(View modalView, DfnInAppMessage message) {
        RelativeLayout textAndButtonLayout = modalView.
                findViewById(R.id.com_adbirx_inappmessage_modal_text_and_button_layout);

        TextView headerText = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
        TextView msgText = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);

        headerText.setText(message.getTitleText());
        headerText.setVisibility(View.VISIBLE);
        headerText.setTextColor(Color.parseColor(message.getTitleTextColor()));

        msgText.setText(message.getBodyText());
        msgText.setVisibility(View.VISIBLE);
        msgText.setTextColor(Color.parseColor(message.getBodyTextColor()));

        //align the text
        if ("center".equals(message.getTextAlign())) {
            headerText.setGravity(Gravity.CENTER);
            msgText.setGravity(Gravity.CENTER);
        }
        else if ("right".equals(message.getTextAlign())) {
            headerText.setGravity(Gravity.RIGHT);
            msgText.setGravity(Gravity.RIGHT);
        }
        else if ("left".equals(message.getTextAlign())) {
            headerText.setGravity(Gravity.LEFT);
            msgText.setGravity(Gravity.LEFT);
        }

        //background color for text and button layout
        textAndButtonLayout.setBackgroundColor(Color.parseColor(message.getBgColor()));
    }

    /**
     * The first dual button shows action index 0 and the second shows index 1.
     */
    public void setupDualButtons(View modalView, final InAppMessageDialog dialog,
                          final DfnInAppMessage message, Activity activity) {
        //set up the button layout and buttons
        LinearLayout singleBtnLayout = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        LinearLayout dualBtnLayout = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        singleBtnLayout.setVisibility(View.GONE);
        dualBtnLayout.setVisibility(View.VISIBLE);

        final Button firstButton = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_first);
        final Button secondButton = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_second);
        setupButton(dialog, firstButton, message, 0);
        setupButton(dialog, secondButton, message, 1);
    }

    public void setupCloseButton(View modalView,
                          final InAppMessageDialog dialog,
                          DfnInAppMessage message,
                          final IObserver<InAppMessageDialog> observer) {
        //setup the close/cancel button.
        ImageButton imageButton = modalView.
                findViewById(R.id.com_selvedex_inappmessage_modal_close_button);
        // The close button goes through dismissDialog, which dismisses and then resets the shown
        // state.
        imageButton.setOnClickListener(view -> dismissDialog(dialog, observer, view));

        //set the close button color
        int borderColor = Color.parseColor(message.getDefaultCloseButtonColor());
        // BlendModeColorFilter exists only from API 29 (Q); both branches apply SRC_IN, which
        // tints the icon with the color while keeping its shape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            imageButton.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        else imageButton.setColorFilter(new BlendModeColorFilter(borderColor, BlendMode.SRC_IN));

        //set the close button background color
        int bgColor = Color.parseColor(message.getDefaultCloseButtonBgColor());
        // The border drawable is tinted with the close button's background color and placed behind
        // the tinted icon.
        Drawable drawable = modalView.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            drawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        else drawable.setColorFilter(new BlendModeColorFilter(bgColor, BlendMode.SRC_IN));
        imageButton.setBackgroundDrawable(drawable);

    }


    /**
     * In portrait the width is 85% of the screen width. Text layouts start square and grow to 1.5
     * times that width when their text is long, while the image-only layout keeps the height set
     * in its layout file. In landscape the height is 85% of the screen height. The width then
     * equals the height for text layouts or when there is no landscape bitmap, and otherwise
     * follows the bitmap's aspect ratio.
     */
    public void adjustModalSize(View modalView, boolean isPortraitMode, Activity activity, DfnInAppMessage message) {
        // Resize the modal according to type and device
        RelativeLayout modal = modalView.findViewById(R.id.com_selvedex_inappmessage_modal);
        int modalWidth;
        if (isPortraitMode) {
            modalWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85);
            modal.getLayoutParams().width = modalWidth;

            if ("image_and_text".equals(message.getLayout())
                    || "text".equals(message.getLayout())) {
                // Modify the height according to the ratio (1 : 1) for image and text
                modal.getLayoutParams().height = modalWidth;

                // enlarge the modal when the texts are long
                TextView headerText = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
                TextView msgText = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);
                // If measuring throws NullPointerException both heights stay 0, so the modal stays
                // square.
                int stringHeight = 0;
                int stringHeight2 = 0;
                try {
                    stringHeight = measureTextHeight(headerText);
                    stringHeight2 = measureTextHeight(msgText);
                }
                catch (NullPointerException e) {
                    AbxLog.d("InAppMessage setText : " + e, true);
                }

                // Example: width 1080 gives modalWidth 918. A text layout grows once the summed
                // height passes 642.6, and an image and text layout once it passes 550.8, since
                // part of that modal holds the image. A sum of 700 therefore makes either layout
                // 1377 tall.
                int sum = stringHeight + stringHeight2;
                if (sum > 0.7 * modalWidth &&
                        "text".equals(message.getLayout()) ) {
                    modal.getLayoutParams().height = (int) (1.5 * modalWidth);
                } else if (sum > 0.6 * modalWidth &&
                        "image_and_text".equals(message.getLayout())) {
                    modal.getLayoutParams().height = (int) (1.5 * modalWidth);
                }
            }
        } else {
            // Example: a height of 720 gives a modalHeight of 612.
            int modalHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85);

            // Modify the height for landscape mode
            modal.getLayoutParams().height = modalHeight;

            if ("image_and_text".equals(message.getLayout())
                    || "text".equals(message.getLayout())
                    || message.getLandScapeImage() == null) {
                // make the modal width the same as the height
                modal.getLayoutParams().width = modalHeight;
            } else {
                // Modify the width according to the ratio (width / height)
                float ratio = (float) message.getLandScapeImage().getWidth()
                        / message.getLandScapeImage().getHeight();
                // Example: a 1600x900 bitmap gives a ratio of about 1.778, so a 612 high modal
                // becomes 1088 wide, truncated by the int cast.
                int newWidth = (int) (modalHeight * ratio);
                modal.getLayoutParams().width = newWidth;
            }
        }
    }

    /**
     * Uses the bitmap for the current orientation. Without one it shows only the progress views
     * and starts a wait timer; with one it shows the image and attaches its click action.
     */
    public void setupImage(View modalView, boolean isPortraitMode, DfnInAppMessage message,
                    InAppMessageDialog dialog, Activity sourceActivity) {
        //get the appropriate image depend on the orientation of the device
        Bitmap imageBitmap= isPortraitMode ? message.getPortraitImage() :
                message.getLandScapeImage();

        // Get views
        ImageView modalImage =
                modalView.findViewById(R.id.com_selvedex_inappmessage_modal_imageview);

        ProgressBar progressBar = modalView.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar);
        ImageView defaultImageView = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview);

        LinearLayout defaultLayout = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview_layout);
        FrameLayout progressBarLayout = modalView.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar_layout);

        //if the image is not yet downloaded, show progress bar
        if (imageBitmap == null) {
            progressBarLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            modalImage.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);
            // wait for image to be downloaded
            countDownTimer = new ImageLoadTimer(this,9000, 3000,
                    dialog, message, isPortraitMode, modalView, sourceActivity,
                    defaultLayout, progressBarLayout, progressBar, modalImage, defaultImageView).start();
            return;
        }

        // When the bitmap is present, a repeated call stops any timer still waiting from an
        // earlier call.
        CommonUtils.cancelCountDownTimer(countDownTimer);
        countDownTimer = null;

        modalImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Hide the default layout when the image is downloaded
        progressBarLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);

        // CENTER_CROP fills the view and trims whatever edges do not fit the view's proportions.
        modalImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        modalImage.setImageBitmap(imageBitmap);

        // Create the image's click event with button argument and click URL
        if (message.getImageClickActionId() != null) {
            modalImage.setOnClickListener(new ActionClickListener(
                    message.getCampaignId(),
                    message.getImageClickActionId(),
                    message.getImageClickActionType(),
                    message.getImageClickActionArg(),
                    dialog, () -> trackImageClick(message), repository
            ));
        }
    }

    /**
     * Clears the shown flag so the next showModal can proceed, stops any pending image timer and
     * tells the observer, if any, that no dialog is shown. Repeated calls leave the same state.
     */
    public final void resetShownState(IObserver<InAppMessageDialog> observer) {
        InAppMessageDialog.shownFlag(configuration).set(false);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (observer != null) {
            observer.update(null);
        }
    }
    private void trackButtonClick(DfnInAppMessage message, int buttonNum) {
        // The message's growth event params are copied into a new HashMap, so the puts below never
        // change the message's own map; when there are no params the map starts empty.
        Map<String, Object> logEventMap = (Map<String, Object>) Maybe.from(() -> message.growthEventParam)
                .tryMap((DomainFunction) growthEventParam -> ((DfnGrowthEventParam) growthEventParam).getParams())
                .map((Mapper) params -> new HashMap<String, Object>((Map<String, Object>) params))
                .orElseGet((ValueSupplier) () -> new HashMap<String, Object>());
        // A campaign id already in the params wins over the message's own id, while event type and
        // action id are always overwritten.
        if(!logEventMap.containsKey("abx:gf:campaign_id")) {
            logEventMap.put("abx:gf:campaign_id", message.getCampaignId());
        }
        logEventMap.put("abx:gf:event_type", ("click"));
        logEventMap.put("abx:gf:action_id", (message.getButtonActionID(buttonNum)));

        ((SdkController) configuration).logEvent(new AbxEvent("abx", "in_app_message_action", CommonUtils.parseValueWithDataType(logEventMap, CommonUtils.FixType.PREFIX), 0L, 0L));

        // Only the four closing action types stop the image wait timer; other actions leave it
        // running.
        if ("close".equals(message.getButtonActionType(buttonNum)) ||
                "weblink_and_close".equals(message.getButtonActionType(buttonNum)) ||
                "deeplink_and_close".equals(message.getButtonActionType(buttonNum)) ||
                "dont_show_me_today_and_close".equals(message.getButtonActionType(buttonNum))
        ) {
            CommonUtils.cancelCountDownTimer(countDownTimer);
            countDownTimer = null;
        }
    }

    /**
     * buttonNum is the index into the message's per-button values: 0 for the single or first
     * button, 1 for the second. Any unparsable color string throws out to showModal's catch block.
     */
    public void setupButton(
            final InAppMessageDialog dialog,
            final Button button,
            DfnInAppMessage message,
            final int buttonNum) {

        button.setText(message.getButtonText(buttonNum));
        button.setTextColor(Color.parseColor(message.getButtonTextColor(buttonNum)));

        // Set button border and backgroundDrawable using shape
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A 5 px stroke in the border color around a fill in the background color.
        gradientDrawable.setStroke(5, Color.parseColor(message.getButtonBoarderColor(buttonNum)));
        gradientDrawable.setColor(Color.parseColor(message.getButtonBackgroundColor(buttonNum)));
        // View.setBackground exists only from API 16 (Jelly Bean); older versions use
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gradientDrawable);
        } else {
            button.setBackgroundDrawable(gradientDrawable);
        }

        // Create the button's click event with button argument and click URL
        button.setOnClickListener(new ActionClickListener(
                message.getCampaignId(),
                message.getButtonActionID(buttonNum),
                message.getButtonActionType(buttonNum),
                message.getButtonActionArgument(buttonNum),
                dialog, () -> trackButtonClick(message, buttonNum),
                repository
        ));
    }

    /**
     * Dismissal ends in the same reset as a cancel.
     */
    public void onDialogDismiss(IObserver<InAppMessageDialog> observer, DialogInterface dialog) {
        resetShownState(observer);
    }

    public void onDialogCancel(IObserver<InAppMessageDialog> observer, DialogInterface dialog) {
        resetShownState(observer);
    }

    /**
     * A null dialog still resets the shown state. A non-null dialog's dismiss also fires
     * onDialogDismiss, so the reset runs twice.
     */
    public void dismissDialog(final InAppMessageDialog dialog,
                               final IObserver<InAppMessageDialog> observer,
                               View modalView) {
        if (dialog != null) {
            dialog.dismiss();
        }
        resetShownState(observer);
    }

    /**
     * Builds the same event as trackButtonClick but with the image's action id, and stops the
     * timer for the same four closing action types.
     */
    private void trackImageClick(DfnInAppMessage message) {
        Map<String, Object> logEventMap = (Map<String, Object>) Maybe.from(() -> message.growthEventParam)
                .tryMap((DomainFunction) growthEventParam -> ((DfnGrowthEventParam) growthEventParam).getParams())
                .map((Mapper) params -> new HashMap<String, Object>((Map<String, Object>) params))
                .orElseGet((ValueSupplier) () -> new HashMap<String, Object>());

        if(!logEventMap.containsKey("abx:gf:campaign_id")) {
            logEventMap.put("abx:gf:campaign_id", message.getCampaignId());
        }
        logEventMap.put("abx:gf:action_id", message.getImageClickActionId());
        logEventMap.put("abx:gf:event_type", "click");
        ((SdkController) configuration).logEvent(new AbxEvent("abx", "in_app_message_action", CommonUtils.parseValueWithDataType(logEventMap, CommonUtils.FixType.PREFIX), 0L, 0L));

        if ("close".equals(message.getImageClickActionType()) ||
                "weblink_and_close".equals(message.getImageClickActionType()) ||
                "deeplink_and_close".equals(message.getImageClickActionType()) ||
                "dont_show_me_today_and_close".equals(message.getImageClickActionType())) {
            CommonUtils.cancelCountDownTimer(countDownTimer);
            countDownTimer = null;
        }
    }

    /**
     * Shows the dialog and logs one impression event only if it reports showing afterwards.
     */
    public void showAndTrackImpression(final InAppMessageDialog dialog, DfnInAppMessage message, boolean isPortraitMode) {

        // show the dialog
        dialog.show();

        if(!dialog.isShowing()) {
            return;
        }

        // track impression
        Map<String, Object> logEventMap = (Map<String, Object>) Maybe.from(() -> message.growthEventParam)
                .tryMap((DomainFunction) growthEventParam -> ((DfnGrowthEventParam) growthEventParam).getParams())
                .map((Mapper) params -> new HashMap<String, Object>((Map<String, Object>) params))
                .orElseGet((ValueSupplier) () -> new HashMap<String, Object>());

        if(!logEventMap.containsKey("abx:gf:campaign_id")) {
            logEventMap.put("abx:gf:campaign_id", message.getCampaignId());
        }

        logEventMap.put("abx:gf:event_type", "impression");

        // The layout is never null here because showModal reaches this method only for its three
        // known layouts. Image fields are added only when the bitmap for the current orientation
        // exists, so an impression logged while the image is still awaited carries none.
        if (!message.getLayout().equals("text")) {
            if (isPortraitMode && message.getPortraitImage() != null) {
                logEventMap.put("abx:gf:image_url", message.getPortraitImageURL());
                logEventMap.put("abx:gf:is_image_downloaded", message.getsIsPortraitImageDownloaded());
                // getAllocationByteCount needs API 19 (KitKat) and counts the whole allocated
                // buffer; older versions fall back to getByteCount.
                logEventMap.put("abx:gf:image_size", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? message.getPortraitImage().getAllocationByteCount()
                        : message.getPortraitImage().getByteCount());
            }
            else if (!isPortraitMode && message.getLandScapeImage() != null) {
                logEventMap.put("abx:gf:image_url", message.getLandscapeImageURL());
                logEventMap.put("abx:gf:is_image_downloaded", message.getsIsLandscapeImageDownloaded());
                logEventMap.put("abx:gf:image_size", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? message.getLandScapeImage().getAllocationByteCount()
                        : message.getLandScapeImage().getByteCount());
            }
        }

        ((SdkController) configuration).logEvent(new AbxEvent("abx", "in_app_message_action", CommonUtils.parseValueWithDataType(logEventMap, CommonUtils.FixType.PREFIX), 0L, 0L));

    }
}
