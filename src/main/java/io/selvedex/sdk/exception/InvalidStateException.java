package io.selvedex.sdk.exception;

/**
 * Thrown by a state that cannot run the command it was given.
 */
public class InvalidStateException extends SdkException {
    public InvalidStateException() {
        super("command not allowed in the current state");
    }
}
