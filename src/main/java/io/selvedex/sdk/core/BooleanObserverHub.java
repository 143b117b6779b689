/*
 * Holds one shared list of Boolean observers, empty at first and reached through the holder's
 * static instance; nothing here notifies them.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.IObserver;

import java.util.ArrayList;
import java.util.List;

public class BooleanObserverHub {
    public List<IObserver<Boolean>> observers;

    public BooleanObserverHub(){
        this.observers = new ArrayList<>();
    }

    public static class InstanceHolder {
        final public static BooleanObserverHub instance = new BooleanObserverHub();
    }

}
