package io.selvedex.sdk.core;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ReferrerInfo;
import io.selvedex.sdk.utils.CommonUtils;

import referrerapi.ReferrerClient;
import referrermodel.ReferrerDetails;

import java.util.concurrent.CountDownLatch;

/**
 * Fills ReferrerInfo from the referrer client and counts down the latch once per callback,
 * releasing the waiting thread.
 */
public class InstallReferrerListener {

    public final ReferrerInfo component;
    public final ReferrerClient referrerClient;
    public final CountDownLatch latch;

    public InstallReferrerListener(ReferrerInfo referrerInfo, ReferrerClient referrerClient, CountDownLatch latch) {
        this.component = referrerInfo;
        this.referrerClient = referrerClient;
        this.latch = latch;
    }

    public void onInstallReferrerSetupFinished(int responseCode) {
        // A nonzero response is recorded as the status, and no details are read.
        if (responseCode != 0) {
            ReferrerInfo.setStatus(component, responseCode);
        } else {
            // setup succeeded: read the referrer details
            try {
                ReferrerDetails details = referrerClient.getInstallReferrer();
                Bundle bundle = (Bundle) details.bundle;
                component.installReferrer = bundle.getString("install_referrer");
                if (!CommonUtils.isNullOrEmpty(component.installReferrer)) {
                    try {
                        // The referrer is a query string, so it is appended to a placeholder URL
                        // for Uri to extract abx_tid.
                        String abxTid = Uri.parse("http://referrer.example?" + component.installReferrer)
                                .getQueryParameter("abx_tid");
                        if (!CommonUtils.isNullOrEmpty(abxTid)) {
                            component.abxTid = abxTid;
                        }
                    } catch (Exception e) {
                        AbxLog.e(e, true);
                    }
                }
                // Bundle.getLong returns 0 for a missing key; 0 leaves the current value
                // unchanged.
                long clickTimestamp = bundle.getLong("referrer_click_timestamp_seconds");
                if (clickTimestamp != 0L) {
                    component.referrerClickTimestampSeconds = clickTimestamp;
                }
                long installBeginTimestamp = bundle.getLong("install_begin_timestamp_seconds");
                if (installBeginTimestamp != 0L) {
                    component.installBeginTimestampSeconds = installBeginTimestamp;
                }
            } catch (RemoteException e) {
                AbxLog.e(e, true);
            }
        }

        // Reached after a RemoteException too, so the connection is ended and the latch released.
        referrerClient.endConnection();
        latch.countDown();
    }

    public void onInstallReferrerServiceDisconnected() {
        // A disconnection is recorded as status -1.
        ReferrerInfo.setStatus(component, -1);
        latch.countDown();
    }
}
