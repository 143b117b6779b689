/*
 * Receives a tapped remote push's deeplink information as a string.
 */
package io.selvedex.sdk.pushapi;

public interface RemotePushMessageListener {
    void onTouchRemotePush(String deeplinkInfo);
}
