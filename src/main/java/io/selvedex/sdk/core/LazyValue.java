/*
 * Computes the value from its supplier on the first get and returns that same value afterwards.
 * Double-checked locking on a volatile field means that when several threads call get at once for
 * the first time, the supplier runs only once.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.functional.ValueSupplier;

public class LazyValue<T> implements ValueSupplier<T> {

    public ValueSupplier<? extends T> supplier;
    public volatile T value;

    public LazyValue(ValueSupplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    value = result = supplier.get();
                    supplier = null;
                }
            }
        }
        return result;
    }
}
