/*
 * Checks under Robolectric how ClearcutLogger builds its logger and how runExclusive orders work.
 * The first test builds loggers with fo.Z2.value false, with it true, and through the two-argument
 * constructor, then reads the DynamiteClearcutLogger stored in the logger field. The second test
 * nests one runExclusive call inside another and drains the main looper to see when the inner task
 * runs.
 */
package app.clearcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.clearcut.DynamiteClearcutLogger;
import com.google.android.gms.internal.ads.fo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wrappers.ObjectHandle;

@RunWith(RobolectricTestRunner.class)
public class ClearcutLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the logger field to DynamiteClearcutLogger so the tests can read the log source and
     * context handle the constructor passed to it.
     */
    private static DynamiteClearcutLogger module(ClearcutLogger logger) {
        return (DynamiteClearcutLogger) logger.logger;
    }

    @Test
    public void loadsModuleAndRegisters() {
        fo.Z2.value = false;
        ClearcutLogger off = new ClearcutLogger(app);
        assertNull(off.logger);
        assertFalse(off.busy);

        fo.Z2.value = true;
        ClearcutLogger on = new ClearcutLogger(app);
        // Reset straight after construction so the value does not leak into the later
        // constructions or into other tests that share this static.
        fo.Z2.value = false;
        assertTrue(on.busy);
        assertEquals("GMA_SDK", module(on).logSource);
        assertSame(app, ((ObjectHandle) module(on).contextHandle).value);

        // The two-argument constructor still loads the module while fo.Z2.value is false, but it
        // passes no log source, so logSource stays null.
        ClearcutLogger plain = new ClearcutLogger(app, 0);
        assertTrue(plain.busy);
        assertNull(module(plain).logSource);
        assertSame(app, ((ObjectHandle) module(plain).contextHandle).value);
    }

    @Test
    public void runExclusivePostsTasksArrivingWhileOneRuns() {
        ClearcutLogger logger = new ClearcutLogger(0);
        List<String> order = new ArrayList<>();
        logger.runExclusive(() -> {
            order.add("outer");
            // Called while the outer task holds busy, so it is posted to the main looper rather
            // than run; the list lacks "inner" until the looper is idled.
            logger.runExclusive(() -> order.add("inner"));
            order.add("outer done");
        });
        assertEquals("[outer, outer done]", order.toString());
        // busy is cleared once the outer task returns, even though the inner task is still queued.
        assertFalse(logger.busy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[outer, outer done, inner]", order.toString());
        // With busy false and nothing queued, the call runs inline and brings the list to four
        // entries without idling.
        logger.runExclusive(() -> order.add("next"));
        assertEquals(4, order.size());
    }
}
