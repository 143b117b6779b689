/*
 * The fixed set of colours a notification can be given.
 */
package io.selvedex.sdk.pushapi;

public enum NotificationColor {
    WHITE, BLACK, BLUE, YELLOW, RED, GREEN
}
