/*
 * Collects device facts into a new JSON object on each call: OS release and API level, model and
 * manufacturer, the default locale's language and country, the time zone offset, the screen size
 * in pixels and a fixed android platform tag.
 */
package io.selvedex.sdk.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFactsReaderImpl implements DeviceFactsReader {
    public final Context context;

    public DeviceFactsReaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject create() throws JSONException {
        JSONObject json = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("api_level", Build.VERSION.SDK_INT);
        json.put("model", Build.MODEL);
        json.put("vendor", Build.MANUFACTURER);
        json.put("language", Locale.getDefault().getLanguage());
        json.put("country", Locale.getDefault().getCountry());
        // The raw offset is in minutes and leaves out daylight saving; for example, UTC+9 gives
        // 32400000 / 60000 = 540, and UTC-3:30 gives -210.
        json.put("timezone_offset", TimeZone.getDefault().getRawOffset() / 60000);
        // Width and height come from the current display metrics, so they follow the current
        // orientation.
        json.put("width", metrics.widthPixels);
        json.put("height", metrics.heightPixels);
        json.put("platform", "android");
        return json;
    }
}
