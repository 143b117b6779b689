package callbacks;

import android.app.Activity;
import android.content.Context;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.core.SdkCore;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.session.SessionAutoEventGenerator;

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
            case 2:
                SdkFacade.handleActivityOpen((Activity) value, (SessionAutoEventGenerator) component);
                break;
            case 3:
                SdkFacade.runReferrerCheck((SdkCore) value, (Context) component);
                break;
            default:
                SdkFacade.persistItem((EventLog) value, (EventDispatcher) component);
                break;
        }
    }
}
