// Stand-in for the ad SDK's custom template ad (obfuscated eq) (outside code).
package com.google.android.gms.internal.ads;

public class eq implements gp {
    private final String templateId;

    public eq(String templateId) {
        this.templateId = templateId;
    }

    public String O() {
        return templateId;
    }
}
