/*
 * Checks that location fixes sent to the SDK are stored in its event dispatcher, with a new
 * location id for each fix. It also checks that the count and time upload intervals reach the
 * shared upload timer.
 */
package io.selvedex.sdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.core.UploadTimer;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.repository.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationAndIntervalsTest extends SdkTestBase {

    @Test
    public void locationAndIntervalsAreStored() throws Exception {
        resumed();
        EventDispatcher registry = controller().dataRegistry;
        sdk.setEnableLocationListening(true);
        sdk.setLocation(37.5, 127.0);
        // Settling after the first fix lets the id read below be that fix's id.
        settle(sdk);
        String firstId = registry.getString(EventType.STRING_LOCATION_LWID, null);
        sdk.setLocation(35.1, 129.0);
        settle(sdk);
        assertTrue(registry.getBoolean(EventType.BOOLEAN_LOCATION_PERMISSION_GRANTED, false));
        assertEquals(35.1, registry.getDouble(EventType.DOUBLE_LOCATION_LAT, 0), 0);
        assertEquals(129.0, registry.getDouble(EventType.DOUBLE_LOCATION_LNG, 0), 0);
        // The second fix must replace the stored id as well as the coordinates, so the id read
        // after the first fix must differ from the current one.
        assertNotEquals(firstId, registry.getString(EventType.STRING_LOCATION_LWID, null));

        // The timer is one shared instance, so its old count and period are saved here and
        // restored in finally, so that later tests do not see 15 and 120000.
        UploadTimer timer = UploadTimer.instance();
        int count = timer.uploadCount;
        int period = timer.uploadPeriodMillis;
        try {
            sdk.setCountInterval(15);
            sdk.setTimeInterval(120000);
            // These asserts pass with no settle, so the interval setters reach the timer directly.
            assertEquals(15, timer.uploadCount);
            assertEquals(120000, timer.uploadPeriodMillis);
        } finally {
            sdk.setCountInterval(count);
            sdk.setTimeInterval(period);
        }
    }
}
