/*
 * Keeps in-app message campaigns in a local SQLite store and chooses which one to show when an
 * event fires. insertApiResponse turns a server response into rows in the InAppMessage, Triggers,
 * AvailableTime, CurrentFrequency and Image tables. It then queues image downloads on a single
 * background thread, and those downloads fill in placeholder Image rows through
 * getAndSaveImageInfo. getAvailableInAppMessage matches an event name against Triggers, orders the
 * candidates by priority and update time, and returns the first one whose date range, weekly
 * schedule, orientation and frequency caps allow it, recording the display in CurrentFrequency as
 * it does so. Image files live in the app's private imageDir directory under the name held in
 * ImagePathString.
 */
package io.selvedex.sdk.inappmessage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import io.selvedex.sdk.core.Maybe;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnIAMTrigger;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.functional.Mapper;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.HttpConnectionUtils;
import io.selvedex.sdk.helper.SdkHelper;
import app.handlers.JsonFieldSupplier;
import app.handlers.ResultMapper;
import app.handlers.StringTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method opens the database again from one InAppMessageDbHelper. insertImage, updateImage
 * and getAndSaveImageInfo are synchronized on this instance, so the executor thread and other
 * callers never run those Image-row reads and writes at the same time.
 */
public class InAppMessageDao {
    /**
     * Used to resolve the private imageDir directory where downloaded images are saved and read
     * back.
     */
    public Context context;
    public InAppMessageDbHelper database;
    /**
     * Receives the checksum, minutes to expiry and response time after each server response is
     * handled.
     */
    public EventDispatcher eventDispatcher;
    /**
     * A single worker thread, so queued image tasks run one at a time in the order
     * insertApiResponse submits them.
     */
    public ExecutorService executor;

