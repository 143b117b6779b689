/*
 * Holds the SDK's server addresses as mutable static strings. Some are base hosts and paths, and
 * the rest are built from them when the class is initialized.
 */
package io.selvedex.sdk.network;

/**
 * The SDK's server addresses. AbxFacade.setServerMode sets them from the manifest's server mode
 * and region; the values here are the live ones it picks by default.
 */
public final class ServerEndpoints {
    public static String end_point = "https://ap2.event.tracker.example";
    public static String iam_api_url = "https://iam-api.gf.sdkhost.example/api/v6/inappmessage/campaigns/get";
    public static String gdpr_api_url = "https://gdpr.sdkhost.example";
    public static String apiUrl = "https://web-api.ap2.gf.tracker.example";
    public static String pushEventTrackingPath = "/api/v6/push/event/tracking";
    /**
     * Concatenated once when the class is initialized. Assigning end_point, apiUrl or gdpr_api_url
     * later leaves this and the other derived URLs unchanged unless they are also reassigned.
     */
    public static String api_push_event_tracking_url = end_point + pushEventTrackingPath;
    public static String configFilePath = "https://static.sdkhost.example/prod/sdk.config/%s/config.json";
    public static String gdpr_forget_me_api_url = gdpr_api_url + "/api/opengdpr_requests";
    /**
     * The %s slots are left in the text for callers to fill in before sending.
     */
    public static String api_event_bulk_url = end_point + "/api/v6/event/bulk/%s";
    public static String api_dfr_url = end_point + "/api/v6/deferred-deeplink/%s";
    public static String api_dr_works_url = end_point + "/api/v6/drworks/%s";
    public static String apiUrl_ActionHistory_Fetch = apiUrl + "/api/v6/ActionHistory/List";
    public static String apiUrl_ActionHistory_Delete_by_appKey_userId = apiUrl + "/api/v6/actionhistory/%s/device/%s";
    public static String apiUrl_ActionHistory_Delete_by_appKey = apiUrl + "/api/v6/actionhistory/%s/user/%s";

    private ServerEndpoints() {
    }
}
