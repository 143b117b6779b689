package io.selvedex.sdk.processor;

/**
 * A component set up at initialize: every processor is created, then each is opened and reports
 * whether it can run.
 */
public interface EventProcessor {
    interface OpenCallback {
        void onOpened(boolean success);
    }

    void create();

    void open(OpenCallback callback);
}
