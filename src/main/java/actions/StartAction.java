/*
 * An observer that starts work on the component it receives. Kind 0 schedules an upload timer,
 * kind 1 starts the periodic timer through SdkFacade, and any other kind asks an event queue to
 * flush if ready.
 */
package actions;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.core.EventQueue;
import io.selvedex.sdk.core.UploadTimer;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.session.TimerObserver;

/**
 * Starts the timer or the upload selected by kind on the component it is given.
 */
public final class StartAction implements IObserver<Object> {
    public final int kind;

    public StartAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void update(Object component) {
        // The component must match the cast for its kind, or update throws ClassCastException.
        switch (kind) {
            case 0:
                ((UploadTimer) component).schedule();
                break;
            case 1:
                SdkFacade.startPeriodicTimer((TimerObserver) component);
                break;
            default:
                ((EventQueue) component).flushIfReady();
                break;
        }
    }
}
