/*
 * Declares a single cancel operation, which the upload timer implements.
 */
package io.selvedex.sdk.core;

public interface Cancellable {
    void cancel();
}
