package io.selvedex.sdk.domain.model;

/**
 * What shows a campaign: a trigger type ("inappevent") with the event name and its priority.
 */
public class DfnIAMTrigger {
    public final String type;
    public final String eventName;
    public final int priority;

    public DfnIAMTrigger(String type, String eventName, int priority) {
        this.type = type;
        this.eventName = eventName;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return type + ":" + eventName + "(" + priority + ")";
    }
}
