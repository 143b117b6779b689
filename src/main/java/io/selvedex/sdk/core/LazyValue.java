package io.selvedex.sdk.core;

import io.selvedex.sdk.functional.EventMapConsumer;

public class LazyValue<T> implements EventMapConsumer<T> {

    public EventMapConsumer<? extends T> supplier;
    public volatile T value;

    public LazyValue(EventMapConsumer<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        // Double-checked locking; volatile makes the value set by one thread visible to others.
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    value = result = supplier.get();
                    // The supplier is released once the value has been computed.
                    supplier = null;
                }
            }
        }
        return result;
    }
}
