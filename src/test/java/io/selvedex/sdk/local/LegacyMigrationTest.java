/*
 * Checks that on its first resume the SDK reads an older SQLite store once and moves its contents
 * into the current state. Stored ids go to the data registry, the user profile goes to the current
 * user property model, and the queued event goes to the send queue. The old tables are then
 * dropped. The test writes the old schema itself after the SDK has settled, then resumes an
 * activity and flushes, so the migrated event and the new session events reach the test server in
 * one batch that the assertions read in order.
 */
package io.selvedex.sdk.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyMigrationTest extends SdkTestBase {

    /**
     * Opens the database file by the name the migration reads, creating it if it is absent. Mode 0
     * makes it private and no cursor factory is passed. It is used both to seed the old tables
     * and, at the end, to check that they were dropped.
     */
    static SQLiteDatabase legacy() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("abrix.v2.sql", 0, null);
    }

    @Test
    public void oldStoreIsReadOnceIntoRegistryPropertiesAndQueueThenDropped() throws Exception {
        // Waits for the SDK's startup work before seeding, so the tables exist when the resume
        // below starts the migration.
        settle(sdk);
        SQLiteDatabase v1 = legacy();
        v1.execSQL("CREATE TABLE string_store (key TEXT PRIMARY KEY, value TEXT)");
        v1.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        String[][] values = {{"abx_generated_device_id", "adid-v1"}, {"uuid", "uuid-v1"},
                {"last_firstopen_id", "firstopen-v1"}, {"abx:userProfile", "{\"user_id\":\"u1\",\"level\":3}"},
                {"user_snapshot_id", "snapshot-v1"}};
        for (String[] kv : values) v1.execSQL("INSERT INTO string_store (key, value) VALUES (?, ?)", kv);
        // Parameter values in the old format carry a type suffix. The assertions expect "1000_l"
        // to arrive as "long:1000" and "book_s" as "string:book", and the profile's plain JSON
        // values to gain a "string:" or "long:" prefix.
        v1.execSQL("INSERT INTO events (data) VALUES (?)", new Object[]{"{\"log_id\":\"v1-event\",\"prev_id\":null,"
                + "\"group\":\"abx\",\"event_name\":\"purchase\",\"param\":{\"price\":\"1000_l\",\"item\":\"book_s\"},"
                + "\"event_datetime\":\"20250101000000000\",\"user_properties\":{\"level\":\"3_l\"}}"});
        v1.close();

        // Resuming triggers the migration and opens a session, which queues start_session and
        // daily_first_open after the migrated event.
        resumed();
        flushAll();

        EventDispatcher registry = controller().dataRegistry;
        assertEquals("adid-v1", registry.getString(EventType.STRING_ADID, null));
        assertEquals("uuid-v1", registry.getString(EventType.STRING_UUID, null));
        assertEquals("firstopen-v1", registry.getString(EventType.STRING_LAST_FIRSTOPEN_ID, null));
        assertEquals("snapshot-v1", sdk.getCurrentUserPropertyModel().snapshotId);
        assertTrue(registry.getBoolean(EventType.BOOLEAN_IS_MIGRATED, false));
        Map<String, Object> profile = new HashMap<>();
        profile.put("user_id", "string:u1");
        profile.put("level", "long:3");
        assertEquals(profile, sdk.getCurrentUserPropertyModel().properties);

        // The old event comes first, so it was queued before the new session began. The second
        // event is the new session's start and carries open_type basic_open.
        assertEquals(Arrays.asList("abx:purchase", "abx:start_session", "abx:daily_first_open"), sentNames());
        JSONObject old = sentEvents().get(0);
        assertEquals("v1-event", old.getString("log_id"));
        assertEquals("long:1000", old.getJSONObject("param").getString("price"));
        assertEquals("string:book", old.getJSONObject("param").getString("item"));
        assertEquals("string:basic_open", sentEvents().get(1).getJSONObject("param").getString("abx:open_type"));
        // A count of zero means both old tables are gone, so a later start has nothing left to
        // migrate a second time.
        try (Cursor tables = legacy().rawQuery("SELECT name FROM sqlite_master WHERE name IN ('string_store', 'events')", null)) {
            assertEquals(0, tables.getCount());
        }
    }
}
