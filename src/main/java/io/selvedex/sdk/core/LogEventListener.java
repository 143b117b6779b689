/*
 * Sends each added, removed or changed value to AbxLog.d and each error message to AbxLog.e.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;

public class LogEventListener implements StringEventListener {

    @Override
    public void onAdded(String value) {
        AbxLog.d(value, true);
    }

    @Override
    public void onRemoved(String value) {
        AbxLog.d(value, true);
    }

    @Override
    public void onChanged(String value) {
        AbxLog.d(value, true);
    }

    @Override
    public void onError(String message) {
        AbxLog.e(message, true);
    }
}
