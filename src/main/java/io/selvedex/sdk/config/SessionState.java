package io.selvedex.sdk.config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether a session is running, and whether the activity's intents are queued to the intent
 * dispatcher (set on each resume while a session runs) instead of opening a session.
 */
public class SessionState {
    public final AtomicBoolean sessionActive = new AtomicBoolean(false);
    public final AtomicBoolean queued = new AtomicBoolean(false);
}
