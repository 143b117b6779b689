/*
 * Builds a JSON snapshot of the package name, SDK version, and app version name and code. It is
 * built on construction and again on each refresh, and callers receive copies of it.
 */
package io.selvedex.sdk.info;

import android.content.Context;
import android.content.pm.PackageInfo;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.repository.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's package facts and the SDK version.
 */
public class AppInfo {
    public final EventDispatcher registry;
    public final Context context;
    public JSONObject values = new JSONObject();

    public AppInfo(EventDispatcher registry, Context context) {
        this.registry = registry;
        this.context = context;
        refresh();
    }

    public void refresh() {
        // The snapshot is filled in a fresh object and swapped in at the end. If the package
        // lookup throws, it keeps only the entries put before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", context.getPackageName());
            json.put("sdk_version", "2.3.1.7");
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("app_version_name", info.versionName);
            json.put("app_version_code", info.versionCode);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
        values = json;
    }

    public JSONObject getJson() throws JSONException {
        // The round trip through text gives callers an independent copy, so changing it does not
        // touch values.
        return new JSONObject(values.toString());
    }
}
