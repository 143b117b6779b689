/*
 * Succeeding Result that carries its value.
 */
package io.selvedex.sdk.domain.model;

public final class Success<T> extends Result<T> {
    public final T value;

    public Success(T value) {
        this.value = value;
    }

    public static <T> Success<T> of(T value) {
        return new Success<>(value);
    }

    /**
     * Unchecked cast: the value is Empty.INSTANCE whatever T is, so callers of such a result must
     * not read value as a T.
     */
    public static <T> Result<T> empty() {
        return (Result<T>) new Success<>(Empty.INSTANCE);
    }

    @Override
    public boolean isSucceeded() {
        return true;
    }

    @Override
    public String toString() {
        return "Success(" + value + ")";
    }
}
