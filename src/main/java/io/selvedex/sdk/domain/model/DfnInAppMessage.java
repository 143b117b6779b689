/*
 * Holds one in-app message campaign and reads it back for display: colors, text, buttons, image
 * URLs, click actions, a start and end time, and a trigger list. fromJSON walks a response's
 * data.in_app_messages array, pulls each message's nested contents with opt lookups, and builds
 * each instance through the constructor that takes already parsed values. The other constructor
 * accepts raw JSON strings and parses them itself. Both constructors substitute default colors
 * when a color is null or the text "null". The bitmaps, their URLs, the downloaded flags and the
 * image click action stay mutable after construction, while the button and option getters read
 * from the stored JSON on each call and supply null or a default color as a fallback.
 */
package io.selvedex.sdk.domain.model;

import android.graphics.Bitmap;

import io.selvedex.sdk.core.Maybe;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.helper.SdkHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DfnInAppMessage {

    /**
     * Default colors that both constructors use as fallbacks; they are instance fields, so
     * toString prints them with every message.
     */
    public final String blackColor = "#000000";
    public final String whiteColor = "#FFFFFF";

    @Nullable
    public final String campaignId;
    @Nullable
    public final String type;
    @Nullable
    public final String layout;
    /**
     * The bitmaps, their URLs and the downloaded flags are left non-final so setters can fill or
     * replace them after construction; the parsed-value constructor, which fromJSON uses, leaves
     * the bitmaps and flags null.
     */
    @Nullable
    public Bitmap portraitImage;
    @Nullable
    public String portraitImageURL;
    /**
     * Boxed so that null can mean never set; getsIsPortraitImageDownloaded reads null as false.
     */
    @Nullable
    public Boolean isPortraitImageDownloaded;
    @Nullable
    public Bitmap landscapeImage;
    @Nullable
    public String landscapeImageURL;
    @Nullable
    public Boolean isLandscapeImageDownloaded;
    @Nullable
    public final String bgColor;
    @Nullable
    public final String overlayColor;
    @Nullable
    public final String defaultCloseButtonColor;
    @Nullable
    public final String defaultCloseButtonBgColor;
    /**
     * Raw button objects kept as JSON; each button getter indexes into this array again on every
     * call rather than caching parsed values.
     */
    @Nullable
    public final JSONArray buttonArray;
    @Nullable
    public final JSONObject stickyBannerClickOption;
    @Nullable
    public final JSONObject scrollableImageOption;
    @Nullable
    public final String titleText;
    @Nullable
    public final String titleTextColor;
    @Nullable
    public final String bodyText;
    @Nullable
    public final String bodyTextColor;
    @Nullable
    public final String textAlign;
    /**
     * Not final, unlike the other JSON option fields, so setImageClickAction can replace it after
     * construction.
     */
    @Nullable
    public JSONObject imageClickAction;
    @Nullable
    public final JSONObject extAttr;
    @Nullable
    public final DfnGrowthEventParam growthEventParam;
    /**
     * Stored by reference as passed in; fromJSON hands over a fresh list for each message.
     */
    public final List<DfnIAMTrigger> triggers;
    /**
     * Equals the length of buttonArray when built by fromJSON or by the string-parsing
     * constructor, so the button getters take indexes from 0 up to one less than this; the
     * parsed-value constructor stores whatever count it is given.
     */
    public final int numberOfButtons;
    public final long startDateTime;
    public final long endDateTime;

    public String getType() {
        return type;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getLayout() {
        return layout;
    }

    public Bitmap getLandScapeImage() {
        return this.landscapeImage;
    }

    public Bitmap getPortraitImage() {
        return this.portraitImage;
    }

    public void setLandscapeImage(Bitmap bitmap) {
        this.landscapeImage = bitmap;
    }

    public void setPortraitImage(Bitmap bitmap) {
        this.portraitImage = bitmap;
    }

    public String getLandscapeImageURL() {
        return this.landscapeImageURL;
    }

    public void setLandscapeImageURL(String url) {
        this.landscapeImageURL = url;
    }

    public String getPortraitImageURL() {
        return this.portraitImageURL;
    }

    public void setPortraitImageURL(String url) {
        this.portraitImageURL = url;
    }

    public void setIsLandscapeImageDownloaded(Boolean isDownloaded) {
        this.isLandscapeImageDownloaded = isDownloaded;
    }

    public void setIsPortraitImageDownloaded(Boolean isDownloaded) {
        this.isPortraitImageDownloaded = isDownloaded;
    }

    /**
     * Example: a message built by fromJSON never sets this flag, so it stays null and this returns
     * false until setIsLandscapeImageDownloaded(true) is called.
     */
    public boolean getsIsLandscapeImageDownloaded() {
        if (isLandscapeImageDownloaded == null) {
            return false;
        } else {
            return isLandscapeImageDownloaded.booleanValue();
        }
    }

    public boolean getsIsPortraitImageDownloaded() {
        if (isPortraitImageDownloaded == null) {
            return false;
        } else {
            return isPortraitImageDownloaded.booleanValue();
        }
    }

    /**
     * Unparseable or missing (null) JSON clears any previous click action to null rather than
     * keeping it.
     */
    public void setImageClickAction(String json) {
        try {
            String JSONString = json;
            this.imageClickAction = new JSONObject(JSONString);
        } catch (JSONException | NullPointerException e) {
            this.imageClickAction = null;
        }
    }

    /**
     * Builds a message from raw JSON strings and parses them here; a null string leaves its field
     * null or at the default listed below, and a malformed one sends every JSON option to its
     * fallback.
     */
    public DfnInAppMessage(
            @Nullable String campaignId,
            @Nullable String type,
            @Nullable String layout,
            @Nullable Bitmap portraitImage,
            @Nullable String portraitImageURL,
            @Nullable Boolean isPortraitImageDownloaded,
            @Nullable Bitmap landscapeImage,
            @Nullable String landscapeImageURL,
            @Nullable Boolean isLandscapeImageDownloaded,
            String imageClickActionJSON,
            String bgColor,
            String overlayColor,
            String textJSON,
            String buttonsJSON,
            String defaultCloseButtonColor,
            String defaultCloseButtonBgColor,
            String stickyBannerClickOptionJSON,
            String scrollableImageOptionJSON,
            long startDateTime,
            long endDateTime,
            String extAttrJSON,
            String growthEventParamJSON,
            List<DfnIAMTrigger> triggers
    ) {
        this.campaignId = campaignId;
        this.type = type;
        this.layout = layout;
        this.portraitImage = portraitImage;
        this.portraitImageURL = portraitImageURL;
        this.isPortraitImageDownloaded = isPortraitImageDownloaded;
        this.landscapeImage = landscapeImage;
        this.landscapeImageURL = landscapeImageURL;
        this.isLandscapeImageDownloaded = isLandscapeImageDownloaded;
        // Null or the literal text "null" becomes white for the background and close icon, black
        // for the close button background, and a fixed overlay value; any other string, empty
        // included, is kept as given.
        this.bgColor = (bgColor == null || "null".equals(bgColor)) ? whiteColor : bgColor;
        this.overlayColor = (overlayColor == null || "null".equals(overlayColor)) ? "#EEEEEEEE" : overlayColor;
        this.defaultCloseButtonColor = (defaultCloseButtonColor == null || "null".equals(defaultCloseButtonColor)) ? whiteColor : defaultCloseButtonColor;
        this.defaultCloseButtonBgColor = (defaultCloseButtonBgColor == null || "null".equals(defaultCloseButtonBgColor)) ? blackColor : defaultCloseButtonBgColor;

        // These defaults survive only when textJSON is null; once a text object is given,
        // optString replaces each with an empty string for a missing key, so a text object without
        // title_color yields an empty color rather than black.
        String parsedTitleText = "";
        String parsedTitleTextColor = blackColor;
        String parsedBodyText = "";
        String parsedBodyTextColor = blackColor;
        String parsedTextAlign = TextAlign.CENTER.getValue();
        JSONObject parsedImageClickAction = null;
        JSONArray parsedButtons;
        int parsedNumberOfButtons;
        JSONObject parsedStickyBannerClickOption;
        JSONObject parsedScrollableImageOption;
        JSONObject parsedExtAttr;
        DfnGrowthEventParam parsedGrowthEventParam;
        // Parsing order matters for the catch below: text values read before a failure are kept,
        // but every JSON option, including ones already parsed successfully before the failure, is
        // replaced by its fallback.
        try {
            parsedStickyBannerClickOption = stickyBannerClickOptionJSON != null ? new JSONObject(stickyBannerClickOptionJSON) : null;
            parsedScrollableImageOption = scrollableImageOptionJSON != null ? new JSONObject(scrollableImageOptionJSON) : null;
            parsedExtAttr = extAttrJSON != null ? new JSONObject(extAttrJSON) : null;
            parsedGrowthEventParam = growthEventParamJSON != null ? DfnGrowthEventParam.fromJSON(growthEventParamJSON) : null;
            parsedButtons = buttonsJSON != null ? new JSONArray(buttonsJSON) : null;
            // Example: a buttons array holding two objects gives 2; a null buttonsJSON gives 0.
            parsedNumberOfButtons = parsedButtons == null ? 0 : parsedButtons.length();
            if (textJSON != null) {
                JSONObject textJson = new JSONObject(textJSON);
                parsedTitleText = textJson.optString("title");
                parsedTitleTextColor = textJson.optString("title_color");
                parsedBodyText = textJson.optString("body");
                parsedBodyTextColor = textJson.optString("body_color");
                parsedTextAlign = textJson.optString("align");
            }
            if (imageClickActionJSON != null) {
                parsedImageClickAction = new JSONObject(imageClickActionJSON);
            }
        } catch (JSONException e) {
            // malformed JSON: options fall back to empty objects, text parsed so far is kept
            parsedButtons = new JSONArray();
            parsedStickyBannerClickOption = new JSONObject();
            parsedScrollableImageOption = new JSONObject();
            // After a failure the image click action becomes an empty object rather than null, so
            // getImageClickActionType then returns an empty string instead of null.
            parsedImageClickAction = new JSONObject();
            parsedExtAttr = new JSONObject();
            // Unlike the other options, the growth event param falls back to null, not to an empty
            // value.
            parsedGrowthEventParam = null;
            parsedNumberOfButtons = 0;
        }
        // All fields are assigned once here, after the try, so each final field receives exactly
        // one value on both the success and the fallback paths.
        this.buttonArray = parsedButtons;
        this.numberOfButtons = parsedNumberOfButtons;
        this.stickyBannerClickOption = parsedStickyBannerClickOption;
        this.scrollableImageOption = parsedScrollableImageOption;
        this.titleText = parsedTitleText;
        this.titleTextColor = parsedTitleTextColor;
        this.bodyText = parsedBodyText;
        this.bodyTextColor = parsedBodyTextColor;
        this.textAlign = parsedTextAlign;
        this.imageClickAction = parsedImageClickAction;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.extAttr = parsedExtAttr;
        this.growthEventParam = parsedGrowthEventParam;
        this.triggers = triggers;
    }

    /**
     * Takes values already pulled out of JSON, as fromJSON supplies them; only the four color
     * fields get defaults, everything else including null text is stored unchanged, and the
     * bitmaps and downloaded flags stay null.
     */
    public DfnInAppMessage(
            @Nullable String campaignId,
            @Nullable String type,
            @Nullable String layout,
            @Nullable String bgColor,
            @Nullable String overlayColor,
            @Nullable String titleText,
            @Nullable String titleTextColor,
            @Nullable String bodyText,
            @Nullable String bodyTextColor,
            @Nullable String textAlign,
            @Nullable String defaultCloseButtonColor,
            @Nullable String defaultCloseButtonBgColor,
            @Nullable JSONObject stickyBannerClickOption,
            @Nullable JSONObject scrollableImageOption,
            int numberOfButtons,
            @Nullable JSONArray buttonArray,
            @Nullable String portraitImageURL,
            @Nullable String landscapeImageURL,
            @Nullable JSONObject imageClickAction,
            long startDateTime,
            long endDateTime,
            @Nullable JSONObject extAttr,
            @Nullable DfnGrowthEventParam growthEventParam,
            List<DfnIAMTrigger> triggers
    ) {
        this.campaignId = campaignId;
        this.type = type;
        this.layout = layout;
        /* 아래 네개 항목이 없거나 "null" 일때 default color 대입 */
        this.bgColor = (bgColor == null || bgColor.equals("null")) ? whiteColor : bgColor; // white
        this.overlayColor = (overlayColor == null || overlayColor.equals("null")) ? "#EEEEEEEE" : overlayColor; // semi-transparent white
        this.titleText = titleText;
        this.titleTextColor = titleTextColor;
        this.bodyText = bodyText;
        this.bodyTextColor = bodyTextColor;
        this.textAlign = textAlign;
        this.defaultCloseButtonColor = (defaultCloseButtonColor == null || defaultCloseButtonColor.equals("null")) ? whiteColor : defaultCloseButtonColor; // white
        this.defaultCloseButtonBgColor = (defaultCloseButtonBgColor == null || defaultCloseButtonBgColor.equals("null")) ? blackColor : defaultCloseButtonBgColor; // black

        this.stickyBannerClickOption = stickyBannerClickOption;
        this.scrollableImageOption = scrollableImageOption;
        this.numberOfButtons = numberOfButtons;
        this.buttonArray = buttonArray;

        this.portraitImageURL = portraitImageURL;
        this.landscapeImageURL = landscapeImageURL;
        this.imageClickAction = imageClickAction;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.extAttr = extAttr;
        this.growthEventParam = growthEventParam;
        this.triggers = triggers;
    }

    public String getTitleText() {
        return this.titleText;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public String getOverlayColor() {
        return this.overlayColor;
    }

    public String getTitleTextColor() {
        return this.titleTextColor;
    }

    public String getBodyText() {
        return this.bodyText;
    }

    public String getBodyTextColor() {
        return this.bodyTextColor;
    }

    public String getTextAlign() {
        return this.textAlign;
    }

    public int getNumberOfButtons() {
        return this.numberOfButtons;
    }

    /**
     * Looks the button up by position on each call; every step goes through tryMap and the chain
     * ends in orElse(null), so when a step yields no value the result is null.
     */
    public String getButtonId(int buttonIndex) {
        String id = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getString("button_id"))
                .orElse(null);

        return id;
    }

    /**
     * Action fields sit one level deeper, inside the button's click_action object, so an extra
     * tryMap step unwraps that object before action_type is read.
     */
    public String getButtonActionType(int buttonIndex) {
        String id = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getJSONObject("click_action"))
                .tryMap(clickAction -> clickAction.getString("action_type"))
                .orElse(null);

        return id;
    }

    /**
     * Same path as getButtonActionType, reading action_id from the button's click_action object.
     */
    public String getButtonActionID(int buttonIndex) {
        String id = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getJSONObject("click_action"))
                .tryMap(clickAction -> clickAction.getString("action_id"))
                .orElse(null);

        return id;
    }

    /**
     * Same path again, reading action_arg; a button without click_action gives null here just as
     * for the type and id.
     */
    public String getButtonActionArgument(int buttonIndex) {
        String arg = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getJSONObject("click_action"))
                .tryMap(clickAction -> clickAction.getString("action_arg"))
                .orElse(null);
        return arg;
    }

    public String getButtonText(int buttonIndex) {
        String arg = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getString("text"))
                .orElse(null);
        return arg;
    }

    /**
     * Unlike the other button getters, the color getters test isPresent and read value directly,
     * falling back to black for text and border color and to white for background instead of null.
     */
    public String getButtonTextColor(int buttonIndex) {
        Maybe<String> color = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getString("text_color"));
        return color.isPresent() ? color.value : "#000000";
    }

    public String getButtonBoarderColor(int buttonIndex) {
        Maybe<String> color = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getString("border_color"));
        return color.isPresent() ? color.value : "#000000";
    }

    public String getButtonBackgroundColor(int buttonIndex) {
        Maybe<String> color = Maybe.of(buttonArray).tryMap(array -> array.getJSONObject(buttonIndex))
                .tryMap(button -> button.getString("bg_color"));
        return color.isPresent() ? color.value : "#FFFFFF";
    }

    /**
     * optString returns an empty string when action_type is missing, while a null imageClickAction
     * throws and is caught as null, so callers see null for no action object and "" for an object
     * lacking the key.
     */
    public String getImageClickActionType() {
        try {
            return this.imageClickAction.optString("action_type");
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Same null versus empty-string split as getImageClickActionType, for action_arg.
     */
    public String getImageClickActionArg() {
        try {
            return this.imageClickAction.optString("action_arg");
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Same null versus empty-string split, for action_id.
     */
    public String getImageClickActionId() {
        try {
            return this.imageClickAction.optString("action_id");
        } catch (NullPointerException e) {
            return null;
        }
    }

    public String getDefaultCloseButtonColor() {
        return this.defaultCloseButtonColor;
    }

    public String getDefaultCloseButtonBgColor() {
        return this.defaultCloseButtonBgColor;
    }

    /**
     * Uses map with optString instead of tryMap with getString, so a sticky option that lacks
     * align gives an empty string rather than null.
     */
    public String getStickyBannerAlign() {
        return Maybe.of(stickyBannerClickOption).map(option -> option.optString("align"))
                .orElse(null);
    }

    /**
     * Reads action_arg from the sticky option's nested click_action object, with null through
     * orElse as the fallback.
     */
    public String getStickBannerClickOptionActionArg() {
        return Maybe.of(stickyBannerClickOption).tryMap(option -> option.getJSONObject("click_action"))
                .tryMap(clickAction -> clickAction.getString("action_arg"))
                .orElse(null);
    }

    public String getStickBannerClickActionActionType() {
        return Maybe.of(stickyBannerClickOption).tryMap(option -> option.getJSONObject("click_action"))
                .tryMap(clickAction -> clickAction.getString("action_type"))
                .orElse(null);
    }

    /**
     * Written with an explicit try instead of Maybe, but a null option throws NullPointerException
     * and a missing click_action or action_id throws JSONException, and each of these returns
     * null.
     */
    public String getStickBannerClickActionActionID() {
        String id = null;
        try {
            id = stickyBannerClickOption.getJSONObject("click_action").getString("action_id");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        return id;
    }

    /**
     * getString makes a missing align a failed step ending in null, unlike getStickyBannerAlign,
     * which turns a missing align into an empty string.
     */
    public String getScrollableImageOptionAlign() {
        return Maybe.of(scrollableImageOption).tryMap(option -> option.getString("align"))
                .orElse(null);
    }

    /**
     * Any exception stops the loop and is logged through AbxLog, and the list built so far is
     * returned, so messages before a bad entry are kept and later ones are lost; a missing data or
     * in_app_messages key yields an empty list.
     */
    public static List<DfnInAppMessage> fromJSON(String json) {
        ArrayList<DfnInAppMessage> dfnInAppMessages = new ArrayList<>();
        try {
            JSONObject dataJSON = new JSONObject(json);
            JSONArray inAppMessagesJSONArray = dataJSON.getJSONObject("data")
                    .getJSONArray("in_app_messages");
            for (int i = 0; i < inAppMessagesJSONArray.length(); i++) {
                JSONObject dfnInAppMessageJSON = inAppMessagesJSONArray.getJSONObject(i);
                // contents is optional; when it is absent every content value below falls back to
                // null or a fixed default, and the constructor fills in the colors.
                JSONObject contentsJSONObject = dfnInAppMessageJSON.optJSONObject("contents");
                JSONObject imageJSONObject = contentsJSONObject == null ? null
                        : contentsJSONObject.optJSONObject("image");
                JSONObject imageClickAction = imageJSONObject == null ? null
                        : imageJSONObject.optJSONObject("click_action");
                JSONObject url = imageJSONObject == null ? null : imageJSONObject.optJSONObject("url");
                // A url object without a portrait or landscape key gives an empty string, not
                // null, because optString defaults to "".
                String portraitImageURL = url == null ? null : url.optString("portrait");
                String landscapeImageURL = url == null ? null : url.optString("landscape");

                JSONObject bgStyleJSONObject =
                        (contentsJSONObject == null) ? null : contentsJSONObject
                                .optJSONObject("bg_style");
                // Two default layers: a missing bg_style passes null and the constructor supplies
                // white, while a bg_style without bg_color gets white from optString here.
                String bgColor = (bgStyleJSONObject == null) ? null : bgStyleJSONObject
                        .optString("bg_color", "#FFFFFF");
                String overlayColor = (bgStyleJSONObject == null) ? null : bgStyleJSONObject
                        .optString("overlay_color", "#EEEEEEEE");
                JSONObject textJson = (contentsJSONObject == null) ? null : contentsJSONObject
                        .optJSONObject("text");
                String titleText = (textJson == null) ? "" : textJson.optString("title");
                String titleTextColor = (textJson == null) ? "#000000" : textJson.optString(
                        "title_color", "#000000");
                String bodyText = (textJson == null) ? "" : textJson.optString("body");
                String bodyTextColor = (textJson == null) ? "#000000" : textJson.optString(
                        "body_color", "#000000");
                // Without a text object the title and body are empty, their colors black and the
                // alignment "center"; a text object missing a key gets the same per-key defaults
                // through optString.
                String textAlign = (textJson == null) ? "center" : textJson.optString("align",
                        "center");
                JSONArray buttons = (contentsJSONObject == null) ? null
                        : contentsJSONObject.optJSONArray("buttons");
                // Example: a buttons array with three entries gives 3; a missing array gives 0 and
                // passes buttonArray as null.
                int numberOfButtons = buttons == null ? 0 : buttons.length();

                JSONObject defaultCloseButton = (contentsJSONObject == null) ? null
                        : contentsJSONObject.optJSONObject("default_close_button");
                // No default here: a default_close_button without color yields an empty string,
                // which the constructor keeps because only null and "null" are replaced.
                String defaultCloseButtonColor = (defaultCloseButton == null) ? null
                        : defaultCloseButton.optString("color");
                String defaultCloseButtonBgColor = (defaultCloseButton == null) ? null
                        : defaultCloseButton.optString("bg_color");

                JSONObject stickyBannerOption = (contentsJSONObject == null) ? null
                        : contentsJSONObject.optJSONObject("sticky_banner_option");
                JSONObject scrollableImageOption = (contentsJSONObject == null) ? null
                        : contentsJSONObject.optJSONObject("scrollable_image_option");

                // ext_config, not ext_attr, feeds the growth event param; it is turned back into
                // text because DfnGrowthEventParam.fromJSON takes a string.
                JSONObject extConfig = dfnInAppMessageJSON.optJSONObject("ext_config");

                JSONArray triggersJSONObject = dfnInAppMessageJSON.optJSONArray("triggers");
                ArrayList<DfnIAMTrigger> dfnIAMTriggerArrayList = new ArrayList<>();
                // The null check in the loop condition turns a missing triggers array into an
                // empty list; type and evt are read with optString and priority with optInt, so a
                // missing priority becomes 0.
                for (int j = 0; triggersJSONObject != null && j < triggersJSONObject.length(); j++) {
                    JSONObject tmpTrigger = triggersJSONObject.getJSONObject(j);
                    dfnIAMTriggerArrayList.add(new DfnIAMTrigger(
                            tmpTrigger.optString("type"),
                            tmpTrigger.optString("evt"),
                            tmpTrigger.optInt("priority")));
                }
                // Arguments follow the parsed-value constructor's order; the start and end times
                // are converted from their text form by SdkHelper before being stored.
                DfnInAppMessage dfnInAppMessage = new DfnInAppMessage(
                        dfnInAppMessageJSON.optString("campaign_id"),
                        dfnInAppMessageJSON.optString("type"),
                        dfnInAppMessageJSON.optString("layout"),
                        bgColor,
                        overlayColor,
                        titleText,
                        titleTextColor,
                        bodyText,
                        bodyTextColor,
                        textAlign,
                        defaultCloseButtonColor,
                        defaultCloseButtonBgColor,
                        stickyBannerOption,
                        scrollableImageOption,
                        numberOfButtons,
                        buttons,
                        portraitImageURL,
                        landscapeImageURL,
                        imageClickAction,
                        SdkHelper.parseStartDateTime(dfnInAppMessageJSON.optString("start_datetime")),
                        SdkHelper.parseEndDateTime(dfnInAppMessageJSON.optString("end_datetime")),
                        dfnInAppMessageJSON.optJSONObject("ext_attr"),
                        extConfig == null ? null : DfnGrowthEventParam.fromJSON(extConfig.toString()),
                        dfnIAMTriggerArrayList
                );
                dfnInAppMessages.add(dfnInAppMessage);
            }
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
        return dfnInAppMessages;
    }

    @Override
    public String toString() {
        // Prints every field, including the two color constants and the bitmaps, which appear
        // through their own toString.
        return "DfnInAppMessage{" +
                "campaignId='" + campaignId + '\'' +
                ", type='" + type + '\'' +
                ", layout='" + layout + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", overlayColor='" + overlayColor + '\'' +
                ", titleText='" + titleText + '\'' +
                ", titleTextColor='" + titleTextColor + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", bodyTextColor='" + bodyTextColor + '\'' +
                ", textAlign='" + textAlign + '\'' +
                ", defaultCloseButtonColor='" + defaultCloseButtonColor + '\'' +
                ", defaultCloseButtonBgColor='" + defaultCloseButtonBgColor + '\'' +
                ", stickyBannerClickOption=" + stickyBannerClickOption +
                ", scrollableImageOption=" + scrollableImageOption +
                ", numberOfButtons=" + numberOfButtons +
                ", buttonArray=" + buttonArray +
                ", blackColor='" + blackColor + '\'' +
                ", whiteColor='" + whiteColor + '\'' +
                ", portraitImage=" + portraitImage +
                ", portraitImageURL='" + portraitImageURL + '\'' +
                ", isPortraitImageDownloaded=" + isPortraitImageDownloaded +
                ", landscapeImage=" + landscapeImage +
                ", landscapeImageURL='" + landscapeImageURL + '\'' +
                ", isLandscapeImageDownloaded=" + isLandscapeImageDownloaded +
                ", imageClickAction=" + imageClickAction +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", extAttr=" + extAttr +
                ", growthEventParam=" + growthEventParam +
                ", triggers=" + triggers +
                '}';
    }
}
