package io.selvedex.sdk.config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether a session is running, and whether an intent is queued to open one.
 */
public class SessionState {
    public final AtomicBoolean sessionActive = new AtomicBoolean(false);
    public final AtomicBoolean queued = new AtomicBoolean(false);
}
