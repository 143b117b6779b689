package com.prinotix.app.sinmungos;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import io.selvedex.sdk.configuration.AbxFacade;

/**
 * The app's start: creates the Selvedex SDK with the keys from the manifest's meta-data
 * (SelvedexAppKey, SelvedexSecretKey; AbxFacade reads SelvedexServerMode and DfnRegion itself) and
 * hands it the activities' resume, pause and destroy.
 */
public class SinmungoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public AbxFacade selvedex;

    @Override
    public void onCreate() {
        super.onCreate();
        Bundle meta = null;
        try {
            meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Sinmungo", "no application info", e);
        }
        String appKey = meta == null ? null : meta.getString("SelvedexAppKey");
        String secretKey = meta == null ? null : meta.getString("SelvedexSecretKey");
        selvedex = newSdk(appKey, secretKey);
        registerActivityLifecycleCallbacks(this);
    }

    /** The SDK the app runs; a test start may give one whose servers are stand-ins from the first request. */
    protected AbxFacade newSdk(String appKey, String secretKey) {
        return new AbxFacade(this, appKey, secretKey, null);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        selvedex.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        selvedex.onPause(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        selvedex.onDestroy(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
