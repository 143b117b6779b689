package io.selvedex.sdk.state;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What is on screen: whether an in-app message is showing (the one shown flag every displayer
 * sets) and whether a session has started.
 */
public class DisplayState {
    public final AtomicBoolean inAppMessageShown = new AtomicBoolean(false);
    public final AtomicBoolean sessionStarted = new AtomicBoolean(false);
}
