/*
 * Receives the Play install referrer connection result and copies the referrer text, a click key
 * taken from its abx_tid parameter, and the click and install-begin times into a shared
 * ReferrerInfo. A non-zero setup code or a service disconnect instead records a status on that
 * object. Each callback ends by counting down the latch, so a thread waiting on it resumes once
 * the result or status is stored.
 */
package io.selvedex.sdk.core;

import android.net.Uri;
import android.os.RemoteException;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.ReferrerInfo;
import io.selvedex.sdk.utils.CommonUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.concurrent.CountDownLatch;

public class InstallReferrerListener implements InstallReferrerStateListener {

    public final ReferrerInfo component;
    public final InstallReferrerClient referrerClient;
    public final CountDownLatch latch;

    public InstallReferrerListener(ReferrerInfo referrerInfo, InstallReferrerClient referrerClient, CountDownLatch latch) {
        this.component = referrerInfo;
        this.referrerClient = referrerClient;
        this.latch = latch;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Any non-zero response code is stored as the status and no details are read, but the
        // connection is still ended below.
        if (responseCode != 0) {
            ReferrerInfo.setStatus(component, responseCode);
        } else {
            // setup succeeded: read the referrer details
            try {
                ReferrerDetails details = referrerClient.getInstallReferrer();
                component.referrer = details.getInstallReferrer();
                if (!CommonUtils.isNullOrEmpty(component.referrer)) {
                    try {
                        // The referrer is a bare query string such as utm_source=x&abx_tid=abc,
                        // and prefixing a placeholder URL lets Uri parse it, giving abx_tid = abc.
                        // An absent or empty parameter leaves clickAdKey as it was.
                        String abxTid = Uri.parse("http://referrer.example?" + component.referrer)
                                .getQueryParameter("abx_tid");
                        if (!CommonUtils.isNullOrEmpty(abxTid)) {
                            component.clickAdKey = abxTid;
                        }
                    } catch (Exception e) {
                        AbxLog.e(e, true);
                    }
                }
                // 0 (not known) leaves the current value unchanged.
                long clickTimestamp = details.getReferrerClickTimestampSeconds();
                if (clickTimestamp != 0L) {
                    component.marketInstallClickTime = clickTimestamp;
                }
                long installBeginTimestamp = details.getInstallBeginTimestampSeconds();
                if (installBeginTimestamp != 0L) {
                    component.installStartTime = installBeginTimestamp;
                }
            } catch (RemoteException | RuntimeException e) {
                AbxLog.e(e, true);
            }
        }

        // Reached after a RemoteException or a client that cannot read (not connected) too, so the
        // connection is ended and the latch released.
        referrerClient.endConnection();
        latch.countDown();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // A disconnect is recorded as status -1. The connection is not ended here, but the latch
        // is still released so a waiting thread is not left blocked.
        ReferrerInfo.setStatus(component, -1);
        latch.countDown();
    }
}
