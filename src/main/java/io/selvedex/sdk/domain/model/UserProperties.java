package io.selvedex.sdk.domain.model;

import java.util.HashMap;

/**
 * User properties to save, by key, their values already typed by prefix.
 */
public class UserProperties extends HashMap<String, Object> {
}
