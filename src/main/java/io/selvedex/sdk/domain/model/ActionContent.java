/*
 * Immutable holder of one notification's displayed fields that turns them into the JSON object
 * kept as an action history's contents. The constructor only copies its arguments, and getJson is
 * the single way out, renaming each field to a snake_case key.
 */
package io.selvedex.sdk.domain.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a received push showed, kept as the contents of its action history.
 */
public class ActionContent {
    public final long notificationId;
    public final String title;
    public final String subTitle;
    public final String body;
    public final String bigTextTitle;
    public final String bigTextBody;
    public final String summaryText;
    public final String largeIconUrl;
    public final String imageUrl;
    public final JSONObject deepLinkJson;
    public final String deepLinkUrl;
    public final boolean isRead;
    public final String groupCode;
    public final List<String> buttons;

    public ActionContent(long notificationId, String title, String subTitle, String body, String bigTextTitle,
                         String bigTextBody, String summaryText, String largeIconUrl, String imageUrl,
                         JSONObject deepLinkJson, String deepLinkUrl, boolean isRead, String groupCode,
                         List<String> buttons) {
        this.notificationId = notificationId;
        this.title = title;
        this.subTitle = subTitle;
        this.body = body;
        this.bigTextTitle = bigTextTitle;
        this.bigTextBody = bigTextBody;
        this.summaryText = summaryText;
        this.largeIconUrl = largeIconUrl;
        this.imageUrl = imageUrl;
        this.deepLinkJson = deepLinkJson;
        this.deepLinkUrl = deepLinkUrl;
        this.isRead = isRead;
        this.groupCode = groupCode;
        this.buttons = buttons;
    }

    /**
     * Builds the object in one chain, and several keys differ from the field names: largeIconUrl
     * goes to large_icon and imageUrl to img. org.json's put removes a key whose value is null, so
     * a null title or deepLinkJson leaves that key absent rather than null. notification_id and
     * is_read are always written, and buttons is copied into a JSONArray in list order.
     */
    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("notification_id", notificationId).put("title", title)
                .put("sub_title", subTitle).put("body", body).put("big_text_title", bigTextTitle)
                .put("big_text_body", bigTextBody).put("summary_text", summaryText)
                .put("large_icon", largeIconUrl).put("img", imageUrl).put("deep_link_json", deepLinkJson)
                .put("deep_link_url", deepLinkUrl).put("is_read", isRead).put("group_code", groupCode)
                .put("buttons", new JSONArray(buttons));
    }
}
