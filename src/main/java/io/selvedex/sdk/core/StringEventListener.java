/*
 * Callback contract for named events being added, removed or changed, plus error messages.
 */
package io.selvedex.sdk.core;

public interface StringEventListener {
    void onAdded(String eventName);

    void onRemoved(String eventName);

    void onChanged(String eventName);

    void onError(String message);

}
