package io.selvedex.sdk.core;

/**
 * The session provider the session generator is built with.
 */
public class SessionProvider {
}
