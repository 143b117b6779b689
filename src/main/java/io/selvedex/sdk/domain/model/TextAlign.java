/*
 * Text alignments, each with the lowercase name that getValue returns.
 */
package io.selvedex.sdk.domain.model;

public enum TextAlign {
    LEFT("left"), CENTER("center"), RIGHT("right");

    private final String value;

    TextAlign(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
