package io.selvedex.sdk.device;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Event keys that are sent at once instead of waiting for a full package.
 */
public class PackageIdFilter {
    public final HashSet<String> packageIds = new HashSet<>(Arrays.asList(
            "abx:first_open", "abx:deeplink_open", "abx:end_session"));
}
