package io.selvedex.sdk.pushutils;

import org.json.JSONObject;

public final class PushPayloadUtils {
    private PushPayloadUtils() {
    }

    public static boolean hasKey(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    /**
     * The alert for the device language: the full tag ("ko-KR"), then the language ("ko"), then
     * the payload's default "alert".
     */
    public static JSONObject localize(String language, JSONObject customAlert, JSONObject payload) {
        if (hasKey(customAlert, language)) return customAlert.optJSONObject(language);
        String shortLanguage = language.length() >= 2 ? language.substring(0, 2) : language;
        if (hasKey(customAlert, shortLanguage)) return customAlert.optJSONObject(shortLanguage);
        JSONObject alert = payload.optJSONObject("alert");
        return alert != null ? alert : customAlert;
    }
}
