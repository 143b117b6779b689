package io.selvedex.sdk.domain.function;

/**
 * A conversion that may throw a checked exception.
 */
public interface DomainFunction<T, U, E extends Exception> {
    U apply(T value) throws E;
}
