package io.selvedex.sdk.event;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;

/**
 * One event as the SDK logs it: group ("abx" or "custom"), name, parameters, and the id and UTC
 * time it was stamped with. Order numbers are null until the event model is built, except for
 * paged events that share them.
 */
public class AbxEvent {
    public String eventId;
    public String prevId;
    public String group;
    public String name;
    public Map<String, Object> params;
    public long sessionInterval;
    public long sessionLength;
    public Long sessionOrderNo;
    public Long eventOrderNo;
    public String utcTimestamp;

    public AbxEvent(String group, String name, Map<String, Object> params, long sessionInterval, long sessionLength) {
        long now = System.currentTimeMillis();
        this.eventId = CommonUtils.randomUUIDWithCurrentTime(now);
        this.utcTimestamp = CommonUtils.getCurrentUTCInDBFormat(now);
        this.group = group;
        this.name = name;
        this.params = params;
        this.sessionInterval = sessionInterval;
        this.sessionLength = sessionLength;
    }

    public AbxEvent(String eventId, String prevId, String group, String name, Map<String, Object> params,
                    long sessionInterval, long sessionLength, String utcTimestamp) {
        this.eventId = eventId;
        this.prevId = prevId;
        this.group = group;
        this.name = name;
        this.params = params;
        this.sessionInterval = sessionInterval;
        this.sessionLength = sessionLength;
        this.utcTimestamp = utcTimestamp;
    }

    public AbxEvent(String eventId, String prevId, String group, String name, Map<String, Object> params,
                    long sessionInterval, long sessionLength, long sessionOrderNo, long eventOrderNo,
                    String utcTimestamp) {
        this(eventId, prevId, group, name, params, sessionInterval, sessionLength, utcTimestamp);
        this.sessionOrderNo = sessionOrderNo;
        this.eventOrderNo = eventOrderNo;
    }

    @Override
    public String toString() {
        return group + ":" + name;
    }
}
