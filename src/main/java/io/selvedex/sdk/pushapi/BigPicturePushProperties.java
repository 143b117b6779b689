package io.selvedex.sdk.pushapi;

/**
 * A local push in big picture style.
 */
public class BigPicturePushProperties {
    public int eventId;
    public long notificationTime;
    public String title;
    public String contentText;
    public String bigContentTitle;
    public String bigPictureUrl;
    public String summaryText;
}
