package io.selvedex.sdk.pushapi;

/**
 * A local push in big text style.
 */
public class BigTextPushProperties {
    public int eventId;
    public long notificationTime;
    public String title;
    public String contentText;
    public String bigContentTitle;
    public String bigText;
    public String summaryText;
}
