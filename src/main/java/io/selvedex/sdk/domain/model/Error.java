/*
 * Failing Result holding the Throwable that caused it; a message-only failure is wrapped in a
 * plain Exception by of(String).
 */
package io.selvedex.sdk.domain.model;

public final class Error<T> extends Result<T> {
    public final Throwable cause;

    public Error(Throwable cause) {
        this.cause = cause;
    }

    public static <T> Error<T> of(String message) {
        return new Error<>(new Exception(message));
    }

    public static <T> Error<T> of(Throwable cause) {
        return new Error<>(cause);
    }

    /**
     * Reads the message through cause, the same text toString shows, for example Error(server
     * answered nothing).
     */
    public String getMessage() {
        return cause.getMessage();
    }

    @Override
    public boolean isSucceeded() {
        return false;
    }

    @Override
    public String toString() {
        return "Error(" + cause.getMessage() + ")";
    }
}
