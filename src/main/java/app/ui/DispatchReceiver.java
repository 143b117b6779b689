/*
 * Routes system broadcasts to one of several handlers chosen by an integer kind set at
 * construction, casting the stored target to the type that kind expects. Kinds 0 and 1 track
 * network state and trigger a refresh or a request restart when it changes. Kinds 2 and 4 write a
 * boolean on the target from screen-off and user-present broadcasts, and kind 3 fans the intent
 * out to registered receivers. Kind 10 feeds Bluetooth adapter events into crash detection and
 * recovery, and any kind outside 0–10 handles scan-failure intents by restarting scanning.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.internal.ads.a6;
import com.google.android.gms.internal.ads.cj;
import com.google.android.gms.internal.ads.gk;
import com.google.android.gms.internal.ads.ij;
import com.google.android.gms.internal.ads.ok;
import com.google.android.gms.internal.ads.v4;

import app.dispatch.ConnectivityHandle;
import bluetooth.BluetoothCrashResolver;
import bluetooth.LeScanner;
import connectivity.ConnectivityMonitor;
import connectivity.ConnectivityRequest;
import logging.LogUtil;
import scanner.CycledLeScanner;
import sync.ConnectivityLock;

import java.util.Map;

public final class DispatchReceiver extends BroadcastReceiver {

  // Selects which kind of target onReceive handles.
  public int kind;
  /**
   * Cast on each broadcast to the type the current kind expects; a target of any other type fails
   * with ClassCastException in onReceive.
   */
  public final Object target;

  public DispatchReceiver(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * These convenience constructors bind kind 2 to a v4 target and kind 4 to a cj target, matching
   * the casts in onReceive.
   */
  public DispatchReceiver(v4 target) {
    this(2, target);
  }

  public DispatchReceiver(cj target) {
    this(4, target);
  }

  /**
   * Holds the registry's monitor for the whole loop, including each forwarded onReceive call, so
   * changes made under the same lock cannot interleave with the iteration. Every receiver whose
   * filter lists the intent's action gets the call.
   */
  private void dispatchToRegisteredReceivers(Context context, Intent intent) {
    a6 registry = (a6) this.target;
    synchronized (registry) {
      for (Object item : registry.b.entrySet()) {
        Map.Entry entry = (Map.Entry) item;
        if (((IntentFilter) entry.getValue()).hasAction(intent.getAction())) {
          ((BroadcastReceiver) entry.getKey()).onReceive(context, intent);
        }
      }
    }
  }

  /**
   * Requires a non-null action, since a switch on a null String throws NullPointerException;
   * actions other than the three listed are ignored.
   */
  private void handleBluetoothAction(Intent intent) {
    String action = intent.getAction();
    switch (action) {
      case BluetoothAdapter.ACTION_STATE_CHANGED:
        int state =
            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
        // Integer.MIN_VALUE is the default for a missing EXTRA_STATE, so a broadcast without a
        // state is ignored.
        if (state != Integer.MIN_VALUE) {
          switch (state) {
            case BluetoothAdapter.STATE_OFF:
              ((BluetoothCrashResolver) target).lastOffTime = SystemClock.elapsedRealtime();
              break;
            case BluetoothAdapter.STATE_TURNING_ON:
              ((BluetoothCrashResolver) target).lastTurningOnTime = SystemClock.elapsedRealtime();
              break;
            case BluetoothAdapter.STATE_ON:
              // Both timestamps come from elapsedRealtime in milliseconds. For example, off at
              // 10,000 and turning-on at 10,400 gives 400 < 600, so a restart that quick is
              // treated as a crash.
              if ((((BluetoothCrashResolver) target).lastTurningOnTime
                      - ((BluetoothCrashResolver) target).lastOffTime)
                  < 600) {
                BluetoothCrashResolver crashResolver = ((BluetoothCrashResolver) target);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                  LogUtil.log("BluetoothCrashResolver", "BluetoothService crash detected");
                  if (crashResolver.seenDevices.size() > 0) {
                    crashResolver.seenDevices.size();
                  }
                  crashResolver.lastCrashTime = SystemClock.elapsedRealtime();
                  crashResolver.crashCount += 1;
                  // Recovery is started only when none is already running; a crash reported during
                  // recovery only updates the count and time.
                  if (!crashResolver.recovering) {
                    crashResolver.startRecovery();
                  }
                  long timeSinceLastCheck = SystemClock.elapsedRealtime() - crashResolver.lastCheckTime;
                  // If more than 60,000 ms have passed since the last check, the resolver is reset
                  // after the crash has been recorded.
                  if (timeSinceLastCheck > 60000L) {
                    crashResolver.reset();
                  }
                }
              }
              break;
          }
        }
        break;
      case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
        // Discovery events matter only during recovery; outside it, both are ignored.
        if (((BluetoothCrashResolver) target).recovering) {
          ((BluetoothCrashResolver) target).discovering = true;
        }
        break;
      case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
        if (((BluetoothCrashResolver) target).recovering) {
          BluetoothCrashResolver crashResolver = ((BluetoothCrashResolver) target);
          LogUtil.log("BluetoothCrashResolver", "Recovery attempt finished");
          // The device set is cleared under its own lock before recovery is marked finished, so
          // the next detected crash can start a new attempt.
          synchronized (crashResolver.seenDevices) {
            crashResolver.seenDevices.clear();
          }
          crashResolver.recovering = false;
        }
        break;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    switch(this.kind) {
      case 0:
        ConnectivityState state = (ConnectivityState) this.target;
        // The host is refreshed only on a transition, not on every broadcast that reports the same
        // state.
        boolean currentlyOnline = ((OnlineStateProvider) state.provider).getCurrentlyOnline();
        if (currentlyOnline != state.lastState) {
          state.lastState = currentlyOnline;
          ((ActionModeHost) state.host).refresh();
        }
        return;
      case 1:
        // The old value is kept so that only a change is acted on. A change to disconnected is
        // only logged, while a change to connected restarts the request while holding the handle's
        // lock.
        boolean wasConnected = ((ConnectivityMonitor) this.target).connected;
        ((ConnectivityMonitor) this.target).connected = ConnectivityMonitor.isNetworkConnected(context);
        if (wasConnected != ((ConnectivityMonitor) this.target).connected) {
          if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
            Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((ConnectivityMonitor) this.target).connected);
          }

          ConnectivityHandle handle = ((ConnectivityMonitor) target).handle;
          if (((ConnectivityMonitor) target).connected) {
            synchronized ((ConnectivityLock) handle.lock) {
              ((ConnectivityRequest) handle.request).restart();
            }
          }
        }
        return;
      case 2:
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
          ((v4)this.target).b = true;
        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
          ((v4)this.target).b = false;
        }
        return;
      case 3:
        dispatchToRegisteredReceivers(context, intent);
        return;
      case 4:
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
          ((cj)this.target).q = true;
        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
          ((cj)this.target).q = false;
        }
        return;
      default:
        // Every kind outside 0–4 lands in this nested switch; any kind not matched here, including
        // negative values, treats the target as a LeScanner.
        switch(this.kind) {
          case 5:
            ij owner = (ij) this.target;
            owner.b();
            return;
          case 6:
            ((gk) this.target).p(3);
            return;
          case 7:
            ok stateOwner = (ok) this.target;
            stateOwner.g(3);
            return;
          case 8:
            androidx.lifecycle.b0_2.j(context, intent);
            return;
          case 9:
            // The alarm is cancelled on any broadcast delivered to kind 9, whatever its action.
            LogUtil.log("CycledLeScanner", "User switch detected.  Cancelling alarm to prevent potential crash.");
            ((CycledLeScanner) this.target).cancelAlarm();
            return;
          case 10:
            handleBluetoothAction(intent);
            return;
          default:
            String action = intent.getAction();
            // A null action, or one other than onScanFailed and onStartFailed (compared ignoring
            // case), does nothing. A missing errorCode reads as -1 and also returns without
            // action.
            if (action != null) {
              if (action.equalsIgnoreCase("onScanFailed")) {
                int errorCode = intent.getIntExtra("errorCode", -1);
                switch(errorCode) {
                  // Error code 2 for a scan failure, like 4 for a start failure, restarts scanning
                  // and schedules a retry. If scheduleRetry returns false, the break reaches the
                  // restartScanning after the if-chain, so scanning is restarted once more.
                  case 2:
                    ((LeScanner)this.target).restartScanning(context);
                    boolean receiverForCrashExists = LeScanner.scheduleRetry((((LeScanner)this.target)));
                    if (receiverForCrashExists) {
                      return;
                    }
                    break;
                  default:
                    return;
                }
              } else if (action.equalsIgnoreCase("onStartFailed")) {
                int errorCode = intent.getIntExtra("errorCode", -1);
                switch(errorCode) {
                  case 4:
                    ((LeScanner)this.target).restartScanning(context);
                    boolean receiverForCrashExists = LeScanner.scheduleRetry((((LeScanner)this.target)));
                    if (receiverForCrashExists) {
                      return;
                    }
                    break;
                  default:
                    return;
                }
              } else {
                return;
              }
              ((LeScanner)this.target).restartScanning(context);
            }
        }
    }
  }
}
