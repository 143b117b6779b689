/*
 * Event identified by group and name.
 */
package io.selvedex.sdk.domain.model;

public class UserEvent {
    public final String group;
    public final String name;

    public UserEvent(String group, String name) {
        this.group = group;
        this.name = name;
    }

    /**
     * For example, group custom and name login give custom:login, the form EventModel uses for
     * packageId.
     */
    public String key() {
        return group + ":" + name;
    }
}
