/*
 * Receives a tapped local push's properties as one string.
 */
package io.selvedex.sdk.pushapi;

public interface LocalPushMessageListener {
    void onTouchLocalPush(String properties);
}
