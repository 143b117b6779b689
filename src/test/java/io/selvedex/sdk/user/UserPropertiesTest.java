/*
 * Checks the user property flow. Saved properties are stored as type-prefixed strings and capped
 * by the configured key limit, then cleared and replaced by prefixed ci properties. Later sent
 * events carry the properties that were current when they were sent.
 */
package io.selvedex.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.core.ServiceLocator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPropertiesTest extends SdkTestBase {

    Map<String, Object> properties() {
        return sdk.getCurrentUserPropertyModel().properties;
    }

    @Test
    public void propertiesAreTypedCappedAndTravelWithLaterEvents() throws Exception {
        resumed();
        ((ServiceLocator) sdk.core).getUserPropertyConfig().maxPropertyKeys = 5;
        assertEquals(5, sdk.getPropertyMaxSize());

        sdk.saveUserProperty(new JSONObject().put("user_id", "u1").put("age", 30).put("vip", true)
                .put("nick", "abcdefgh"));
        settle(sdk);
        // Judging by the sent names below, this save adds to the stored map but sends no property
        // change event of its own.
        sdk.saveUserPropertyWithoutEvent(new JSONObject().put("score", 1.5).put("extra", "x"));
        settle(sdk);
        // Four keys from the first save plus score fill the five slots, so extra, the sixth key,
        // is left out, and nick's eight characters "abcdefgh" are cut to "abcde". Each value
        // carries its type name as a prefix, for example "long:30".
        Map<String, Object> expected = new HashMap<>();
        expected.put("user_id", "string:u1");
        expected.put("age", "long:30");
        expected.put("vip", "boolean:true");
        expected.put("nick", "string:abcde");
        expected.put("score", "double:1.5");
        assertEquals(expected, properties());
        assertTrue(sdk.isLoginIdExist("u1"));
        assertFalse(sdk.isLoginIdExist("u2"));

        sdk.clearUserProperties();
        settle(sdk);
        assertTrue(properties().isEmpty());
        sdk.saveCi(new JSONObject().put("grade", "gold"));
        settle(sdk);
        sdk.event("after");
        flushAll();

        // The saveCi key gets the abxwalterci_ prefix, and grade is the only entry because the
        // clear emptied the map first.
        assertEquals(Collections.singletonMap("abxwalterci_grade", "string:gold"), properties());
        // The two session events come ahead of the property events. Index 2 is the first property
        // change and still carries the capped nick, while index 4, the custom event, carries only
        // the ci property.
        assertEquals(Arrays.asList("abx:start_session", "abx:daily_first_open", "abx:user_property_changed",
                "abx:user_property_changed", "custom:after"), sentNames());
        assertEquals("string:abcde", sentEvents().get(2).getJSONObject("user_properties").getString("nick"));
        JSONObject last = sentEvents().get(4).getJSONObject("user_properties");
        assertEquals("{\"abxwalterci_grade\":\"string:gold\"}", last.toString());
    }
}
