/*
 * Records a processor's open result in a success flag shared with other callbacks. A failed open
 * logs the processor's class and sets the flag to false; a successful open leaves it unchanged.
 * This callback never sets the flag back to true.
 */
package io.selvedex.sdk.initializing;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.processor.EventProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Clears the shared success flag when a processor fails to open.
 */
public class ProcessorOpenCallback implements EventProcessor.OpenCallback {
    public final InitializingABXContext state;
    public final EventProcessor processor;
    public final AtomicBoolean success;

    public ProcessorOpenCallback(InitializingABXContext state, EventProcessor processor, AtomicBoolean success) {
        this.state = state;
        this.processor = processor;
        this.success = success;
    }

    @Override
    public void onOpened(boolean ok) {
        if (!ok) {
            AbxLog.e(processor.getClass().getSimpleName() + " failed to open", true);
            success.set(false);
        }
    }
}
