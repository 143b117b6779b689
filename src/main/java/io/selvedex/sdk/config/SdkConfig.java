package io.selvedex.sdk.config;

/**
 * Limits of the SDK: at most maxPropertyKeys user properties, string values cut to that length.
 */
public class SdkConfig {
    public int maxPropertyKeys = 100;
}
