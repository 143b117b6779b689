package io.selvedex.sdk.session;

/**
 * Reaches the session generator of the running SDK.
 */
public class SessionManager {
    public final SessionAutoEventGenerator generator;

    public SessionManager(SessionAutoEventGenerator generator) {
        this.generator = generator;
    }

    public boolean isSessionActive() {
        return generator.sessionState.sessionActive.get();
    }
}
