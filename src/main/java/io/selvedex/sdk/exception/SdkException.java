/*
 * Base unchecked exception of the SDK, built with or without a message.
 */
package io.selvedex.sdk.exception;

public class SdkException extends RuntimeException {
    public SdkException() {
    }

    public SdkException(String message) {
        super(message);
    }
}
