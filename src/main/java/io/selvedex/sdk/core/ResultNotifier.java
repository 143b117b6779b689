package io.selvedex.sdk.core;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a Result to every registered observer in list order, on the caller's thread.
 */
public class ResultNotifier {
    public List<IObserver<Result<Empty>>> observers;
    public ResultNotifier(){
        observers = new ArrayList<>();
    }

    public static class InstanceHolder {
        /**
         * Created on first access to InstanceHolder.
         */
        final public static ResultNotifier instance = new ResultNotifier();
    }


    /**
     * Notify observers with the result of an operation.
     * @param result the result of the operation
     */
    public void notifyResult(Result<Empty> result) {
        for(IObserver<Result<Empty>> observer : observers) {
            observer.update(result);
        }
    }

}
