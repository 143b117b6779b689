/*
 * Checks that ActionModeCallbackWrapper passes create, prepare and click to the wrapped callback
 * and returns its results, and that on destroy it tears down the host's floating toolbar. Destroy
 * calls the wrapped callback while host.actionMode still points at the mode, then clears it and
 * calls focusTracker. The pending show runnable is removed, and the toolbar view fades out on the
 * main looper until it is gone and fadeAnimator is released.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import actionmode.ActionMode;
import actionmode.ActionModeCallbackImpl;
import menu.MenuBuilder;

@RunWith(RobolectricTestRunner.class)
public class ActionModeCallbackWrapperTest {

    @Test
    public void forwardsAndTearsDownFloatingToolbarOnDestroy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        List<String> calls = new ArrayList<>();
        ActionModeHost host = new ActionModeHost();
        ActionMode mode = new ActionMode();
        // Each method records its call, and the destroy entry notes whether host.actionMode is
        // still this mode when the wrapped callback runs.
        ActionModeCallbackImpl callback = new ActionModeCallbackImpl() {
            public boolean onCreateActionMode(ActionMode m, MenuBuilder menu) { calls.add("create"); return false; }
            public boolean onPrepareActionMode(ActionMode m, MenuBuilder menu) { calls.add("prepare"); return true; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { calls.add("click"); return true; }
            public void onDestroyActionMode(ActionMode m) { calls.add("destroy " + (host.actionMode == m)); }
        };
        ActionModeCallbackWrapper wrapper = new ActionModeCallbackWrapper(host, callback);
        // The three methods return false, true and true, which shows that each result is the
        // wrapped callback's own.
        assertFalse(wrapper.onCreateActionMode(mode, new MenuBuilder()));
        assertTrue(wrapper.onPrepareActionMode(mode, new MenuBuilder()));
        assertTrue(wrapper.onActionItemClicked(mode, null));

        host.window = activity.getWindow();
        host.actionMode = mode;
        host.floatingToolbarView = new View(activity);
        root.addView(host.floatingToolbarView);
        host.floatingToolbar = new PopupWindow(host.floatingToolbarView);
        host.showToolbarRunnable = () -> calls.add("toolbar shown");
        // Posted with a 100 ms delay; its absence from the call list after idling shows that
        // destroy removed it.
        host.window.getDecorView().postDelayed(host.showToolbarRunnable, 100);
        host.focusTracker = () -> calls.add("finished");
        wrapper.onDestroyActionMode(mode);
        assertNull(host.actionMode);
        assertEquals("[create, prepare, click, destroy true, finished]", calls.toString());
        // Right after destroy the view is still visible, because the hide runs as a fade on the
        // main looper.
        assertEquals(View.VISIBLE, host.floatingToolbarView.getVisibility());

        // Two seconds of looper time let the fade finish: alpha reaches 0, the view becomes GONE
        // and the animator reference is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, calls.size());
        assertEquals(0f, host.floatingToolbarView.getAlpha(), 0f);
        assertEquals(View.GONE, host.floatingToolbarView.getVisibility());
        assertNull(host.fadeAnimator);
    }
}
