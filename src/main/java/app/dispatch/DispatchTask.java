package app.dispatch;

import android.app.KeyguardManager;
import android.app.job.JobParameters;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import adoverlay.OverlayLauncher;
import ads.webview.AdEventManager;
import ads.webview.AdIdHelper;
import ads.webview.AdOverlayRequest;
import ads.webview.AdRefresher;
import ads.webview.AdWebView;
import ads.webview.BannerAdManager;
import ads.webview.BaseAdManager;
import ads.webview.NativeAdLoader;
import ads.webview.NativeAdManager;
import app.web.JsBridge;
import beacon.BeaconScanHelper;
import beacon.LogUtil;
import beacon.ScanResultBuffer;
import beacon.ScanSettings;
import bluetooth.LeScanner;
import bluetooth.ScanTestCallback;
import bluetooth.WebSettingsHelper;
import callback.ResultCallback;
import menu.DeferredCallback;
import menu.MenuCallback;
import menu.OptionsMenu;
import monitor.ScanMonitor;
import overlay.OverlayController;
import overlay.OverlayHost;
import strictmode.FragmentViolation;
import strictmode.StrictModeViolation;
import wrapper.AdObjectHandle;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.internal.ads.a4;
import com.google.android.gms.internal.ads.ap;
import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.dp;
import com.google.android.gms.internal.ads.eq;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.oq;
import com.google.android.gms.internal.ads.v4;
import com.google.android.gms.internal.ads.vl;
import com.google.android.gms.internal.ads.wr;
import com.google.android.gms.internal.ads.xo;
import com.google.android.gms.internal.ads.yo;
import com.google.android.gms.internal.ads.z3;
import com.pci.beacon.service.ScanJob;
import com.pci.bluetooth.BluetoothTestJob;
import com.prinotix.app.sinmungos.MainActivity;
import com.prinotix.app.sinmungos.PopupActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs one of many unrelated actions picked by type. Both target and arg are cast to the classes
 * that type expects, so a type paired with the wrong objects throws ClassCastException. Any type
 * not listed in the switch, including 1 and 4, falls to the default branch.
 */
