package callbacks;

import android.app.Activity;
import android.content.Context;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.core.SdkCore;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.session.SessionAutoEventGenerator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the facade step selected by kind with the value it holds and the component it is given.
 */
public final class ValueAction implements IObserver<Object> {
    public final int kind;
    public final Object value;

    public ValueAction(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void update(Object component) {
        switch (kind) {
            case 2: {
                SessionAutoEventGenerator session = (SessionAutoEventGenerator) component;
                Activity activity = (Activity) value;
                AtomicBoolean running = session.sessionState.sessionActive;
                // A resume while the session still runs (its end-session timer pending) keeps it:
                // the timer is stopped and the resume opens nothing. A running session takes the
                // activity's deeplinks through the intent dispatcher, which skips a link the
                // resume has already opened the session with.
                if (running.get()) session.stopTimer();
                session.sessionState.queued.set(running.get());
                SdkFacade.handleActivityOpen(activity, session);
                session.sessionState.queued.set(running.get());
                break;
            }
            case 3:
                SdkFacade.runReferrerCheck((SdkCore) value, (Context) component);
                break;
            default:
                SdkFacade.persistItem((EventLog) value, (EventDispatcher) component);
                break;
        }
    }
}
