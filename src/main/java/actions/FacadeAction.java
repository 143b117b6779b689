/*
 * An observer that hands the component it receives to one of four static SdkFacade steps chosen by
 * kind, passing its own facade along. update casts the component to the type that step takes.
 */
package actions;

import android.content.Context;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.session.IntentDispatcher;
import io.selvedex.sdk.session.SessionAutoEventGenerator;
import io.selvedex.sdk.session.TimerObserver;

/**
 * Runs the facade step selected by kind on the component it is given.
 */
public final class FacadeAction implements IObserver<Object> {
    public final SdkFacade facade;
    public final int kind;

    public FacadeAction(SdkFacade facade, int kind) {
        this.facade = facade;
        this.kind = kind;
    }

    @Override
    public void update(Object component) {
        // Kinds 0 to 2 each pick their own step, and any other kind attaches the open observer. A
        // component whose type does not match its kind fails with ClassCastException.
        switch (kind) {
            case 0:
                SdkFacade.checkPostInstall(facade, (Context) component);
                break;
            case 1:
                SdkFacade.attachSessionObserver(facade, (IntentDispatcher) component);
                break;
            case 2:
                SdkFacade.attachTimerObserver(facade, (TimerObserver) component);
                break;
            default:
                SdkFacade.attachOpenObserver(facade, (SessionAutoEventGenerator) component);
                break;
        }
    }
}
