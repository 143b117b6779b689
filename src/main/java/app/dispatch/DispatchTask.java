/*
 * Packs many unrelated deferred actions into one Runnable. The constructor stores an integer type,
 * a target and an argument, and run() switches on the type, casts target and arg to the classes
 * that case expects, and performs one action. The actions include showing an overflow menu popup,
 * applying an asynchronously loaded typeface, forwarding a result, rethrowing a fragment
 * strict-mode violation, ad loading and listener callbacks, a beacon scan cycle and a Bluetooth
 * test job. Any type without its own case falls to the default branch, which opens a popup
 * activity. Callers must pair each type with matching target and arg objects, or run() fails with
 * ClassCastException.
 */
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
import beacon.ScanJobTimeout;
import beacon.ScanResultBuffer;
import beacon.ScanSettings;
import bluetooth.BluetoothTestJobHelper;
import bluetooth.LeScanner;
import bluetooth.ScanTestCallback;
import callback.ResultCallback;
import menu.DeferredCallback;
import menu.MenuCallback;
import menu.OptionsMenu;
import monitor.ScanMonitor;
import overlay.OverlayController;
import overlay.OverlayHost;
import wrapper.AdObjectHandle;

import androidx.fragment.app.strictmode.Violation;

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
 * A single Runnable type whose behaviour is selected by the type code rather than by subclassing,
 * so one class can be posted to handlers or executors for every case.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Any value without its own case, such as 1 or 4, is handled by
     * the default branch.
     */
    public final int type;
    /**
     * Object the action works on. Its runtime class must match what the branch chosen by type
     * casts it to.
     */
    public final Object target;
    /**
     * Payload for the action, such as JobParameters, a Typeface, a JSON object or a WeakReference,
     * depending on type.
     */
    public final Object arg;

    public DispatchTask(int type, Object target, Object arg) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Runs one beacon scan job cycle (type 22). It reloads settings, builds a scan helper, replays
     * buffered scan results into it, then starts or restarts scanning and posts a timeout, or
     * finishes the job if scanning cannot start or the job was stopped.
     */
    private void runScanCycle() {
        ScanJob job = (ScanJob) this.target;
        job.getClass();
        // Settings are reloaded on every cycle, so the helper below always reflects the latest
        // saved state.
        job.scanSettings = ScanSettings.load(job);
        BeaconScanHelper scanHelper = new BeaconScanHelper(job);
        ScanSettings settings = job.scanSettings;
        System.currentTimeMillis();
        settings.getClass();
        // Copies the monitoring, parser, ranging and extra-data state into the new helper so it
        // carries on from the previous cycle.
        scanHelper.monitorState = settings.monitorState;
        scanHelper.setBeaconParsers(settings.beaconParsers);
        scanHelper.rangeState = settings.rangeState;
        scanHelper.extraDataTracker = settings.extraDataTracker;
        boolean scannerCreated = true;
        // A cycled scanner is created only when the helper has none yet. An OutOfMemoryError while
        // creating its thread is caught and turned into a failed-allocation path.
        if (scanHelper.cycledScanner == null) {
            try {
                scanHelper.createCycledScanner(null);
            } catch (OutOfMemoryError unused) {
                LogUtil.w("ScanJob", "Failed to create CycledLeScanner thread.");
                scannerCreated = false;
            }
        }
        // Only a helper that has a scanner is installed on the job. Otherwise the job is finished
        // with no reschedule request.
        if (scannerCreated) {
            job.scanHelper = scanHelper;
        } else {
            LogUtil.e("ScanJob", "Cannot allocate a scanner to look for beacons.  System resources are low.");
            job.jobFinished((JobParameters) this.arg, false);
        }
        ScanResultBuffer buffer = ScanResultBuffer.getInstance();
        Context context = job.getApplicationContext();
        // The shared buffer's monitor is created lazily on first use with the application context
        // and is started on every cycle.
        if (buffer.monitor == null) {
            buffer.monitor = new ScanMonitor(context);
        }
        buffer.monitor.start();

        JobParameters jobParameters = (JobParameters) this.arg;
        // Compares the running job id with the stored immediate-scan id. The result only chooses
        // the log message.
        if (jobParameters.getJobId() == ScanJob.lookupJobId(job, "immediateScanJobId")) {
            LogUtil.d("ScanJob", "Running immediate scan job: instance is " + job);
        } else {
            LogUtil.d("ScanJob", "Running periodic scan job: instance is " + job);
        }
        ScanResultBuffer resultBuffer = ScanResultBuffer.getInstance();
        // Swaps in a fresh list before iterating, so results added during processing land in the
        // new list and this batch is handled once.
        ArrayList<ScanResult> list = resultBuffer.pendingResults;
        resultBuffer.pendingResults = new ArrayList<>();
        list.size();
        // Results without a scan record are skipped, and nothing is processed if the job has no
        // scan helper.
        for (ScanResult scanResult : list) {
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (scanRecord != null) {
                job = (ScanJob) this.target;
                BeaconScanHelper cycler = job.scanHelper;
                if (cycler != null) {
                    cycler.processScanResult(scanResult.getDevice(), scanResult.getRssi(), scanRecord.getBytes());
                }
            }
        }
        // Locks the job so the stopped check and the start or restart decision happen together
        // with respect to other code that locks the same job.
        synchronized (this.target) {
            // A job already marked stopped is finished right away with wantsReschedule false, and
            // no scan is started.
            if (job.stopped) {
                job.jobFinished((JobParameters) this.arg, false);
                return;
            }
            
            boolean started = false;
            // If scanning already ran in an earlier cycle it is restarted; otherwise it is started
            // for the first time.
            if (job.scanStarted) {
                started = job.restartScanning();
            } else {
                started = ScanJob.startScanning(job);
            }
            
            // Clears every pending callback, including any earlier timeout, so at most one timeout
            // from this cycle remains queued.
            job.handler.removeCallbacksAndMessages(null);
            if (started) {
                // Ends this scan cycle once the configured scan duration has passed.
                if (job.scanSettings != null) {
                    LogUtil.d("ScanJob", "Scan job running for " + ScanSettings.getScanDurationMillis() + " millis");
                    Handler handler = job.handler;
                    ScanJobTimeout timeoutTask = new ScanJobTimeout(13, this);
                    long millis = ScanSettings.getScanDurationMillis();
                    handler.postDelayed(timeoutTask, millis);
                }
                return;
            }

            // Without an active scan, the job stops scanning, saves its settings and reports
            // completion, so it does not stay running.
            LogUtil.d("ScanJob", "Scanning not started so Scan job is complete.");
            job.stopScanning();
            job.scanSettings.save();
            androidx.lifecycle.p_2.p(job);
            job.jobFinished((JobParameters) this.arg, false);
        }
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Type 0 first tells the menu callback about a mode change. It shows the popup
                // only if the menu view is attached to a window, which is checked through a
                // non-null window token.
                OverflowMenuPresenter presenter = (OverflowMenuPresenter) this.target;
                OptionsMenu menu = presenter.menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View view = (View) presenter.menuView;
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) this.arg;
                    boolean shown = false;
                    // The popup counts as shown if tryShow succeeds, or if it has an anchor and
                    // show(0, 0, false, false) is called. Only a shown popup is recorded on the
                    // presenter.
                    if (popup.tryShow()) {
                        shown = true;
                    } else if (popup.anchor != null) {
                        popup.show(0, 0, false, false);
                        shown = true;
                    }
                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // The pending opener is cleared whether or not the popup was shown, so a later
                // request can queue a new one.
                presenter.pendingOverflowOpener = null;
                return;
            case 2:
                ConnectivityHandle connectivityHandle = (ConnectivityHandle) this.target;
                Typeface typeface = (Typeface) this.arg;
                TextHelper textHelper = (TextHelper) connectivityHandle.textHelper;
                Reference reference = (WeakReference) connectivityHandle.viewRef;
                // Type 2 applies the loaded typeface only while asyncFontPending is still set. The
                // TextView is held weakly, so a view that has been collected is skipped, but the
                // typeface is still stored on the helper.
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
                // Type 5 is built by the second constructor. It logs the violation and then throws
                // it on whatever thread runs this task.
                Violation violation = (Violation) this.target;
                String str = (String) this.arg;
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + str, violation);
                throw violation;
            }
            case 6:
                // The priority stays on the current thread after the runnable returns.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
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
                // Type 9 holds the web view's lock while loading. The cached path is taken only
                // when the looked-up flag is true and cachedAd is non-null; otherwise loadDirect
                // is called with mode 1.
                synchronized (((AdWebView) this.target).lock) {
                    AdWebView adWebView = (AdWebView) this.target;
                    adWebView.getClass();
                    if (((Boolean) cm.e().a(fo.K0)).booleanValue() && adWebView.cachedAd != null) {
                        AdWebView.loadCached(adWebView, (vl) this.arg);
                    } else {
                        AdWebView.loadDirect(adWebView, (vl) this.arg, 1);
                    }
                }
                return;
            case 10:
                // Type 10 launches the overlay with the request owner's frame context and the info
                // parcel, passing true as the third argument.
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
                    // Types 12 to 14 each call their listener only when it is set, then report the
                    // loaded ad to the manager. A RemoteException is logged and swallowed, so
                    // onAdLoaded is skipped when the listener call throws.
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
                    // Type 15 picks the listener registered for the ad's template id and passes
                    // the ad to it.
                    String templateId = ((eq) obj7).O();
                    ((oq) ((NativeAdManager) this.target).loaderState.templateListeners.getOrDefault(templateId, null)).b2((eq) obj7);
                    return;
                } catch (RemoteException e) {
                    h9.C0("#007 Could not call remote method.", e);
                    return;
                }
            case 16:
                AdRefresher refresher = (AdRefresher) this.target;
                // Type 16 clears the pending flag first, so a new refresh can be scheduled from
                // here. The ad manager is held weakly, and nothing happens if it has been
                // collected.
                refresher.pending = false;
                BaseAdManager adManager = (BaseAdManager) ((WeakReference) this.arg).get();
                if (adManager != null) {
                    vl adRequest = refresher.adRequest;
                    BannerAdManager bannerManager = (BannerAdManager) adManager;
                    boolean visible;
                    View adView = bannerManager.adFrame.view;
                    ViewParent parent;
                    // The ad counts as visible only if its view exists and has a View parent. The
                    // power and keyguard services are then passed to the visibility check, and a
                    // missing service is passed as null.
                    if (adView != null && (parent = adView.getParent()) instanceof View) {
                        View adParent = (View) parent;
                        v4 utils = AdIdHelper.viewUtils();
                        Context context = adParent.getContext();
                        utils.getClass();
                        Context applicationContext = context.getApplicationContext();
                        PowerManager powerManager = applicationContext != null
                                ? (PowerManager) applicationContext.getSystemService("power") : null;
                        Object systemService = context.getSystemService("keyguard");
                        visible = v4.m(adParent, powerManager,
                                systemService instanceof KeyguardManager ? (KeyguardManager) systemService : null);
                    } else {
                        visible = false;
                    }
                    // A hidden or paused banner is not reloaded now; the refresh is queued again
                    // after 60000 ms, which is one minute.
                    if (!visible || bannerManager.paused) {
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
                    // Types 18 to 21 mirror types 12 to 15 for a NativeAdLoader instead of a
                    // NativeAdManager, with the same listener checks and RemoteException handling.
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
                LogUtil.d("BluetoothTestJob", "Bluetooth Test Job running");
                // Type 23 reads test bits from the job extras. Bit 1 runs a scan test and bit 2
                // runs a transmitter test. For example, type 3 runs both, with a 10 second pause
                // between them. Type 0 counts as handled but runs nothing, while a value such as
                // 4, with neither bit set, logs "Unknown test type".
                JobParameters jobParameters = (JobParameters) this.arg;
                int testType = BluetoothTestJobHelper.getTestType(jobParameters.getExtras());
                boolean handled = testType == 0;
                if ((testType & 1) == 1) {
                    handled = true;
                    // The LeScanner singleton is created lazily here and again before the
                    // transmitter test, so either test can run first.
                    if (LeScanner.instance == null) {
                        LeScanner.instance = new LeScanner();
                    }
                    LeScanner leScanner = LeScanner.instance;
                    BluetoothTestJob job = (BluetoothTestJob) this.target;
                    leScanner.initialize(job);
                    // The result is cleared before scanning, so the wait loop below only ends
                    // early on a result reported by this scan.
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
                                    // The elapsed time is checked after each one-second sleep, so
                                    // the loop exits on the first poll past 5000 ms. An
                                    // interrupted sleep is ignored and polling continues.
                                    if (System.currentTimeMillis() - currentTimeMillis > 5000) {
                                        break;
                                    }
                                }
                                // An IllegalStateException from starting or stopping the scan is
                                // ignored; a NullPointerException is logged. Either way the test
                                // moves on.
                                bluetoothLeScanner.stopScan(scanCallback);
                            } catch (IllegalStateException unused2) {
                            } catch (NullPointerException e) {
                                LogUtil.e("e", "NullPointerException. Cannot run scan test.", e);
                            }
                        }
                    }
                }
                if ((testType & 2) == 2) {
                    if (handled) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException unused3) {
                        }
                    }
                    handled = true;
                    if (LeScanner.instance == null) {
                        LeScanner.instance = new LeScanner();
                    }
                    LeScanner.instance.runTransmitterTest((BluetoothTestJob) this.target);
                }
                if (!handled) {
                    LogUtil.w("BluetoothTestJob", "Unknown test type:" + testType + "  Exiting.");
                }
                // The job is always finished here, whatever tests ran or failed.
                BluetoothTestJobHelper.finishJob((BluetoothTestJob) this.target, jobParameters);
                return;
            default:
                // Any other type opens PopupActivity from the bridge's activity, passing arg as
                // the "sctn" extra. Request code 400 is what the activity will receive in
                // onActivityResult.
                MainActivity activity = ((JsBridge) this.target).activity;
                String str = (String) this.arg;
                activity.getClass();
                Intent popupIntent = new Intent(activity, PopupActivity.class);
                popupIntent.putExtra("sctn", str);
                activity.startActivityForResult(popupIntent, 400);
                return;
        }
    }

    /**
     * Builds a type 5 task: message is used in the log text and violation is thrown when the task
     * runs.
     */
    public DispatchTask(String message, Violation violation) {
        this.type = 5;
        this.arg = message;
        this.target = violation;
    }
}
