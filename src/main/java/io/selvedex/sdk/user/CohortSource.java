package io.selvedex.sdk.user;

/**
 * The cohort (the day of first use) the user belongs to.
 */
public interface CohortSource {
}