    public InAppMessageDao(Context context, EventDispatcher eventDispatcher) {
        this.database = new InAppMessageDbHelper(context);
        this.eventDispatcher = eventDispatcher;
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Replaces the stored campaigns with those in the response, unless the status is "unchanged"
     * or the checksum marks no active campaign. In those two cases only the checksum, expiry
     * minutes and receive time go to the event dispatcher. Throws JSONException when the body or
     * its data object is missing, or when a required nested field such as a bg_style color is
     * absent.
     */
    public void insertApiResponse(String response) throws JSONException {
        // Collects every campaign id in the response, empty ones included, so that stored
        // campaigns missing from it can be removed after the loop.
        ArrayList<String> apiResponseList = new ArrayList<>();
        // Only the data object is read; status and checksum become empty strings, and
        // minutes_to_expiry becomes 0, when absent.
        JSONObject responseData = new JSONObject(response).getJSONObject("data");
        String status = responseData.optString("status");
        String checksum = responseData.optString("checksum");
        int minutesToExpiry = responseData.optInt("minutes_to_expiry");
        // Either marker skips all table changes and goes straight to the event-only path at the
        // end of the method.
        if (!"unchanged".equals(status) && !"__no_active_campaign__".equals(checksum)) {
            JSONArray inAppMessages = (JSONArray) Maybe.from(new JsonFieldSupplier(responseData, 0)).orElseGet(new ResultMapper(6));
            // Messages, triggers and time windows are rebuilt from scratch. CurrentFrequency and
            // Image rows are kept: the counters must survive a refresh, and the stored image URL
            // decides below whether a new download is needed.
            deleteAllInAppMessages();
            deleteAllTriggers();
            deleteAllAvailableTimes();
            // Download tasks wait here and are submitted only after every row is written, so each
            // task finds its placeholder Image row already in place.
            Queue<Runnable> runnableQueue = new ConcurrentLinkedQueue<>();
            for (int i = 0; i < inAppMessages.length(); i++) {
                JSONObject inAppMessage = inAppMessages.optJSONObject(i);
                JSONObject contents = (JSONObject) Maybe.from(new JsonFieldSupplier(inAppMessage, 3)).orElseGet(new ResultMapper(7));
                JSONObject frequencyCap = (JSONObject) Maybe.from(new JsonFieldSupplier(inAppMessage, 4)).orElseGet(new ResultMapper(8));
                JSONArray triggers = (JSONArray) Maybe.from(new JsonFieldSupplier(inAppMessage, 5)).orElseGet(new ResultMapper(9));
                JSONArray availableTimes = (JSONArray) Maybe.from(new JsonFieldSupplier(inAppMessage, 6)).orElseGet(new ResultMapper(10));
                JSONObject recommendationConfig = inAppMessage.optJSONObject("ext_config");
                // A start of 0 or an end of -1 from these calls is treated as a parse failure by
                // the check below.
                long startDateTimeLong = SdkHelper.parseStartDateTime(inAppMessage.optString("start_datetime"));
                long endDateTimeLong = SdkHelper.parseEndDateTime(inAppMessage.optString("end_datetime"));
                String lastUpdatedDateTime = inAppMessage.optString("last_updated_datetime");
                // The quoted 'Z' is matched as a literal letter, so the formatter reads the time
                // in its default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                long lastUpdatedDateTimeLong;
                try {
                    // The fraction's first three digits are the milliseconds; the rest are dropped.
                    Date dateValue = formatter.parse(lastUpdatedDateTime.replaceFirst("(\\.\\d{3})\\d+", "$1"));
                    lastUpdatedDateTimeLong = dateValue != null ? dateValue.getTime() : 0L;
                } catch (ParseException e) {
                    AbxLog.w("getLastUpdatedDateTimeLong: parse Error", true);
                    lastUpdatedDateTimeLong = 0L;
                }
                apiResponseList.add(inAppMessage.optString("campaign_id"));
                // A bad start, end or update time stops the whole method, not just this message.
                // Later messages are not stored, no checksum events are sent, stale campaigns are
                // not removed and none of the queued downloads is submitted.
                if (startDateTimeLong == 0 || endDateTimeLong == -1 || lastUpdatedDateTimeLong == 0) {
                    AbxLog.d("insertApiResponse2Table: DateTime Parse Error", true);
                    return;
                }
                String campaignId = inAppMessage.optString("campaign_id");
                // A message with an empty campaign_id is skipped, but its empty id has already
                // been added to the response list.
                if (!campaignId.equals("")) {
                    // The orientation flags default to false when the lookup chain yields nothing.
                    // A message flagged for neither orientation is still stored but never passes
                    // the orientation filter in getInAppMessage.
                    Boolean portraitAvailableBoolean = (Boolean) Maybe.from(new JsonFieldSupplier(inAppMessage, 1)).map((Mapper) new ResultMapper(2)).map((Mapper) new ResultMapper(3)).orElse(false);
                    int portraitAvailable = portraitAvailableBoolean.booleanValue() ? 1 : 0;
                    Boolean landscapeAvailableBoolean = (Boolean) Maybe.from(new JsonFieldSupplier(inAppMessage, 2)).map((Mapper) new ResultMapper(4)).map((Mapper) new ResultMapper(5)).orElse(false);
                    int landscapeAvailable = landscapeAvailableBoolean.booleanValue() ? 1 : 0;
                    // The nested objects are stored as JSON text, or null when absent.
                    String externalAttr = inAppMessage.optJSONObject("ext_attr") == null ? null : inAppMessage.getJSONObject("ext_attr").toString();
                    // optInt gives 0 when timezone_offset is missing, which a Global campaign then
                    // reads as plain UTC.
                    Integer timezoneOffset = Integer.valueOf(inAppMessage.optInt("timezone_offset"));
                    String timezoneType = inAppMessage.optString("timezone_type");
                    String type = inAppMessage.optString("type");
                    String layout = inAppMessage.optString("layout");
                    // getString throws JSONException if bg_style exists without bg_color or
                    // overlay_color. That ends the refresh after the table deletes above have
                    // already run.
                    String bgStyleBgColor = contents.optJSONObject("bg_style") == null ? null : contents.getJSONObject("bg_style").getString("bg_color");
                    String bgStyleOverlayColor = contents.optJSONObject("bg_style") == null ? null : contents.getJSONObject("bg_style").getString("overlay_color");
                    String contentsText = contents.optJSONObject("text") == null ? null : contents.getJSONObject("text").toString();
                    String contentsButtons = contents.optJSONArray("buttons") == null ? null : contents.getJSONArray("buttons").toString();
                    String defaultCloseButtonColor = contents.optJSONObject("default_close_button") == null ? null : contents.getJSONObject("default_close_button").optString("color");
                    String defaultCloseButtonBgColor = contents.optJSONObject("default_close_button") == null ? null : contents.getJSONObject("default_close_button").optString("bg_color");
                    String stickyBannerOption = contents.optJSONObject("sticky_banner_option") == null ? null : contents.getJSONObject("sticky_banner_option").toString();
                    String scrollableImageOption = contents.optJSONObject("scrollable_image_option") == null ? null : contents.getJSONObject("scrollable_image_option").toString();
                    int frequencyCapPerSession = frequencyCap.optInt("per_session");
                    int frequencyCapPerUser = frequencyCap.optInt("per_user");
                    // Without a per_period object both period values are 0, which
                    // getAvailableInAppMessage treats as no period cap.
                    int frequencyCapForPeriodInMinutes = frequencyCap.optJSONObject("per_period") == null ? 0 : frequencyCap.getJSONObject("per_period").getInt("period_in_minutes");
                    int frequencyCapForPeriodPerPeriod = frequencyCap.optJSONObject("per_period") == null ? 0 : frequencyCap.getJSONObject("per_period").getInt("per_period");
                    String recommendationConfigString = recommendationConfig == null ? null : recommendationConfig.toString();
                    // The inserts below are not wrapped in a transaction, so an exception partway
                    // through leaves the rows written so far.
                    SQLiteDatabase db = this.database.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("CampaignId", campaignId);
                    values.put("PortraitAvailable", Integer.valueOf(portraitAvailable));
                    values.put("LandscapeAvailable", Integer.valueOf(landscapeAvailable));
                    values.put("ExternalAttr", externalAttr);
                    values.put("TimezoneOffset", timezoneOffset);
                    values.put("TimezoneType", timezoneType);
                    values.put("Type", type);
                    values.put("Layout", layout);
                    values.put("BgStyleBgColor", bgStyleBgColor);
                    values.put("BgStyleOverlayColor", bgStyleOverlayColor);
                    values.put("ContentsText", contentsText);
                    values.put("ContentsButtons", contentsButtons);
                    values.put("DefaultCloseButtonColor", defaultCloseButtonColor);
                    values.put("DefaultCloseButtonBgColor", defaultCloseButtonBgColor);
                    values.put("StickyBannerOption", stickyBannerOption);
                    values.put("ScrollableImageOption", scrollableImageOption);
                    values.put("FrequencyCapPerSession", Integer.valueOf(frequencyCapPerSession));
                    values.put("FrequencyCapPerUser", Integer.valueOf(frequencyCapPerUser));
                    values.put("FrequencyCapForPeriodInMinutes", Integer.valueOf(frequencyCapForPeriodInMinutes));
                    values.put("FrequencyCapForPeriodPerPeriod", Integer.valueOf(frequencyCapForPeriodPerPeriod));
                    values.put("StartDateTime", Long.valueOf(startDateTimeLong));
                    values.put("EndDateTime", Long.valueOf(endDateTimeLong));
                    values.put("LastUpdatedTime", Long.valueOf(lastUpdatedDateTimeLong));
                    // A newly stored message starts with no one-day close: an empty day and a time
                    // of 0.
                    values.put("UnavailableDay", "");
                    values.put("UnavailableTime", (Integer) 0);
                    values.put("ExtConfig", recommendationConfigString);
                    // With CONFLICT_REPLACE, a row that clashes on a unique column replaces the
                    // earlier row instead of failing. A failed insert returns -1 and is only
                    // logged.
                    long newRowId = db.insertWithOnConflict("InAppMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    AbxLog.d(newRowId == -1 ? "Insert to InAppMessageTable fail" : "Insert Success, newRowId in InAppMessageTable : " + newRowId, true);
                    // Each trigger becomes one row. Only rows of type inappevent are matched by
                    // getAvailableInAppMessage.
                    for (int j = 0; j < triggers.length(); j++) {
                        JSONObject trigger = triggers.getJSONObject(j);
                        String evt = trigger.optString("evt");
                        String triggerType = trigger.optString("type");
                        int priority = trigger.optInt("priority");
                        db = this.database.getWritableDatabase();
                        ContentValues triggerValues = new ContentValues();
                        triggerValues.put("CampaignId", campaignId);
                        triggerValues.put("Type", triggerType);
                        triggerValues.put("EventName", evt);
                        triggerValues.put("Priority", Integer.valueOf(priority));
                        long triggerRowId = db.insertWithOnConflict("Triggers", null, triggerValues, SQLiteDatabase.CONFLICT_REPLACE);
                        AbxLog.d(triggerRowId == -1 ? "Insert to TriggersTable fail" : "Insert Success, newRowId in TriggersTable : " + triggerRowId, true);
                    }
                    // An empty schedule stores one "all" row with minutes 0 to 0. The availability
                    // query accepts an "all" row at any minute, so the campaign is open all day.
                    if (availableTimes.length() == 0) {
                        insertAvailableTime(campaignId, "all", 0, 0);
                    } else {
                        for (int j = 0; j < availableTimes.length(); j++) {
                            JSONObject availableTime = availableTimes.getJSONObject(j);
                            JSONArray days = availableTime.getJSONArray("days");
                            // One row per listed day, each with the same start_min and end_min.
                            // Example: days Mon and Tue with 480 and 600 give two rows, each open
                            // from 08:00 to 10:00.
                            for (int m = 0; m < days.length(); m++) {
                                insertAvailableTime(campaignId, days.getString(m), availableTime.getInt("start_min"), availableTime.getInt("end_min"));
                            }
                        }
                    }
                    // Same value as campaignId, read with getString.
                    String campaignId2 = inAppMessage.getString("campaign_id");
                    SQLiteDatabase db2 = this.database.getReadableDatabase();
                    String isCurrentFrequencyExistQuery = "SELECT * FROM CurrentFrequency WHERE CampaignId = ?";
                    AbxLog.d("isCurrentFrequencyExistQuery: " + isCurrentFrequencyExistQuery, true);
                    Cursor isCurrentFrequencyExistCursor = db2.rawQuery(isCurrentFrequencyExistQuery, new String[]{campaignId2});
                    // Only whether a counter row exists matters here.
                    boolean isCurrentFrequencyExist = isCurrentFrequencyExistCursor.moveToNext();
                    isCurrentFrequencyExistCursor.close();
                    // Counters are created at zero only for a campaign that has none, so display
                    // counts carry over when the same campaign arrives again.
                    if (!isCurrentFrequencyExist) {
                        insertCurrentFrequency(campaignId, 0, 0, 0L, 0);
                    }
                    // The image is handled only when the orientation is flagged and contents holds
                    // an image object. Its url object must then hold a portrait string, or
                    // getString throws.
                    if (portraitAvailable != 0 && contents.optJSONObject("image") != null) {
                        JSONObject jSONObjectPortraitImage = contents.getJSONObject("image");
                        String portraitImageUrl = jSONObjectPortraitImage.getJSONObject("url").getString("portrait");
                        String portraitClickAction = jSONObjectPortraitImage.optJSONObject("click_action") == null ? null : jSONObjectPortraitImage.getJSONObject("click_action").toString();
                        // getImageUrl returns an empty string when no row exists, so any non-empty
                        // URL counts as changed for a campaign without an image row. An unchanged
                        // URL keeps the saved file and row as they are.
                        if (!getImageUrl(inAppMessage.getString("campaign_id"), "portrait").equals(portraitImageUrl)) {
                            // The old file and its row are removed before the placeholder row is
                            // written.
                            deleteImageByOrientation(inAppMessage.getString("campaign_id"), "portrait");
                            // The "no_image" path marks the row as not yet downloaded;
                            // getAndSaveImageInfo tests for exactly this value.
                            String portraitImagePathString = "no_image";
                            insertImage(campaignId, "portrait", portraitImageUrl, portraitImagePathString, portraitClickAction, false);
                            // The task is only queued here; it is submitted after the loop ends.
                            runnableQueue.add(new StringTask(this, campaignId, 0));
                        }
                    }
                    if (landscapeAvailable != 0 && contents.optJSONObject("image") != null) {
                        JSONObject jSONObjectLandscapeImage = contents.getJSONObject("image");
                        String landscapeImageUrl = jSONObjectLandscapeImage.getJSONObject("url").getString("landscape");
                        String landscapeClickAction = jSONObjectLandscapeImage.optJSONObject("click_action") == null ? null : jSONObjectLandscapeImage.getJSONObject("click_action").toString();
                        if (!getImageUrl(inAppMessage.getString("campaign_id"), "landscape").equals(landscapeImageUrl)) {
                            deleteImageByOrientation(inAppMessage.getString("campaign_id"), "landscape");
                            // Queued before its row is inserted, unlike the portrait branch. This
                            // makes no difference, because no task is submitted until every row is
                            // written.
                            runnableQueue.add(new StringTask(this, campaignId, 1));
                            String landscapeImagePathString = "no_image";
                            insertImage(campaignId, "landscape", landscapeImageUrl, landscapeImagePathString, landscapeClickAction, false);
                        }
                    }
                }
            }
            // Sent only after every campaign in the response was stored.
            this.eventDispatcher.put(new EventLog(EventType.STRING_IN_APP_MESSAGE_CHECKSUM, checksum, 5, InAppMessageDao.class.getName(), true));
            this.eventDispatcher.put(new EventLog(EventType.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, Integer.valueOf(minutesToExpiry), 5, InAppMessageDao.class.getName(), true));
            this.eventDispatcher.put(new EventLog(EventType.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, Long.valueOf(System.currentTimeMillis()), 5, InAppMessageDao.class.getName(), true));
            // Any campaign that still has a counter row but was absent from this response is
            // removed from every table, together with its image files.
            SQLiteDatabase db3 = this.database.getReadableDatabase();
            String getFromCurrentFrequencyQuery = "SELECT CampaignId FROM CurrentFrequency";
            Cursor getFromCurrentFrequencyCursor = db3.rawQuery(getFromCurrentFrequencyQuery, null);
            while (getFromCurrentFrequencyCursor.moveToNext()) {
                String storedCampaignId = getFromCurrentFrequencyCursor.getString(getFromCurrentFrequencyCursor.getColumnIndex("CampaignId"));
                if (!apiResponseList.contains(storedCampaignId)) {
                    deleteCampaignData(storedCampaignId);
                }
            }
            getFromCurrentFrequencyCursor.close();
            // Each download goes to the single-thread executor and runs in the background, one at
            // a time, in queue order.
            while (!runnableQueue.isEmpty()) {
                Runnable runnable = runnableQueue.poll();
                if (runnable != null) {
                    this.executor.submit(runnable);
                }
            }
            return;
        }
        // Nothing is stored or deleted on this path, so the campaigns already stored stay as they
        // are.
        AbxLog.d("unchanged".equals(status) ? "insertApiResponse2Table: inAppMessage Campaign unchanged" : "insertApiResponse2Table: No Active Campaign", true);
        this.eventDispatcher.put(new EventLog(EventType.STRING_IN_APP_MESSAGE_CHECKSUM, checksum, 5, InAppMessageDao.class.getName(), true));
        this.eventDispatcher.put(new EventLog(EventType.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, Integer.valueOf(minutesToExpiry), 5, InAppMessageDao.class.getName(), true));
        this.eventDispatcher.put(new EventLog(EventType.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, Long.valueOf(System.currentTimeMillis()), 5, InAppMessageDao.class.getName(), true));
    }

    /**
     * A missing key throws the original JSONException unchecked through rethrow, so callers need
     * no throws clause.
     */
    public static JSONArray getInAppMessagesArray(JSONObject data) {
        try {
            return data.getJSONArray("in_app_messages");
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Same pattern as getInAppMessagesArray, for the triggers key.
     */
    public static JSONArray getTriggersArray(JSONObject inAppMessage) {
        try {
            return inAppMessage.getJSONArray("triggers");
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public static JSONArray getPageOrientationArray(JSONObject inAppMessage) {
        try {
            return inAppMessage.getJSONArray("page_orientation");
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public static JSONObject getContentsObject(JSONObject inAppMessage) {
        try {
            return inAppMessage.getJSONObject("contents");
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public static JSONObject getFrequencyCapObject(JSONObject inAppMessage) {
        try {
            return inAppMessage.getJSONObject("frequency_cap");
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    public static JSONArray getAvailableTimeArray(JSONObject inAppMessage) {
        try {
            return inAppMessage.getJSONArray("available_time");
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns the campaign's stored triggers as type, event name and priority, with
     * CommonUtils.convertNullStringToNull applied to the event name. An unknown campaign gives an
     * empty list.
     */
    public List<DfnIAMTrigger> getTriggers(String campaignId) {
        List<DfnIAMTrigger> triggerEventNameList = new ArrayList<>();
        SQLiteDatabase db = this.database.getReadableDatabase();
        String getTriggersQuery = "SELECT Triggers.Type, Triggers.EventName, Triggers.Priority FROM Triggers WHERE Triggers.CampaignId = ?";
        AbxLog.d("getTriggersQuery query:" + getTriggersQuery, true);
        try (Cursor getTriggerCursor = db.rawQuery(getTriggersQuery, new String[]{String.valueOf(campaignId)})) {
            while (getTriggerCursor.moveToNext()) {
                triggerEventNameList.add(new DfnIAMTrigger(getTriggerCursor.getString(getTriggerCursor.getColumnIndex("Type")), CommonUtils.convertNullStringToNull(getTriggerCursor.getString(getTriggerCursor.getColumnIndex("EventName"))), getTriggerCursor.getInt(getTriggerCursor.getColumnIndex("Priority"))));
            }
        } catch (Exception e) {
            // a failed query returns the triggers read so far
        }
        return triggerEventNameList;
    }

    /**
     * Returns the first campaign triggered by eventName that passes the day-close, date range,
     * weekly schedule, orientation and frequency checks, or null if none does. Choosing a campaign
     * also counts it as shown: its CurrentFrequency row is rewritten before it is returned, so
     * each call that returns a message uses up one display.
     */
    public DfnInAppMessage getAvailableInAppMessage(String eventName, boolean isPortrait) {
        HashMap<String, Pair<Long, Long>> triggerEventNameMap = new HashMap<>();
        SQLiteDatabase db = this.database.getReadableDatabase();
        // Only inappevent triggers that join to a stored message are considered. A campaign with
        // several matching triggers keeps the values of the last row read, since the map holds one
        // entry per campaign.
        String getCampaignIdHashMapFromTriggerEventQuery = "SELECT Triggers.CampaignId, Triggers.Priority, InAppMessage.LastUpdatedTime FROM Triggers JOIN InAppMessage ON Triggers.CampaignId = InAppMessage.CampaignId WHERE Triggers.EventName = ? AND Triggers.Type = 'inappevent'";
        AbxLog.d("getCampaignIdHashMapFromTriggerEvent query:" + getCampaignIdHashMapFromTriggerEventQuery, true);
        Cursor getTriggerCursor = db.rawQuery(getCampaignIdHashMapFromTriggerEventQuery, new String[]{String.valueOf(eventName)});
        while (getTriggerCursor.moveToNext()) {
            // Priority and LastUpdatedTime are read as longs to form the sort key.
            triggerEventNameMap.put(getTriggerCursor.getString(getTriggerCursor.getColumnIndex("CampaignId")), new Pair<>(Long.valueOf(getTriggerCursor.getLong(getTriggerCursor.getColumnIndex("Priority"))), Long.valueOf(getTriggerCursor.getLong(getTriggerCursor.getColumnIndex("LastUpdatedTime")))));
        }
        getTriggerCursor.close();
        // Candidates are tried from the highest priority down, and ties go to the most recently
        // updated campaign.
        ArrayList<String> sortedByValueKeyList = sortCampaignIdsByValue(triggerEventNameMap);
        Iterator<String> it = sortedByValueKeyList.iterator();
        while (it.hasNext()) {
            String campaignId = it.next();
            SQLiteDatabase db2 = this.database.getReadableDatabase();
            String isCampaignIdTimeAvailableQuery = "SELECT TimezoneOffset, TimezoneType, StartDateTime, EndDateTime, UnavailableDay, UnavailableTime FROM InAppMessage WHERE CampaignId = ?";
            Cursor isCampaignIdTimeAvailableCursor = db2.rawQuery(isCampaignIdTimeAvailableQuery, new String[]{String.valueOf(campaignId)});
            boolean isCampaignIdTimeAvailable = false;
            if (isCampaignIdTimeAvailableCursor.moveToNext()) {
                long startDateTime = isCampaignIdTimeAvailableCursor.getLong(isCampaignIdTimeAvailableCursor.getColumnIndex("StartDateTime"));
                long endDateTime = isCampaignIdTimeAvailableCursor.getLong(isCampaignIdTimeAvailableCursor.getColumnIndex("EndDateTime"));
                String timezoneType = isCampaignIdTimeAvailableCursor.getString(isCampaignIdTimeAvailableCursor.getColumnIndex("TimezoneType"));
                int timezoneOffset = isCampaignIdTimeAvailableCursor.getInt(isCampaignIdTimeAvailableCursor.getColumnIndex("TimezoneOffset"));
                String unavailableDay = isCampaignIdTimeAvailableCursor.getString(isCampaignIdTimeAvailableCursor.getColumnIndex("UnavailableDay"));
                long unavailableTime = isCampaignIdTimeAvailableCursor.getLong(isCampaignIdTimeAvailableCursor.getColumnIndex("UnavailableTime"));
                // Replaced inside the Global and Local branches; the value read there is the one
                // used for the close and date checks.
                long currentTimeMillis = System.currentTimeMillis();
                String currentDay = "";
                String currentMin = "";
                boolean isTimezoneTypeValid = true;
                // Global campaigns use UTC shifted by the stored whole-hour offset, and Local
                // campaigns use the device's time zone. Any other type rejects the campaign.
                if (timezoneType.equals("Global")) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    currentTimeMillis = System.currentTimeMillis();
                    // The day name comes from the shifted instant. Example: Sunday 23:30 UTC with
                    // offset +9 is 08:30 on the next day, so it formats as Mon.
                    currentDay = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis() + (3600 * timezoneOffset * 1000)));
                    // The MINUTE and HOUR_OF_DAY fields are read in UTC. Example:
                    // 23:30 UTC with offset +9 gives 32*60 + 30 = 1950, and 1950 % 1440 = 510,
                    // which is 08:30. 02:10 UTC with offset -5 gives -180 + 10 + 1440 = 1270,
                    // which is 21:10.
                    int minute = calendar.get(Calendar.MINUTE);
                    int hour = (calendar.get(Calendar.HOUR_OF_DAY) + timezoneOffset) * 60;
                    // keep the minute of the day non-negative for negative offsets
                    currentMin = Integer.toString(((hour + minute) + 1440) % 1440);
                } else if (timezoneType.equals("Local")) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
                    currentTimeMillis = System.currentTimeMillis();
                    currentDay = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
                    int minute = calendar.get(Calendar.MINUTE);
                    // Minute of the day, from 0 to 1439, taken from the device clock.
                    currentMin = Integer.toString((calendar.get(Calendar.HOUR_OF_DAY) * 60) + minute);
                } else {
                    AbxLog.d("isCampaignIdTimeAvailable: invalid timezoneOffset: " + timezoneOffset, true);
                    isTimezoneTypeValid = false;
                }
                if (isTimezoneTypeValid) {
                    // a campaign closed for the day stays hidden while the close is under 48 hours old
                    if (currentDay.equals(unavailableDay) && unavailableTime + 172800000 > currentTimeMillis) {
                        AbxLog.d("isCampaignIdTimeAvailable: one day close ", true);
                    } else {
                        // Any close that does not block is cleared here, and this write runs on
                        // every evaluation that reaches this branch.
                        updateUnavailableDay(campaignId, "", 0L);
                        // A campaign that has not started yet is skipped but kept.
                        if (currentTimeMillis < startDateTime) {
                            AbxLog.d("isCampaignIdTimeAvailable: currentTimeMillis is earlier than startDateTime", true);
                        } else if (endDateTime >= currentTimeMillis || endDateTime == 0) {
                            // AvailableTime stores Thursday as "Thur"
                            String availableTimeDay = currentDay.equals("Thu") ? "Thur" : currentDay;
                            AbxLog.d("currentDay: " + availableTimeDay + ", currentMin: " + currentMin, true);
                            // AND binds tighter than OR inside the parentheses. A row matches when
                            // it is for today and its StartMin to EndMin range includes the
                            // current minute, both ends inclusive, or when its day is "all".
                            // Example: at Mon with minute 510, a Mon row from 480 to 600 matches.
                            String availableTimeQuery = "SELECT * FROM AvailableTime WHERE AvailableTime.CampaignId = ?  AND (AvailableTime.Day = '" + availableTimeDay + "' AND AvailableTime.StartMin <= " + currentMin + " AND AvailableTime.EndMin >= " + currentMin + " OR AvailableTime.Day = 'all')";
                            Cursor availableTimeCursor = db2.rawQuery(availableTimeQuery, new String[]{String.valueOf(campaignId)});
                            // Any one matching row is enough.
                            boolean isAvailableTime = availableTimeCursor.moveToNext();
                            availableTimeCursor.close();
                            isCampaignIdTimeAvailable = isAvailableTime;
                        } else {
                            AbxLog.d("isCampaignIdTimeAvailable: currentTimeMillis over endDateTime", true);
                            // An ended campaign is removed from every table, counters included, so
                            // a later refresh that still lists it starts its counts from zero.
                            deleteCampaignData(campaignId);
                        }
                    }
                }
            } else {
                String isCampaignIdAvailableQueryCurrentTime = "isCampaignIdTimeAvailable: campaignId dateTime inAvailable";
                AbxLog.d(isCampaignIdAvailableQueryCurrentTime, true);
            }
            isCampaignIdTimeAvailableCursor.close();
            if (isCampaignIdTimeAvailable) {
                // Returns null when the campaign is not flagged for the requested orientation, and
                // the loop then tries the next candidate.
                DfnInAppMessage inAppMessage = getInAppMessage(campaignId, isPortrait);
                if (inAppMessage == null) {
                    AbxLog.d("getInAppMessageByCampaignId Fail, campaignId = " + campaignId, true);
                } else {
                    SQLiteDatabase db3 = this.database.getReadableDatabase();
                    // The query returns a row only while the session count is below
                    // FrequencyCapPerSession or that cap is 0, so a spent session cap shows up as
                    // no row.
                    String isCampaignIdFrequencyAvailableQuery = "SELECT FrequencyLastGroupCount, FrequencyLastGroupStartTime, CurrentFrequencyCapPerSession, CurrentFrequencyCapPerUser, FrequencyCapForPeriodInMinutes, FrequencyCapForPeriodPerPeriod, FrequencyCapPerUser, CurrentFrequencyCapPerUser FROM CurrentFrequency JOIN InAppMessage ON CurrentFrequency.CampaignId = InAppMessage.CampaignId WHERE CurrentFrequency.CampaignId = ?  AND (CurrentFrequency.CurrentFrequencyCapPerSession  < InAppMessage.FrequencyCapPerSession OR InAppMessage.FrequencyCapPerSession = 0 )";
                    AbxLog.d("isCampaignIdFrequencyAvailableQuery: " + isCampaignIdFrequencyAvailableQuery, true);
                    Cursor isCampaignIdFrequencyAvailableCursor = db3.rawQuery(isCampaignIdFrequencyAvailableQuery, new String[]{String.valueOf(campaignId)});
                    boolean isCampaignIdAvailableQueryFrequencyAvailable = false;
                    // No row here means the session cap is spent or the campaign has no
                    // CurrentFrequency row.
                    if (!isCampaignIdFrequencyAvailableCursor.moveToNext()) {
                        isCampaignIdFrequencyAvailableCursor.close();
                        AbxLog.d("isCampaignIdFrequencyAvailable: frequency perSession is invalid", true);
                    } else {
                        long frequencyLastGroupStartTime = isCampaignIdFrequencyAvailableCursor.getLong(isCampaignIdFrequencyAvailableCursor.getColumnIndex("FrequencyLastGroupStartTime"));
                        int frequencyLastGroupCount = isCampaignIdFrequencyAvailableCursor.getInt(isCampaignIdFrequencyAvailableCursor.getColumnIndex("FrequencyLastGroupCount"));
                        int currentFrequencyCapPerSession = isCampaignIdFrequencyAvailableCursor.getInt(isCampaignIdFrequencyAvailableCursor.getColumnIndex("CurrentFrequencyCapPerSession"));
                        int currentFrequencyCapPerUser = isCampaignIdFrequencyAvailableCursor.getInt(isCampaignIdFrequencyAvailableCursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                        // Reads the same column as currentFrequencyCapPerUser.
                        int userDisplayCount = isCampaignIdFrequencyAvailableCursor.getInt(isCampaignIdFrequencyAvailableCursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                        int frequencyCapForPeriodInMinutes = isCampaignIdFrequencyAvailableCursor.getInt(isCampaignIdFrequencyAvailableCursor.getColumnIndex("FrequencyCapForPeriodInMinutes"));
                        int frequencyCapForPeriodPerPeriod = isCampaignIdFrequencyAvailableCursor.getInt(isCampaignIdFrequencyAvailableCursor.getColumnIndex("FrequencyCapForPeriodPerPeriod"));
                        int frequencyCapPerUser = isCampaignIdFrequencyAvailableCursor.getInt(isCampaignIdFrequencyAvailableCursor.getColumnIndex("FrequencyCapPerUser"));
                        // One timestamp serves both the window check and any new group start.
                        long timestamp = System.currentTimeMillis();
                        isCampaignIdFrequencyAvailableCursor.close();
                        // A per-user cap of 0 means no limit.
                        if (frequencyCapPerUser == 0 || userDisplayCount < frequencyCapPerUser) {
                            // Without a period cap, the group start is set to now and the group
                            // count still advances.
                            if (frequencyCapForPeriodPerPeriod == 0) {
                                insertCurrentFrequency(campaignId, currentFrequencyCapPerSession + 1, currentFrequencyCapPerUser + 1, timestamp, frequencyLastGroupCount + 1);
                                AbxLog.d("isCampaignIdFrequencyAvailable: frequency is valid", true);
                                isCampaignIdAvailableQueryFrequencyAvailable = true;
                            } else if (frequencyLastGroupStartTime + (frequencyCapForPeriodInMinutes * 60 * 1000L) >= timestamp) {
                                if (frequencyLastGroupCount < frequencyCapForPeriodPerPeriod) {
                                    // The group start stays the same, so the window does not slide
                                    // forward with each display.
                                    insertCurrentFrequency(campaignId, currentFrequencyCapPerSession + 1, currentFrequencyCapPerUser + 1, frequencyLastGroupStartTime, frequencyLastGroupCount + 1);
                                    AbxLog.d("isCampaignIdFrequencyAvailable: frequency is valid", true);
                                    isCampaignIdAvailableQueryFrequencyAvailable = true;
                                } else {
                                    AbxLog.d("isCampaignIdFrequencyAvailable: frequency period is invalid", true);
                                }
                            } else {
                                // The window has expired. A fresh counter row has a start of 0, so
                                // the first display of a period-capped campaign always lands here.
                                insertCurrentFrequency(campaignId, currentFrequencyCapPerSession + 1, currentFrequencyCapPerUser + 1, timestamp, 1);
                                AbxLog.d("isCampaignIdFrequencyAvailable: frequency is valid", true);
                                isCampaignIdAvailableQueryFrequencyAvailable = true;
                            }
                        } else {
                            AbxLog.d("isCampaignIdFrequencyAvailable: frequency perUser is invalid", true);
                            // The per-user cap is spent, so the message, schedule, triggers and
                            // images are removed. The CurrentFrequency row stays, so if a refresh
                            // stores the campaign again, the kept count still blocks it.
                            deleteInAppMessage(campaignId);
                            deleteAvailableTimes(campaignId);
                            deleteTriggers(campaignId);
                            deleteImagesByCampaign(campaignId);
                        }
                    }
                    // Only a campaign that passed the frequency check is returned; otherwise the
                    // loop moves on to the next candidate.
                    if (isCampaignIdAvailableQueryFrequencyAvailable) {
                        AbxLog.d("getInAppMessageByCampaignId Success, campaignId = " + campaignId, true);
                        return inAppMessage;
                    }
                }
            }
        }
        AbxLog.d("getInAppMessageByCampaignId Fail, No Valid InAppMessage", true);
        return null;
    }

    /**
     * A case-sensitive substring test, so any value containing portrait matches.
     */
    public static Boolean isPortraitOrientation(String string) {
        return Boolean.valueOf(string.contains("portrait"));
    }

    /**
     * A case-sensitive substring test, so any value containing landscape matches.
     */
    public static Boolean isLandscapeOrientation(String string) {
        return Boolean.valueOf(string.contains("landscape"));
    }

    /**
     * Reads the same page_orientation key as getPageOrientationArray.
     */
    public static JSONArray getPageOrientationArrayCopy(JSONObject inAppMessage) {
        try {
            return inAppMessage.getJSONArray("page_orientation");
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds a message only when the campaign is flagged for the requested orientation. Image
     * fields are filled for that orientation only, and the other orientation's bitmap, URL and
     * download flag stay null. Passing true to getImageInfo clears a stored first-show flag.
     */
    public DfnInAppMessage getInAppMessage(String campaignId, boolean isPortrait) {
        SQLiteDatabase db = this.database.getReadableDatabase();
        String columns[] = {"Type", "Layout", "BgStyleBgColor", "BgStyleOverlayColor", "ContentsText", "ContentsButtons", "DefaultCloseButtonColor", "DefaultCloseButtonBgColor", "StickyBannerOption", "ScrollableImageOption", "StartDateTime", "EndDateTime", "ExternalAttr", "ExtConfig"};
        // The flag columns hold 1 for available, which matches the bound value "1".
        String selections = isPortrait ? "CampaignId = ? AND PortraitAvailable = ? " : "CampaignId = ? AND LandscapeAvailable = ? ";
        String selectionArgs[] = {campaignId, Integer.toString(1)};
        Cursor cursor = db.query("InAppMessage", columns, selections, selectionArgs, null, null, null);
        DfnInAppMessage inAppMessage = null;
        if (cursor.moveToNext()) {
            HashMap<String, Object>  portraitImageInfo = null;
            HashMap<String, Object>  landscapeImageInfo = null;
            String clickAction = null;
            if (isPortrait) {
                portraitImageInfo = getImageInfo(campaignId, "portrait", true);
                if (portraitImageInfo != null) {
                    clickAction = (String) portraitImageInfo.get("clickAction");
                }
            } else {
                landscapeImageInfo = getImageInfo(campaignId, "landscape", true);
                if (landscapeImageInfo != null) {
                    clickAction = (String) landscapeImageInfo.get("clickAction");
                }
            }
            // clickAction comes from the requested orientation's image row, or is null when that
            // row is missing.
            inAppMessage = new DfnInAppMessage(campaignId, cursor.getString(cursor.getColumnIndex("Type")), cursor.getString(cursor.getColumnIndex("Layout")), portraitImageInfo == null ?  null : (Bitmap) portraitImageInfo.get("imageBitmap"), portraitImageInfo == null ? null : (String) portraitImageInfo.get("imageURL"), portraitImageInfo == null ? null : (Boolean) portraitImageInfo.get("isDownLoaded"), landscapeImageInfo == null ? null : (Bitmap) landscapeImageInfo.get("imageBitmap"), landscapeImageInfo == null ? null : (String) landscapeImageInfo.get("imageURL"), landscapeImageInfo == null ? null : (Boolean) landscapeImageInfo.get("isDownLoaded"), clickAction, cursor.getString(cursor.getColumnIndex("BgStyleBgColor")), cursor.getString(cursor.getColumnIndex("BgStyleOverlayColor")), cursor.getString(cursor.getColumnIndex("ContentsText")), cursor.getString(cursor.getColumnIndex("ContentsButtons")), cursor.getString(cursor.getColumnIndex("DefaultCloseButtonColor")), cursor.getString(cursor.getColumnIndex("DefaultCloseButtonBgColor")), cursor.getString(cursor.getColumnIndex("StickyBannerOption")), cursor.getString(cursor.getColumnIndex("ScrollableImageOption")), cursor.getLong(cursor.getColumnIndex("StartDateTime")), cursor.getLong(cursor.getColumnIndex("EndDateTime")), cursor.getString(cursor.getColumnIndex("ExternalAttr")), cursor.getString(cursor.getColumnIndex("ExtConfig")), new ArrayList());
        }
        cursor.close();
        return inAppMessage;
    }

    /**
     * insertApiResponse also calls this with day "all" and minutes 0 and 0 when a message has no
     * schedule.
     */
    public void insertAvailableTime(String campaignId, String day, int startMin, int endMin) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("Day", day);
        values.put("StartMin", Integer.valueOf(startMin));
        values.put("EndMin", Integer.valueOf(endMin));
        long newRowId = db.insertWithOnConflict("AvailableTime", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AbxLog.d(newRowId == -1 ? "insert to AvailableTimeTable fail" : "Insert Success, newRowId in AvailableTimeTable : " + newRowId, true);
    }

    /**
     * Callers use this both to create a zeroed row and to store updated counts. With
     * CONFLICT_REPLACE, a row that breaks a uniqueness constraint replaces the old row instead of
     * failing.
     */
    public void insertCurrentFrequency(String campaignId, int currentFrequencyCapPerSession, int currentFrequencyCapPerUser, long frequencyLastGroupStartTime, int frequencyLastGroupCount) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("CurrentFrequencyCapPerSession", Integer.valueOf(currentFrequencyCapPerSession));
        values.put("CurrentFrequencyCapPerUser", Integer.valueOf(currentFrequencyCapPerUser));
        values.put("FrequencyLastGroupStartTime", Long.valueOf(frequencyLastGroupStartTime));
        values.put("FrequencyLastGroupCount", Integer.valueOf(frequencyLastGroupCount));
        long newRowId = db.insertWithOnConflict("CurrentFrequency", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AbxLog.d(newRowId == -1 ? "insert to CurrentFrequencyCapTable fail" : "Insert Success, newRowId in CurrentFrequencyCapTable : " + newRowId, true);
    }

    /**
     * insertApiResponse uses this for placeholder rows with the path "no_image" and IsFirstShow
     * set to 0.
     */
    public synchronized void insertImage(String campaignId, String orientation, String imageUrl, String imagePathString, String clickAction, boolean isFirstShow) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("Orientation", orientation);
        values.put("Url", imageUrl);
        values.put("ImagePathString", imagePathString);
        values.put("ClickAction", clickAction);
        values.put("IsFirstShow", Integer.valueOf(isFirstShow ? 1 : 0));
        long newRowId = db.insertWithOnConflict("Image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AbxLog.d(newRowId == -1 ? "insert to ImageTable fail" : "Insert Success, newRowId in ImageTable : " + newRowId, true);
    }

    /**
     * Rewrites the campaign's row for one orientation. When no row matches, nothing is inserted
     * and only a log line is written.
     */
    public synchronized void updateImage(String campaignId, String orientation, String imageUrl, String imagePathString, String clickAction, boolean isFirstShow) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("Orientation", orientation);
        values.put("Url", imageUrl);
        values.put("ImagePathString", imagePathString);
        values.put("ClickAction", clickAction);
        values.put("IsFirstShow", Integer.valueOf(isFirstShow ? 1 : 0));
        if (((long) db.update("Image", values, "CampaignId = ? AND Orientation = ?", new String[]{campaignId, orientation})) == 0) {
            AbxLog.d("updateImageTable Fail", true);
        }
    }

    /**
     * Downloads and saves the image when the row still holds "no_image"; otherwise it loads the
     * saved file. Returns null when there is no row, the download fails, the file cannot be
     * written or the saved file cannot be decoded.
     */
    public synchronized HashMap<String, Object> getAndSaveImageInfo(String campaignId, String orientation, boolean isFirstShow) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        HashMap<String, Object> imageInfo = new HashMap<>();
        String getImageInfoQuery = "SELECT ImagePathString, ClickAction, Url, IsFirstShow FROM Image WHERE CampaignId = ? AND Orientation = ?";
        Cursor getImageInfoCursor = db.rawQuery(getImageInfoQuery, new String[]{String.valueOf(campaignId), String.valueOf(orientation)});
        if (getImageInfoCursor.moveToNext()) {
            String originInternalStoragePathString = getImageInfoCursor.getString(getImageInfoCursor.getColumnIndex("ImagePathString"));
            String clickAction = getImageInfoCursor.getString(getImageInfoCursor.getColumnIndex("ClickAction"));
            String imageUrl = getImageInfoCursor.getString(getImageInfoCursor.getColumnIndex("Url"));
            boolean isFirstShowFromImageTable = getImageInfoCursor.getInt(getImageInfoCursor.getColumnIndex("IsFirstShow")) == 1;
            // The cursor is closed before the download and any update, so it is not held during
            // network or file work.
            getImageInfoCursor.close();
            boolean isDownLoaded = true;
            Bitmap bitmapImage;
            if (originInternalStoragePathString.equals("no_image")) {
                bitmapImage = HttpConnectionUtils.getBitmapFromURL(imageUrl, 0);
                String newInternalStoragePathString = null;
                if (bitmapImage != null) {
                    // A random UUID name keeps the files of different campaigns and orientations
                    // apart.
                    newInternalStoragePathString = UUID.randomUUID() + ".png";
                    File internalStorageDirectory = new ContextWrapper(this.context).getDir("imageDir", 0);
                    File imagePathTitle = new File(internalStorageDirectory, newInternalStoragePathString);
                    try (FileOutputStream outputStream = new FileOutputStream(imagePathTitle)) {
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } catch (Exception exception) {
                        AbxLog.e(exception, true);
                        // A failed write leaves the row at "no_image", so a later call tries the
                        // download again.
                        newInternalStoragePathString = null;
                    }
                }
                if (bitmapImage == null) {
                    AbxLog.d("InAppMessageDAO getAndSaveImageInfo: bitmapImage is null", true);
                    return null;
                } else if (newInternalStoragePathString == null) {
                    AbxLog.d("InAppMessageDAO getAndSaveImageInfo: bitmapImage is null", true);
                    return null;
                } else {
                    // IsFirstShow is stored as the opposite of the argument. The refresh methods
                    // pass false, so a fresh download is flagged 1 until getImageInfo is called
                    // with true.
                    updateImage(campaignId, orientation, imageUrl, newInternalStoragePathString, clickAction, !isFirstShow);
                }
            } else {
                // A caller showing the image for the first time clears the stored flag.
                if (isFirstShowFromImageTable && isFirstShow) {
                    updateImage(campaignId, orientation, imageUrl, originInternalStoragePathString, clickAction, false);
                }
                bitmapImage = loadBitmap(this.context, originInternalStoragePathString);
                // For a saved file, the reported download flag is the stored first-show value as
                // read before any update.
                isDownLoaded = isFirstShowFromImageTable;
            }
            if (bitmapImage == null) {
                return null;
            }
            imageInfo.put("imageBitmap", bitmapImage);
            imageInfo.put("imageURL", imageUrl);
            imageInfo.put("isDownLoaded", Boolean.valueOf(isDownLoaded));
            imageInfo.put("clickAction", clickAction);
        } else {
            AbxLog.d("InAppMessage No image with campaignId = " + campaignId + ", orientation = " + orientation, true);
            getImageInfoCursor.close();
            return null;
        }
        return imageInfo;
    }

    /**
     * Never downloads. A row still at "no_image", or a missing file, gives a map with a null
     * bitmap rather than null. Returns null only when the campaign has no row for the orientation.
     */
    public HashMap<String, Object> getImageInfo(String campaignId, String orientation, boolean isFirstShow) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        HashMap<String, Object> imageInfo = new HashMap<>();
        String getImageInfoQuery = "SELECT ImagePathString, ClickAction, Url, IsFirstShow FROM Image WHERE CampaignId = ? AND Orientation = ?";
        Cursor getImageInfoCursor = db.rawQuery(getImageInfoQuery, new String[]{String.valueOf(campaignId), String.valueOf(orientation)});
        if (getImageInfoCursor.moveToNext()) {
            String originInternalStoragePathString = getImageInfoCursor.getString(getImageInfoCursor.getColumnIndex("ImagePathString"));
            String clickAction = getImageInfoCursor.getString(getImageInfoCursor.getColumnIndex("ClickAction"));
            String imageUrl = getImageInfoCursor.getString(getImageInfoCursor.getColumnIndex("Url"));
            boolean isFirstShowFromImageTable = getImageInfoCursor.getInt(getImageInfoCursor.getColumnIndex("IsFirstShow")) == 1;
            getImageInfoCursor.close();
            // Only the first caller that passes true while the flag is set clears it.
            if (isFirstShowFromImageTable && isFirstShow) {
                updateImage(campaignId, orientation, imageUrl, originInternalStoragePathString, clickAction, false);
            }
            Bitmap bitmap = loadBitmap(this.context, originInternalStoragePathString);
            if (bitmap == null) {
                AbxLog.d("InAppMessage getImageInfo : can not get image from internal storage", true);
            }
            imageInfo.put("imageBitmap", bitmap);
            imageInfo.put("imageURL", imageUrl);
            // The flag as read before the update above, so the first caller that passes true sees
            // true and later callers see false.
            imageInfo.put("isDownLoaded", Boolean.valueOf(isFirstShowFromImageTable));
            imageInfo.put("clickAction", clickAction);
            return imageInfo;
        } else {
            AbxLog.d("InAppMessage No image with campaignId = " + campaignId + ", orientation = " + orientation, true);
            getImageInfoCursor.close();
            return null;
        }
    }

    /**
     * Returns null when the file cannot be opened or read; BitmapFactory.decodeStream also returns
     * null for data it cannot decode.
     */
    public Bitmap loadBitmap(Context context, String imagePathString) {
        ContextWrapper cw = new ContextWrapper(context);
        try {
            File internalStorageDirectory = cw.getDir("imageDir", 0);
            File imagePathTitle = new File(internalStorageDirectory, imagePathString);
            try (FileInputStream inputStream = new FileInputStream(imagePathTitle)) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception exception) {
            AbxLog.e(exception, true);
            return null;
        }
    }

    /**
     * Both static entry points pass false as isFirstShow, so a new download is stored with
     * IsFirstShow set to 1.
     */
    public static void startPortraitImageRefresh(String campaignId, InAppMessageDao inAppMessageDao) {
        inAppMessageDao.refreshPortraitImage(campaignId);
    }

    public static void startLandscapeImageRefresh(String campaignId, InAppMessageDao inAppMessageDao) {
        inAppMessageDao.refreshLandscapeImage(campaignId);
    }

    private void refreshPortraitImage(String campaignId) {
        getAndSaveImageInfo(campaignId, "portrait", false);
    }

    private void refreshLandscapeImage(String campaignId) {
        getAndSaveImageInfo(campaignId, "landscape", false);
    }

    /**
     * Returns an empty string, never null, when there is no row or its Url is null;
     * insertApiResponse compares this against the incoming URL.
     */
    public String getImageUrl(String campaignId, String orientation) {
        SQLiteDatabase db = this.database.getReadableDatabase();
        String columns[] = {"Url"};
        String selections = "CampaignId = ? AND Orientation = ? ";
        String selectionArgs[] = {campaignId, orientation};
        Cursor cursor = db.query("Image", columns, selections, selectionArgs, null, null, null);
        if (cursor.moveToNext()) {
            String urlString = cursor.getString(cursor.getColumnIndex("Url"));
            if (urlString != null) {
                cursor.close();
                return urlString;
            }
        }
        cursor.close();
        return "";
    }

    /**
     * Returns null when there is no row; a row that is not yet downloaded returns "no_image".
     */
    public String getImagePath(String campaignId, String orientation) {
        SQLiteDatabase db = this.database.getReadableDatabase();
        String columns[] = {"ImagePathString"};
        String selections = "CampaignId = ? AND Orientation = ? ";
        String selectionArgs[] = {campaignId, orientation};
        Cursor cursor = db.query("Image", columns, selections, selectionArgs, null, null, null);
        if (cursor.moveToNext()) {
            String originInternalStoragePathString = cursor.getString(cursor.getColumnIndex("ImagePathString"));
            cursor.close();
            return originInternalStoragePathString;
        }
        cursor.close();
        return null;
    }

    /**
     * Resolves the name inside imageDir and returns whether File.delete removed it. A name with no
     * file behind it, such as "no_image", gives false.
     */
    public boolean deleteImageFile(Context context, String imagePath) {
        boolean isDeleted = false;
        ContextWrapper cw = new ContextWrapper(context);
        try {
            File internalStorageDirectory = cw.getDir("imageDir", 0);
            File imagePathTitle = new File(internalStorageDirectory, imagePath);
            isDeleted = imagePathTitle.delete();
        } catch (NullPointerException nullPointerException) {
            // a missing path means there is no file to delete
        }
        return isDeleted;
    }

    /**
     * Lists the ImagePathString of every Image row, placeholders included.
     */
    public Queue<String> getImagePathStrings() {
        SQLiteDatabase db = this.database.getReadableDatabase();
        Cursor cursor = db.query("Image", new String[]{"ImagePathString"}, null, null, null, null, null);
        Queue<String> imagePathStrings = new ConcurrentLinkedQueue<>();
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(cursor.getColumnIndex("ImagePathString"));
            imagePathStrings.add(imagePath);
        }
        cursor.close();
        return imagePathStrings;
    }

    /**
     * Records or clears a campaign's one-day close; getAvailableInAppMessage clears it with an
     * empty day and 0.
     */
    public void updateUnavailableDay(String campaignId, String unavailableDay, long unavailableTime) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("UnavailableDay", unavailableDay);
        values.put("UnavailableTime", Long.valueOf(unavailableTime));
        // The update count is ignored, so an unknown campaign silently changes nothing.
        db.update("InAppMessage", values, "CampaignId= ? ", new String[]{campaignId});
    }

    public void deleteInAppMessage(String campaignId) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        String selection = "CampaignId= ?";
        int deletedRow = db.delete("InAppMessage", selection, new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteInAppMessageTable: Deleted row count = " + deletedRow, true);
    }

    public void deleteTriggers(String campaignId) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        String selection = "CampaignId= ?";
        int deletedRow = db.delete("Triggers", selection, new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteTriggersTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * The saved file is deleted first, while the row that names it still exists, and then the row.
     */
    public void deleteImageByOrientation(String campaignId, String orientation) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        String entireImagePathString = getImagePath(campaignId, orientation);
        if (entireImagePathString != null) {
            boolean isInternalStorageDeleted = deleteImageFile(this.context, entireImagePathString);
            AbxLog.d("deleteImageTableWithOrientation: isInternalStorageDeleted" + isInternalStorageDeleted, true);
        }
        String selection = "CampaignId= ?  AND Orientation= ? ";
        int deletedRow = db.delete("Image", selection, new String[]{String.valueOf(campaignId), String.valueOf(orientation)});
        AbxLog.d("deleteImageTableWithOrientation: Deleted row count = " + deletedRow, true);
    }

    /**
     * Either path is null when that orientation has no row, and deleteImageFile then returns false
     * without deleting.
     */
    public void deleteImagesByCampaign(String campaignId) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        String getPortraitImagePathString = getImagePath(campaignId, "portrait");
        String getLandscapeImagePathString = getImagePath(campaignId, "landscape");
        deleteImageFile(this.context, getPortraitImagePathString);
        deleteImageFile(this.context, getLandscapeImagePathString);
        String selection = "CampaignId= ?";
        int deletedRow = db.delete("Image", selection, new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteImageTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * Removes a campaign from all five tables and deletes its image files.
     */
    public void deleteCampaignData(String campaignId) {
        deleteInAppMessage(campaignId);
        deleteAvailableTimes(campaignId);
        deleteTriggers(campaignId);
        SQLiteDatabase db = this.database.getWritableDatabase();
        String CurrentFrequencyCapSelection = "CampaignId= ?";
        // Counters are dropped here, which the per-user cap path in getAvailableInAppMessage does
        // not do.
        int CurrentFrequencyDeletedRow = db.delete("CurrentFrequency", CurrentFrequencyCapSelection, new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteCurrentFrequencyCapTable: Deleted row count = " + CurrentFrequencyDeletedRow, true);
        deleteImagesByCampaign(campaignId);
    }

    public void deleteAvailableTimes(String campaignId) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        String selection = "CampaignId= ?";
        int deletedRow = db.delete("AvailableTime", selection, new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteAvailableTimeTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * The three delete-all methods are used at the start of a full refresh; none of them touches
     * Image or CurrentFrequency.
     */
    public void deleteAllTriggers() {
        SQLiteDatabase db = this.database.getWritableDatabase();
        int DeletedRow = db.delete("Triggers", null, null);
        AbxLog.d("deleteAllTriggersTable: Deleted row count = " + DeletedRow, true);
    }

    public void deleteAllInAppMessages() {
        SQLiteDatabase db = this.database.getWritableDatabase();
        int deletedRow = db.delete("InAppMessage", null, null);
        AbxLog.d("deleteAllInAppMessageTable: Deleted row count = " + deletedRow, true);
    }

    public void deleteAllAvailableTimes() {
        SQLiteDatabase db = this.database.getWritableDatabase();
        int deletedRow = db.delete("AvailableTime", null, null);
        AbxLog.d("deleteAllAvailableTimeTable: Deleted row count = " + deletedRow, true);
    }

    /**
     * Deletes the saved file for every Image row but leaves the rows in place. A failure to query
     * the table is rethrown as a plain Exception.
     */
    public void deleteAllImageFiles() throws Exception {
        Queue<String> imagePathStringQueue;
        try {
            imagePathStringQueue = getImagePathStrings();
        } catch (Exception exception) {
            throw new Exception("InAppMessage DB is already deleted");
        }
        while (!imagePathStringQueue.isEmpty()) {
            String imagePathString = imagePathStringQueue.poll();
            // Placeholder "no_image" names are not empty and are passed on; deleteImageFile
            // returns false for them.
            if (!TextUtils.isEmpty(imagePathString)) {
                deleteImageFile(this.context, imagePathString);
            }
        }
    }

    /**
     * Sorts campaign ids by priority, highest first, then by LastUpdatedTime, newest first.
     * Example: A (2, 100), B (5, 50) and C (2, 300) sort to B, C, A.
     */
    public ArrayList<String> sortCampaignIdsByValue(HashMap<String, Pair<Long, Long>> campaignIdHashMap) {
        ArrayList<String> keyList = new ArrayList<>(campaignIdHashMap.keySet());
        // Each comparison puts the second value first, which makes the order descending.
        Collections.sort(keyList, (o1, o2) -> {
            Pair<Long, Long> pair1 = campaignIdHashMap.get(o1);
            Pair<Long, Long> pair2 = campaignIdHashMap.get(o2);
            if (pair1 == null || pair2 == null) {
                AbxLog.e("sorMapByValue null value error", true);
                return 1;
            } else if (pair1.first.equals(pair2.first)) {
                return Long.compare(pair2.second, pair1.second);
            } else {
                return Long.compare(pair2.first, pair1.first);
            }
        });
        return keyList;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the checked exception passes
        // without a throws clause. The cast is erased, and the original exception object is thrown
        // unchanged.
        throw (T) thrown;
    }
}
