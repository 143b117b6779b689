/*
 * Exercises compat helpers on Robolectric views. An accessibility delegate's bridge fills events
 * and node info and runs plain clicks, tagged custom actions and tagged clickable spans. The test
 * also covers a resource size, view accessibility properties picked by constructor arguments, and
 * a window insets listener that clears the top inset once the host has a floating toolbar view.
 */
package view.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.prinotix.app.sinmungos.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import accessibility.AccessibilityActionCompat;
import app.ui.ActionModeDelegate;
import app.ui.ActionModeHost;

@RunWith(RobolectricTestRunner.class)
public class ViewCompatTest {
    /**
     * One activity is built per test instance and supplies the context and package name.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void accessibilityDelegateCompat() {
        TextView view = new TextView(activity);
        view.setText("hi");
        // Only the delegate's bridge is set on the view, so every accessibility call below goes
        // through it.
        view.setAccessibilityDelegate(new AccessibilityDelegateCompat().bridge);
        AccessibilityEvent event = AccessibilityEvent.obtain();
        view.onInitializeAccessibilityEvent(event);
        assertEquals(activity.getPackageName(), event.getPackageName().toString());
        assertEquals("hi", view.createAccessibilityNodeInfo().getText().toString());

        // clicks[0] counts click listener and custom command runs, and clicks[1] counts span
        // clicks. An array lets the lambdas change them.
        int[] clicks = new int[2];
        view.setOnClickListener(v -> clicks[0]++);
        // The standard click action reaches the click listener, making clicks[0] equal to 1.
        assertTrue(view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        // A tagged custom action without a command performs nothing; one with a command runs it.
        view.setTag(R.id.tag_accessibility_actions,
                List.of(new AccessibilityActionCompat(new AccessibilityNodeInfo.AccessibilityAction(77, "x"))));
        assertFalse(view.performAccessibilityAction(77, null));
        assertEquals(1, clicks[0]);
        view.setTag(R.id.tag_accessibility_actions, List.of(new AccessibilityActionCompat(
                new AccessibilityNodeInfo.AccessibilityAction(77, "x"), (v, a) -> ++clicks[0] > 0)));
        // The command raises clicks[0] to 2 and returns true because 2 > 0, so the action reports
        // success.
        assertTrue(view.performAccessibilityAction(77, null));
        assertEquals(2, clicks[0]);

        ClickableSpan span = new ClickableSpan() {
            public void onClick(View widget) { clicks[1]++; }
        };
        SpannableString text = new SpannableString("tap here");
        text.setSpan(span, 0, 3, 0);
        view.setText(text);
        // Span ids map to weak references, and the id sent in the bundle under
        // ACCESSIBILITY_CLICKABLE_SPAN_ID picks the span, here id 5.
        SparseArray<WeakReference<ClickableSpan>> spans = new SparseArray<>();
        spans.put(5, new WeakReference<>(span));
        view.setTag(R.id.tag_accessibility_clickable_spans, spans);
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", 5);
        assertTrue(view.performAccessibilityAction(R.id.accessibility_action_clickable_span, args));
        assertEquals(1, clicks[1]);
        // After the text is replaced, the span is no longer in the view's text, so id 5 fails even
        // though the tag still holds it. Id 6 has no entry at all, and clicks[1] stays 1.
        view.setText("plain");
        assertFalse(view.performAccessibilityAction(R.id.accessibility_action_clickable_span, args));
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", 6);
        assertFalse(view.performAccessibilityAction(R.id.accessibility_action_clickable_span, args));
        assertEquals(1, clicks[1]);
    }

    @Test
    public void sizesPropertiesAndInsets() {
        ResourceSize size = new ResourceSize(12);
        // The two reads differ: getValue returns the 12 passed in, while getLatestValue with true
        // returns 0 here.
        assertEquals(12, size.getValue(activity));
        assertEquals(0, size.getLatestValue(activity, true));

        View view = new View(activity);
        view.setScreenReaderFocusable(true);
        // The constructor arguments pick the property: (1, 0) reads screen-reader focus, (1, 2)
        // the heading flag, and the no-argument form the pane title under its tag key.
        assertEquals(true, new AccessibilityViewProperty(1, 0).readValue(view));
        AccessibilityViewProperty paneTitle = new AccessibilityViewProperty();
        assertEquals(R.id.tag_accessibility_pane_title, paneTitle.key);
        view.setAccessibilityPaneTitle("Pane");
        assertEquals("Pane", paneTitle.readValue(view));
        AccessibilityViewProperty heading = new AccessibilityViewProperty(1, 2);
        // The heading reads false until setAccessibilityHeading runs and true after, so the
        // property reads the view's current state each time.
        assertEquals(false, heading.readValue(view));
        view.setAccessibilityHeading(true);
        assertEquals(true, heading.readValue(view));

        ActionModeHost host = new ActionModeHost();
        ActionModeDelegate delegate = new ActionModeDelegate();
        delegate.host = host;
        WindowInsetsListener listener = new WindowInsetsListener(delegate);
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build();
        // With no floating toolbar view on the host, the listener hands back the very same insets
        // object.
        assertSame(insets, listener.onApplyWindowInsets(view, insets));
        host.floatingToolbarView = view;
        // Once the host has a toolbar view, which is visible as a new View is, the top inset 2
        // becomes 0 while left, right and bottom stay 1, 3 and 4.
        WindowInsets changed = listener.onApplyWindowInsets(view, insets);
        assertEquals(Insets.of(1, 0, 3, 4), changed.getSystemWindowInsets());
    }
}
