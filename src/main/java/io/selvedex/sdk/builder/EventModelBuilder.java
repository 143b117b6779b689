/*
 * Turns the AbxEvent held in the event field into an EventModel. It fills in any missing order
 * numbers, id, timestamp and previous id, and attaches the current user properties.
 */
package io.selvedex.sdk.builder;

import io.selvedex.sdk.core.ModelProvider;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.utils.CommonUtils;

/**
 * Builds the model of one event. An event without order numbers takes the next ones from the
 * registry; one without a previous id links to the last logged event.
 */
public class EventModelBuilder {
    public final ModelProvider userProperties;
    public final EventDispatcher registry;
    /**
     * Must be set before build is called; while it is null, build throws NullPointerException.
     */
    public AbxEvent event;

    public EventModelBuilder(ModelProvider userProperties, EventDispatcher registry) {
        this.userProperties = userProperties;
        this.registry = registry;
    }

    public EventModel build() {
        AbxEvent e = event;
        long sessionOrderNo;
        long eventOrderNo;
        // If either order number is missing, both are replaced. Each stored counter is read,
        // incremented and written back, so stored values 4 and 17 give 5 and 18, and the next such
        // event gets 6 and 19.
        if (e.sessionOrderNo == null || e.eventOrderNo == null) {
            sessionOrderNo = registry.getLong(EventType.LONG_SESSION_ORDER_NO) + 1;
            eventOrderNo = registry.getLong(EventType.LONG_EVENT_ORDER_NO) + 1;
            registry.put(new EventLog(EventType.LONG_SESSION_ORDER_NO, sessionOrderNo, 5, EventModelBuilder.class.getName(), false));
            registry.put(new EventLog(EventType.LONG_EVENT_ORDER_NO, eventOrderNo, 5, EventModelBuilder.class.getName(), false));
        } else {
            sessionOrderNo = e.sessionOrderNo;
            eventOrderNo = e.eventOrderNo;
        }
        // A single clock read feeds both the generated id and the timestamp, so the two agree.
        long now = System.currentTimeMillis();
        String eventId = e.eventId != null ? e.eventId : CommonUtils.randomUUIDWithCurrentTime(now);
        String datetime = e.utcTimestamp != null ? e.utcTimestamp : CommonUtils.getCurrentUTCInDBFormat(now);
        // build only reads STRING_PREV_ID and does not store this event's id back into the
        // registry.
        String prevId = e.prevId != null ? e.prevId : registry.getString(EventType.STRING_PREV_ID, null);
        return new EventModel(eventId, prevId, e.group, e.name, e.params, e.sessionInterval, e.sessionLength,
                sessionOrderNo, eventOrderNo, datetime, userProperties.get().properties);
    }
}
