package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.IObserver;

/**
 * Outcome of an operation: a Success with a value or an Error with a cause.
 */
public abstract class Result<T> {

    public abstract boolean isSucceeded();

    public Result<T> onSuccess(IObserver<? super T> action) {
        if (isSucceeded()) {
            action.update(((Success<T>) this).value);
        }
        return this;
    }

    public Result<T> onFailure(IObserver<? super Throwable> action) {
        if (!isSucceeded()) {
            action.update(((Error<T>) this).cause);
        }
        return this;
    }

    public Result<T> onComplete(IObserver<? super Result<T>> action) {
        action.update(this);
        return this;
    }
}
