/*
 * Covers the DispatchTask types that serve UI support classes. Type 0 opens an overflow popup,
 * type 2 applies an asynchronously loaded font, type 3 forwards a result to a deferred callback,
 * and type 6 runs a Runnable at background priority. The two-argument constructor handles a
 * fragment strict-mode violation. Each task runs synchronously on the test thread except the
 * priority check, which needs its own thread because the priority applies to whichever thread runs
 * the task.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import callback.ResultCallback;
import menu.DeferredCallback;
import menu.OptionsMenu;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskSupportTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void overflowOpenerShowsPopupOnlyWhenMenuViewIsAttached() {
        // Records what the menu's callback receives, so the test can see that the first type 0 run
        // reports the menu.
        List<Object> modeChanges = new ArrayList<>();
        OverflowMenuPresenter presenter = new OverflowMenuPresenter();
        presenter.menu = new OptionsMenu();
        presenter.menu.callback = modeChanges::add;
        presenter.menuView = new View(activity);
        OverflowPopup popup = new OverflowPopup();
        popup.anchor = new View(activity);
        presenter.pendingOverflowOpener = "opener";
        // Menu view not yet attached to a window: the callback still fires, the popup stays hidden
        // and the pending opener is cleared.
        new DispatchTask(0, presenter, popup).run();
        assertEquals(List.of(presenter.menu), modeChanges);
        assertFalse(popup.showing);
        assertNull(presenter.overflowPopup);
        assertNull(presenter.pendingOverflowOpener);

        activity.setContentView((View) presenter.menuView);
        // Attached, but the popup has no anchor: nothing is shown or stored.
        popup.anchor = null;
        new DispatchTask(0, presenter, popup).run();
        assertFalse(popup.showing);
        assertNull(presenter.overflowPopup);

        popup.anchor = new View(activity);
        presenter.pendingOverflowOpener = "opener";
        // Attached with an anchor: the popup is shown, stored as overflowPopup, and the opener is
        // cleared.
        new DispatchTask(0, presenter, popup).run();
        assertTrue(popup.showing);
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.pendingOverflowOpener);
    }

    @Test
    public void asyncFontAndDeferredResult() {
        TextView view = new TextView(activity);
        TextHelper helper = new TextHelper();
        helper.fontStyle = Typeface.BOLD;
        ConnectivityHandle handle = new ConnectivityHandle();
        handle.textHelper = helper;
        handle.viewRef = new WeakReference<>(view);
        // asyncFontPending is false, so the delivered typeface is ignored.
        new DispatchTask(2, handle, Typeface.SERIF).run();
        assertNull(helper.fontTypeface);

        helper.asyncFontPending = true;
        // With asyncFontPending true, the typeface is kept and applied to the view in the helper's
        // fontStyle, so the view ends up bold.
        new DispatchTask(2, handle, Typeface.SERIF).run();
        assertSame(Typeface.SERIF, helper.fontTypeface);
        assertEquals(Typeface.BOLD, view.getTypeface().getStyle());
        // A cleared view reference still lets the helper record the new typeface; only the view
        // update is skipped.
        handle.viewRef = new WeakReference<>(null);
        new DispatchTask(2, handle, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, helper.fontTypeface);

        List<Object> results = new ArrayList<>();
        DeferredCallback deferred = new DeferredCallback();
        deferred.callback = (ResultCallback) results::add;
        new DispatchTask(3, deferred, "result").run();
        assertEquals(List.of("result"), results);
    }

    @Test
    public void strictModeDeathAndBackgroundPriority() throws Exception {
        Violation violation = new Violation(new Fragment(), "bad") {};
        try {
            // The violation is logged under FragmentStrictMode with the fragment name and then
            // rethrown as is, so the caller catches the same object.
            new DispatchTask("com.example.Frag", violation).run();
            fail();
        } catch (Violation thrown) {
            assertSame(violation, thrown);
        }
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("FragmentStrictMode").get(0);
        assertEquals("Policy violation with PENALTY_DEATH in com.example.Frag", log.msg);
        assertSame(violation, log.throwable);

        int[] priority = new int[1];
        // A fresh thread keeps the background priority off the test thread, and reading the
        // priority inside the runnable shows it took effect.
        Thread thread = new Thread(new DispatchTask(6, null,
                (Runnable) () -> priority[0] = Process.getThreadPriority(Process.myTid())));
        thread.start();
        thread.join();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority[0]);
    }
}