public final class DispatchTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object arg;

    public DispatchTask(int type, Object target, Object arg) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Runs one beacon scan cycle for the ScanJob in target with the JobParameters in arg. Buffered
     * scan results are replayed before a new scan is started or restarted.
     */
    private void runScanCycle() {
        ScanJob job = (ScanJob) this.target;
        int i2 = ScanJob.staticFlag;
        job.getClass();
        job.scanSettings = ScanSettings.load(job);
        BeaconScanHelper cycledLeScanner = new BeaconScanHelper(job);
        ScanSettings beaconManager = job.scanSettings;
        System.currentTimeMillis();
        beaconManager.getClass();
        ScanSettings beaconManager2 = job.scanSettings;
        cycledLeScanner.monitorState = beaconManager2.monitorState;
        cycledLeScanner.setBeaconParsers(beaconManager2.beaconParsers);
        ScanSettings beaconManager3 = job.scanSettings;
        cycledLeScanner.rangeState = beaconManager3.rangeState;
        cycledLeScanner.extraDataTracker = beaconManager3.extraDataTracker;
        boolean z = true;
        // Creating the scanner can fail with OutOfMemoryError. In that case job.scanHelper keeps
        // its earlier value, and the replay loop below skips every result while it is null.
        if (cycledLeScanner.cycledScanner == null) {
            try {
                cycledLeScanner.createCycledScanner(null);
            } catch (OutOfMemoryError unused) {
                LogUtil.w("ScanJob", "Failed to create CycledLeScanner thread.");
                z = false;
            }
        }
        if (z) {
            job.scanHelper = cycledLeScanner;
        } else {
            LogUtil.e("ScanJob", "Cannot allocate a scanner to look for beacons.  System resources are low.");
            android.support.v4.media.c_2.x(job, (JobParameters) this.arg);
        }
        ScanResultBuffer buffer = ScanResultBuffer.getInstance();
        Context context = androidx.lifecycle.p_2.f(job);
        if (buffer.monitor == null) {
            buffer.monitor = new ScanMonitor(context);
        }
        buffer.monitor.start();

        JobParameters jobParameters = (JobParameters) this.arg;
        // The job id only decides which message is logged; immediate and periodic jobs run the
        // same steps.
        if (jobParameters.getJobId() == ScanJob.lookupJobId(job, "immediateScanJobId")) {
            LogUtil.d("ScanJob", "Running immediate scan job: instance is " + job);
        } else {
            LogUtil.d("ScanJob", "Running periodic scan job: instance is " + job);
        }
        ScanResultBuffer resultBuffer = ScanResultBuffer.getInstance();
        ArrayList<ScanResult> list = resultBuffer.pendingResults;
        // The buffer gets a fresh list before the loop, so results added while the old list is
        // processed go into the new list and do not change the one being iterated.
        resultBuffer.pendingResults = new ArrayList<>();
        list.size();
        for (ScanResult scanResult : list) {
            ScanRecord scanRecord = scanResult.getScanRecord();
            // Results without a ScanRecord are dropped because the helper needs its raw bytes.
            if (scanRecord != null) {
                job = (ScanJob) this.target;
                BeaconScanHelper cycler = job.scanHelper;
                if (cycler != null) {
                    cycler.processScanResult(scanResult.getDevice(), scanResult.getRssi(), scanRecord.getBytes());
                }
            }
        }
        int i3 = ScanJob.staticFlag;
        // The stopped check and the start or restart run under the job's monitor, so both see the
        // same stopped state.
        synchronized (this.target) {
            if (job.stopped) {
                android.support.v4.media.c_2.x(job, (JobParameters) this.arg);
                return;
            }
            
            boolean z2 = false;
            if (job.scanStarted) {
                z2 = job.restartScanning();
            } else {
                z2 = ScanJob.startScanning(job);
            }
            
            // Clears every pending callback on the job handler, so at most one timeout task from
            // this method is queued.
            job.handler.removeCallbacksAndMessages(null);
            if (z2) {
                // Ends this scan cycle once the configured scan duration has passed.
                if (job.scanSettings != null) {
                    LogUtil.d("ScanJob", "Scan job running for " + ScanSettings.getScanDurationMillis() + " millis");
                    Handler handler = job.handler;
                    androidx.activity.b_2 timeoutTask = new androidx.activity.b_2(13, this);
                    long millis = ScanSettings.getScanDurationMillis();
                    handler.postDelayed(timeoutTask, millis);
                }
                return;
            }

            // The scan did not start, so the cycle ends at once: scanning is stopped and the
            // settings are saved before the job parameters are passed on.
            LogUtil.d("ScanJob", "Scanning not started so Scan job is complete.");
            job.stopScanning();
            job.scanSettings.save();
            androidx.lifecycle.p_2.p(job);
            android.support.v4.media.c_2.x(job, (JobParameters) this.arg);
        }
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                OverflowMenuPresenter presenter = (OverflowMenuPresenter) this.target;
                OptionsMenu menu = presenter.menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                // The popup is shown only while the menu view is attached to a window, which means
                // it has a window token.
                View view = (View) presenter.menuView;
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.arg;
                    boolean z = false;
                    if (popup.tryShow()) {
                        z = true;
                    } else if (popup.anchor != null) {
                        popup.show(0, 0, false, false);
                        z = true;
                    }
                    if (z) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path, including when nothing was shown, so a later opener can
                // be posted.
                presenter.pendingOverflowOpener = null;
                return;
            case 2:
                ConnectivityHandle connectivityHandle = (ConnectivityHandle) this.target;
                Typeface typeface = (Typeface) this.arg;
                TextHelper textHelper = (TextHelper) connectivityHandle.textHelper;
                Reference reference = (WeakReference) connectivityHandle.viewRef;
                // The typeface is applied only while the async font load is still pending. The
                // TextView is held weakly, so if it has been collected the typeface is stored but
                // not set on any view.
                if (textHelper.asyncFontPending) {
                    textHelper.fontTypeface = typeface;
                    TextView textView = (TextView) reference.get();
                    if (textView != null) {
                        textView.setTypeface(typeface, textHelper.fontStyle);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                ((ResultCallback) ((DeferredCallback) this.target).callback).onResult(this.arg);
                return;
            case 5: {
                StrictModeViolation violation = (StrictModeViolation) this.target;
                String str = (String) this.arg;
                // Logs the violation, then rethrows it on purpose; this fails the running thread.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + str, violation);
                throw violation;
            }
            case 6:
                // The value 10 is THREAD_PRIORITY_BACKGROUND. The priority stays on the current
                // thread after the runnable returns.
                android.os.Process.setThreadPriority(10);
                ((Runnable) this.arg).run();
                return;
            case 7:
                ((wr) ((ads.webview.HttpFetchCallback) this.target).webView).b("fetchHttpRequestCompleted", (JSONObject) this.arg);
                h9.y0("Dispatched http response.");
                return;
            case 8:
                ((OverlayHost) ((OverlayController) this.target).host).activity.getWindow().setBackgroundDrawable((Drawable) this.arg);
                return;
            case 9:
                synchronized (((AdWebView) this.target).lock) {
                    AdWebView adWebView = (AdWebView) this.target;
                    adWebView.getClass();
                    // The cached path is used only when the fo.K0 flag reads true and a cached ad
                    // exists; otherwise the ad loads directly. Both paths run under the web view's
                    // lock.
                    if (((Boolean) cm.e().a(fo.K0)).booleanValue() && adWebView.cachedAd != null) {
                        AdWebView.loadCached((AdWebView) this.target, (vl) this.arg);
                    } else {
                        AdWebView.loadDirect((AdWebView) this.target, (vl) this.arg, 1);
                    }
                }
                return;
            case 10:
                OverlayLauncher ad = AdIdHelper.instance().overlayLauncher;
                OverlayLauncher.launch(((AdOverlayRequest) this.target).owner.frame.context, (AdOverlayInfoParcel) this.arg, true);
                return;
            case 11:
                ((NativeAdManager) this.target).dispatchEvent(new z3((a4) this.arg));
                return;
            case 12:
                Object obj = this.target;
                Object obj2 = this.arg;
                try {
                    // With no listener set, the ad is dropped without notice. onAdLoaded runs only
                    // if the listener call returned without RemoteException, which is logged and
                    // swallowed.
                    if (((NativeAdManager) obj).loaderState.installListener != null) {
                        ((NativeAdManager) obj).loaderState.installListener.y1((xo) obj2);
                        NativeAdManager manager = (NativeAdManager) obj;
                        AdObjectHandle handle = (AdObjectHandle) ((xo) obj2).o3();
                        manager.onAdLoaded(handle);
                    }
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                }
                return;
            case 13:
                Object obj3 = this.target;
                Object obj4 = this.arg;
                try {
                    if (((NativeAdManager) obj3).loaderState.unifiedListener != null) {
                        ((NativeAdManager) obj3).loaderState.unifiedListener.j0((ap) obj4);
                        NativeAdManager manager = (NativeAdManager) obj3;
                        dp adData = ((ap) obj4).s;
                        manager.onAdLoaded(new AdObjectHandle(adData));
                    }
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                }
                return;
            case 14:
                Object obj5 = this.target;
                Object obj6 = this.arg;
                try {
                    if (((NativeAdManager) obj5).loaderState.contentListener != null) {
                        ((NativeAdManager) obj5).loaderState.contentListener.l0((yo) obj6);
                        NativeAdManager manager = (NativeAdManager) obj5;
                        AdObjectHandle handle = (AdObjectHandle) ((yo) obj6).o3();
                        manager.onAdLoaded(handle);
                    }
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                }
                return;
            case 15:
                Object obj7 = this.arg;
                try {
                    String templateId = ((eq) obj7).O();
                    ((oq) ((NativeAdManager) this.target).loaderState.templateListeners.getOrDefault(templateId, null)).b2((eq) obj7);
                    return;
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                    return;
                }
            case 16:
                AdRefresher refresher = (AdRefresher) this.target;
                // Marks this refresh as no longer pending before deciding whether to load or
                // reschedule.
                refresher.pending = false;
                // The manager is held weakly; if it has been collected, the refresh does nothing.
                BaseAdManager adManager = (BaseAdManager) ((WeakReference) this.arg).get();
                if (adManager != null) {
                    vl adRequest = refresher.adRequest;
                    BannerAdManager bannerManager = (BannerAdManager) adManager;
                    boolean z2;
                    View view2 = bannerManager.adFrame.view;
                    ViewParent parent;
                    // If the ad view is missing or its parent is not a View, the ad counts as not
                    // visible.
                    if (view2 != null && (parent = view2.getParent()) instanceof View) {
                        View view3 = (View) parent;
                        v4 utils = AdIdHelper.viewUtils();
                        Context context = view3.getContext();
                        utils.getClass();
                        Context applicationContext = context.getApplicationContext();
                        PowerManager powerManager = applicationContext != null
                                ? (PowerManager) applicationContext.getSystemService("power") : null;
                        Object systemService = context.getSystemService("keyguard");
                        z2 = v4.m(view3, powerManager,
                                systemService instanceof KeyguardManager ? (KeyguardManager) systemService : null);
                    } else {
                        z2 = false;
                    }
                    // An ad that is hidden or paused is not loaded. A new check is scheduled 60000
                    // ms, which is 60 s, later.
                    if (!z2 || bannerManager.paused) {
                        h9.E0("Ad is not visible. Not refreshing ad.");
                        adManager.refresher.schedule(adRequest, 60000L);
                        return;
                    }
                    adManager.loadAd(adRequest);
                    return;
                }
                return;
            case 17:
                ((AdEventManager) this.target).dispatchEvent(new z3((a4) this.arg));
                return;
            case 18:
                Object obj8 = this.target;
                Object obj9 = this.arg;
                try {
                    if (((NativeAdLoader) obj8).loaderState.unifiedListener != null) {
                        ((NativeAdLoader) obj8).loaderState.unifiedListener.j0((ap) obj9);
                        NativeAdLoader loader = (NativeAdLoader) obj8;
                        dp adData = ((ap) obj9).s;
                        loader.onAdLoaded(new AdObjectHandle(adData));
                    }
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                }
                return;
            case 19:
                Object obj10 = this.target;
                Object obj11 = this.arg;
                try {
                    if (((NativeAdLoader) obj10).loaderState.installListener != null) {
                        ((NativeAdLoader) obj10).loaderState.installListener.y1((xo) obj11);
                        NativeAdLoader loader = (NativeAdLoader) obj10;
                        AdObjectHandle handle = (AdObjectHandle) ((xo) obj11).o3();
                        loader.onAdLoaded(handle);
                    }
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                }
                return;
            case 20:
                Object obj12 = this.target;
                Object obj13 = this.arg;
                try {
                    if (((NativeAdLoader) obj12).loaderState.contentListener != null) {
                        ((NativeAdLoader) obj12).loaderState.contentListener.l0((yo) obj13);
                        NativeAdLoader loader = (NativeAdLoader) obj12;
                        AdObjectHandle handle = (AdObjectHandle) ((yo) obj13).o3();
                        loader.onAdLoaded(handle);
                    }
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                }
                return;
            case 21:
                Object obj14 = this.arg;
                try {
                    String templateId = ((eq) obj14).O();
                    ((oq) ((NativeAdLoader) this.target).loaderState.templateListeners.getOrDefault(templateId, null)).b2((eq) obj14);
                    return;
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                    return;
                }
            case 22:
                runScanCycle();
                return;
            case 23:
                int i2 = BluetoothTestJob.staticFlag;
                LogUtil.d("BluetoothTestJob", "Bluetooth Test Job running");
                JobParameters jobParameters = (JobParameters) this.arg;
                // The test type is a bit mask: bit 1 runs the scan test and bit 2 runs the
                // transmitter test. A value of 3 runs both, 0 runs neither and gives no warning,
                // and a value such as 4 logs an unknown-type warning.
                int i3 = WebSettingsHelper.getTestType(jobParameters.getExtras());
                boolean z3 = i3 == 0;
                if ((i3 & 1) == 1) {
                    z3 = true;
                    if (LeScanner.instance == null) {
                        LeScanner.instance = new LeScanner();
                    }
                    LeScanner leScanner = LeScanner.instance;
                    BluetoothTestJob job = (BluetoothTestJob) this.target;
                    leScanner.initialize(job);
                    leScanner.scanTestResult = null;
                    LogUtil.d("e", "Starting scan test");
                    long currentTimeMillis = System.currentTimeMillis();
                    BluetoothAdapter adapter = leScanner.adapter;
                    if (adapter != null) {
                        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
                        ScanTestCallback scanCallback = new ScanTestCallback(leScanner, bluetoothLeScanner, job);
                        if (bluetoothLeScanner != null) {
                            try {
                                bluetoothLeScanner.startScan(scanCallback);
                                // Wait up to five seconds for the scan test to report a result.
                                while (leScanner.scanTestResult == null) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException unused) {
                                    }
                                    if (System.currentTimeMillis() - currentTimeMillis > 5000) {
                                        break;
                                    }
                                }
                                bluetoothLeScanner.stopScan(scanCallback);
                            } catch (IllegalStateException unused2) {
                            } catch (NullPointerException e) {
                                LogUtil.e("e", "NullPointerException. Cannot run scan test.", e);
                            }
                        }
                    }
                    Boolean bool2 = leScanner.scanTestResult;
                    if (bool2 != null && !bool2.booleanValue()) {
                        int i4 = BluetoothTestJob.staticFlag;
                    }
                }
                if ((i3 & 2) == 2) {
                    // When both tests run, the transmitter test starts 10 s after the scan test.
                    if (z3) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException unused3) {
                        }
                    }
                    z3 = true;
                    int i5 = BluetoothTestJob.staticFlag;
                    if (LeScanner.instance == null) {
                        LeScanner.instance = new LeScanner();
                    }
                    LeScanner.instance.runTransmitterTest((BluetoothTestJob) this.target);
                }
                if (!z3) {
                    int i6 = BluetoothTestJob.staticFlag;
                    LogUtil.w("BluetoothTestJob", "Unknown test type:" + i3 + "  Exiting.");
                }
                // The job is finished on every path, whichever tests ran.
                WebSettingsHelper.finishJob((BluetoothTestJob) this.target, jobParameters);
                return;
            default:
                MainActivity activity = ((JsBridge) this.target).activity;
                String str = (String) this.arg;
                activity.getClass();
                Intent popupIntent = new Intent(activity, PopupActivity.class);
                // The section string goes to PopupActivity under the "sctn" extra. Its result
                // comes back to the activity with request code 400.
                popupIntent.putExtra("sctn", str);
                activity.startActivityForResult(popupIntent, 400);
                return;
        }
    }

    /**
     * Builds the type 5 task, which logs message and then throws the violation when run.
     */
    public DispatchTask(String message, FragmentViolation fragment) {
        this.type = 5;
        this.arg = message;
        this.target = fragment;
    }
}
