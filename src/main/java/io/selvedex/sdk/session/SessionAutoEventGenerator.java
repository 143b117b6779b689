/*
 * Drives the session lifecycle. startSession sends a start_session event to every registered
 * observer and marks sessionState active. startEndSessionTimer schedules an end_session event one
 * minute later, which notifyEndSession delivers once. Session id, creation and end times, the last
 * ended session id and the sent flag are written through EventDispatcher put and commit, and the
 * constructor reads them back so a new instance resumes from them. stopTimer cancels a pending
 * end, so the session stays active and a later startSession returns early.
 */
package io.selvedex.sdk.session;

import android.app.Activity;
import android.content.Intent;

import io.selvedex.sdk.local.UserPropertiesUpdater;
import io.selvedex.sdk.core.ResultNotifier;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SessionAutoEventGenerator {
  /**
   * Receivers of every session event, called synchronously in list order.
   */
  public List<IObserver<AbxEvent>> observers;
  public EventDispatcher storage;
  public PendingEventHandler listener;
  public io.selvedex.sdk.remote.SessionSender sessionSender;
  public io.selvedex.sdk.core.SessionProvider sessionProvider;
  public UserPropertiesUpdater sessionRepository;;
  public io.selvedex.sdk.config.SessionState sessionState;

  /**
   * Guards notifyEndSession so at most one end_session goes out per started session; startSession
   * resets it.
   */
  public boolean endSessionSent;
  public String currentSessionId;
  public String lastEndSessionId;
  public Timer sessionTimer;
  public TimerTask sessionTimerTask;
  public long sessionCreatedTime;
  /**
   * Last recorded end time in ms, 0 when none; startSession uses it to compute the gap since the
   * previous session.
   */
  public long sessionEndTime;

  public SessionAutoEventGenerator(EventDispatcher storage, PendingEventHandler listener,
                                   io.selvedex.sdk.remote.SessionSender sessionSender,
                                   io.selvedex.sdk.core.SessionProvider sessionProvider,
                                   UserPropertiesUpdater sessionRepository,
                                   io.selvedex.sdk.config.SessionState sessionState) {
    this.storage = storage;
    this.listener = listener;
    this.sessionSender = sessionSender;
    this.sessionProvider = sessionProvider;
    this.sessionRepository = sessionRepository;;
    this.sessionState = sessionState;

    observers = new ArrayList<>();

    // On first run the defaults apply: null ids, zero times, and the end not yet sent.
    currentSessionId = storage.getString(EventType.STRING_LAST_CREATED_SESSION_ID, null);
    lastEndSessionId = storage.getString(EventType.STRING_LAST_END_SESSION_ID, null);
    sessionCreatedTime = storage.getLong(EventType.LONG_LAST_SESSION_CREATED_TIME, 0L);
    sessionEndTime = storage.getLong(EventType.LONG_LAST_SESSION_END_TIME, 0L);
    endSessionSent = storage.getBoolean(EventType.BOOLEAN_IS_END_SESSION_SENT_LAST, false);
  }

  /**
   * Cancels any earlier timer first, so only the latest end is pending. The end event carries
   * sessionEndTime - sessionCreatedTime: a session created at 1,000,000 ms and ended at 1,300,000
   * ms gives 300,000.
   */
  public void startEndSessionTimer() {

    stopTimer();

    AbxEvent abxEvent;
    sessionEndTime = System.currentTimeMillis();

    // The end time is stored now, even if stopTimer later cancels the end event.
    storage.put(new EventLog(EventType.LONG_LAST_SESSION_END_TIME, Long.valueOf(sessionEndTime), 5,
            SessionAutoEventGenerator.class.getName(), true));
    String eventID = CommonUtils.randomUUIDWithCurrentTime(sessionEndTime);
    String timestamp = CommonUtils.getCurrentUTCInDBFormat(sessionEndTime);
    abxEvent = new AbxEvent(eventID, null, "abx", "end_session", null, 0L, sessionEndTime - sessionCreatedTime, timestamp);

    final AbxEvent endEvent = abxEvent;
    this.sessionTimer = new Timer();

    synchronized (this.sessionTimer) {

      this.sessionTimerTask = new TimerTask(){
        @Override
        public void run() {
          AbxLog.w("SessionAutoEventTimer is completed", true);
          // The reference is dropped before notifying; notifyEndSession may still do nothing if an
          // end was already sent.
          sessionTimer = null;
          notifyEndSession(endEvent);
        }
      };

      // end_session is only sent if no new session cancels the timer within one minute
      sessionTimer.schedule(this.sessionTimerTask, 60000L);
    }
  }

  public void stopTimer() {
    AbxLog.w("SessionAutoEventTimer is cancelled", true);
    CommonUtils.cancelTimerTask(this.sessionTimerTask);
    sessionTimerTask = null;
    CommonUtils.cancelTimer(sessionTimer);
    sessionTimer = null;
  }

  /**
   * True only when the activity's intent action equals one of the two push-open actions; a null
   * activity, a null intent or an empty action gives false.
   */
  public final boolean isPushOpenIntent(Activity act){
    Intent intent;
    if(act == null) {
      AbxLog.i("activity is null", true);
      return false;
    }

    intent = act.getIntent();

    if(intent == null){
      AbxLog.i("intent is null", true);
      return false;
    }

    String action = intent.getAction();
    if (CommonUtils.isNullOrEmpty(action)) {
      AbxLog.i("intent action is null",true);
      return false;
    }

    if ("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED".equals(action)) return true;
    if ("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED".equals(action)) return true;

    return false;
  }

  /**
   * Does nothing once an end was sent. The ended session id is stored before observers run, and
   * sessionActive is cleared only after they have the event.
   */
  public final void notifyEndSession(AbxEvent abxEvent) {

    if(endSessionSent) return;

    lastEndSessionId = currentSessionId;
    storage.put(new EventLog(EventType.STRING_LAST_END_SESSION_ID, lastEndSessionId, 5,
            SessionAutoEventGenerator.class.getName(), true));

    for (IObserver<AbxEvent> o : observers)
      o.update(abxEvent);

    sessionState.sessionActive.set(false);

    endSessionSent = true;
    storage.put(new EventLog(EventType.BOOLEAN_IS_END_SESSION_SENT_LAST, Boolean.TRUE, 5,
            SessionAutoEventGenerator.class.getName(), true));
    storage.commit();
  }

  public final void startSession(String openType, Map<String, Object> params) {
    // Returns at once while a session is active, so repeated calls never create a second session.
    if (sessionState.sessionActive.get()) return;

    currentSessionId = CommonUtils.randomUUIDWithCurrentTime();
    storage.put(new EventLog(EventType.STRING_LAST_CREATED_SESSION_ID, currentSessionId, 5,
            SessionAutoEventGenerator.class.getName(), true));

    sessionCreatedTime = System.currentTimeMillis();
    storage.put(new EventLog(EventType.LONG_LAST_SESSION_CREATED_TIME, Long.valueOf(sessionCreatedTime), 5,
            SessionAutoEventGenerator.class.getName(), true));

    sessionSender.prepareSession();

    int minToExpiry = storage.getInt(EventType.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, -1);
    long lastResponseTime = storage.getLong(EventType.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, -1L);

    // Fetches in-app messages when no expiry or last response time is stored, or when the cache
    // has expired. With minToExpiry 30 and the last response at T, the next fetch happens once now
    // exceeds T + 1,800,000 ms.
    if(minToExpiry == -1 || lastResponseTime == -1L || (lastResponseTime + minToExpiry * 60 * 1000) < System.currentTimeMillis()) {
      sessionSender.requestInAppMessage(SessionAutoEventGenerator::onInAppMessageFetched);
    }

    String dfnId = storage.getString(EventType.STRING_DFN_ID, null);
    if (CommonUtils.isNullOrEmpty(dfnId)) {
      sessionSender.requestDfnId();
    }
    // The stored id, possibly null, is still passed on right after a request for a new one is
    // started.
    sessionSender.setDfnId(dfnId);

    // A caller's map is changed in place to carry abx:open_type.
    if(params == null) params = new HashMap<>();
    params.put("abx:open_type", openType);

    // The fourth argument is the milliseconds since the last recorded session end, or 0 if none
    // was ever recorded.
    AbxEvent abxEvent = new AbxEvent("abx",
            "start_session",
            CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX),
            sessionEndTime == 0 ? 0 : (System.currentTimeMillis() - sessionEndTime), 0L);

    // first_open and deeplink_open also record this event id as the last open; other open types
    // store no open id.
    if(openType.equals("first_open")) {
      storage.put(new EventLog(EventType.STRING_LAST_FIRSTOPEN_ID, abxEvent.eventId, 5,
              SessionAutoEventGenerator.class.getName(), true));
      storage.put(new EventLog(EventType.STRING_LAST_OPEN_ID, abxEvent.eventId, 5,
              SessionAutoEventGenerator.class.getName(), true));
    }
    else if(openType.equals("deeplink_open")) {
      storage.put(new EventLog(EventType.STRING_LAST_DEEPLINK_ID, abxEvent.eventId, 5,
              SessionAutoEventGenerator.class.getName(), true));
      storage.put(new EventLog(EventType.STRING_LAST_OPEN_ID, abxEvent.eventId, 5,
              SessionAutoEventGenerator.class.getName(), true));
    }

    // Resets the per-session order counter to 0 for the new session.
    storage.put(new EventLog(EventType.LONG_SESSION_ORDER_NO, Long.valueOf(0L), 5,
            SessionAutoEventGenerator.class.getName(), true));

    for (IObserver<AbxEvent> o : observers) {
      o.update(abxEvent);
    }

    // The session is marked active and the end flag cleared only after observers have the start
    // event; commit then writes all pending values.
    sessionState.sessionActive.set(true);

    endSessionSent = false;
    storage.put(new EventLog(EventType.BOOLEAN_IS_END_SESSION_SENT_LAST, Boolean.FALSE, 5,
            SessionAutoEventGenerator.class.getName(), true));
    storage.commit();
  }

  /**
   * Logs the in-app message result and forwards it to the shared ResultNotifier instance.
   */
  public static void onInAppMessageFetched(Result ret) {
    AbxLog.d("SessionAutoEventGenerator fetchInAppMessage completed: " + ret, true);
    ResultNotifier.InstanceHolder.instance.notifyResult(ret);
  }

  /**
   * Deeplink parameter maps already reported as deeplink_open.
   */
  public final java.util.Set<Map<String, Object>> deeplinkHistory = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

  /**
   * An open event held back until the SDK can report it; handleActivityOpen sends it first.
   */
  public AbxEvent pendingOpen;

  /**
   * Sends an event to every observer without touching session state or storage.
   */
  public final void emit(AbxEvent abxEvent) {
    for (IObserver<AbxEvent> o : observers) o.update(abxEvent);
  }

  /**
   * The field is cleared before emitting, so a held open is delivered at most once.
   */
  public final void flushPendingOpen() {
    AbxEvent open = pendingOpen;
    pendingOpen = null;
    if (open != null) emit(open);
  }
}
