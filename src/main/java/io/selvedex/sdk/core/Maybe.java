package io.selvedex.sdk.core;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.DomainFunction;
import io.selvedex.sdk.functional.ValueSupplier;
import io.selvedex.sdk.functional.Mapper;

/**
 * This class is an Optional polyfill.
 * @param <T> type of the wrapped value
 */
public class Maybe<T> {
    /**
     * Shared empty instance, cast to any type because it holds no value.
     */
    public static final Maybe<?> EMPTY = new Maybe<>();
    final public T value;

    /**
     * initializing non-present member
     */
    public Maybe() {
        this.value = null;
    }

    /**
     * initializing present member
     * @param value wrapped value
     */
    public Maybe(T value) {
        this.value = value;
    }

    /**
     * This is effectively a convenience proxy for following boilerplate:
     * if (value != null) action.update(value);
     * @param action observer receiving the value
     * @return this container
     */
    public Maybe<T> ifPresent(final IObserver<? super T> action) {
        if (this.value != null) {
            action.update(this.value);
        }
        return this;
    }

    /** Apply a conversion to the underlying value if present.
     @param mapper designed to take in this class's payload and produce a mapped payload
     @param <U> specify the target payload type to be wrapped in container
     @return the mapped container, or an empty one
     */
    public<U> Maybe<U> map(final Mapper<? super T, ? extends U> mapper){
        // Throws NullPointerException for a null mapper, even when empty.
        mapper.getClass();
        if (! this.isPresent())  return (Maybe<U>) EMPTY;
        else return of(mapper.apply(this.value));
    }

    /** container constructor*/
    public static<T> Maybe<T> of(final T value) {
        // Never wraps null; null maps to EMPTY.
        return value != null ? new Maybe<>(value) : (Maybe<T>)EMPTY;
    }

    /** container of what the supplier gives; a supplier that throws gives an empty one */
    public static<T> Maybe<T> from(final ValueSupplier<? extends T> supplier) {
        try {
            return of(supplier.get());
        } catch (Exception e) {
            return (Maybe<T>) EMPTY;
        }
    }

    public T orElseGet(final ValueSupplier<? extends T> other) {
        // other is called only when no value is present.
        return this.isPresent() ? this.value : other.get();
    }

    public boolean isPresent() {
        return this.value != null;
    }

    public T orElse(final T other) {
        // other is returned as given, even when null.
        return this.isPresent() ? this.value : other;
    }

    /** Apply a conversion to the underlying value if present.
     This variant takes in any domain_function.
     @param mapper designed to take in this class's payload and produce a mapped payload
     @param <U> specify the target payload type to be wrapped in container
     @param <E> specify the exception type that the domain function may throw
     @return the mapped container, or an empty one when absent or when the mapper throws
     */
    public<U, E extends Exception> Maybe<U> tryMap(DomainFunction<? super T, ? extends U, E> mapper){
        // Throws NullPointerException for a null mapper, even when empty.
        mapper.getClass();
        if (! this.isPresent())  return (Maybe<U>) EMPTY;
        else {
            try {
                // Any Exception from the mapper, checked or unchecked, yields EMPTY.
                return of(mapper.apply(this.value));
            }catch (Exception e) {
                // ignore exception
                return (Maybe<U>) EMPTY;
            }
        }
    }


}
