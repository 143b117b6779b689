/*
 * Immutable pair of a local push's event id and its notification time.
 */
package io.selvedex.sdk.pushentity;

public class LocalPushInfo {
    public final int eventId;
    public final long notificationTime;

    public LocalPushInfo(int eventId, long notificationTime) {
        this.eventId = eventId;
        this.notificationTime = notificationTime;
    }
}
