package io.selvedex.sdk.session;

/**
 * The type of ServiceLocator's sessionManager field, which nothing sets or reads.
 */
public class SessionManager {
}
