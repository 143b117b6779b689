package io.selvedex.sdk.device;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Event keys that are sent at once instead of waiting for a full package: the opens (first,
 * deeplink and basic open all come as start_session, and the day's first as daily_first_open) and
 * end_session.
 */
public class PackageIdFilter {
    public final HashSet<String> packageIds = new HashSet<>(Arrays.asList(
            "abx:start_session", "abx:daily_first_open", "abx:end_session"));
}
