/*
 * Unchecked SdkException carrying a fixed not-initialized message.
 */
package io.selvedex.sdk.exception;

public class NotInitializedException extends SdkException {
    public NotInitializedException() {
        super("Selvedex SDK is not initialized");
    }
}
