package io.selvedex.sdk.functional;

/**
 * Supplies a value on demand.
 */
public interface EventMapConsumer<T> {
    T get();
}
