/*
 * Tests AdContainerView inside a Robolectric activity. The touch handler receives the second
 * constructor argument, and intercepted touches reach it only while touchEnabled is set. A layout
 * callback runs on global layout only while the container is attached, and removing children
 * destroys those that implement f8.
 */
package ads.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.f8;
import com.google.android.gms.internal.ads.n8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdContainerViewTest {

    /**
     * Records whether destroy was called, so the test can check that removeAllViews calls it.
     */
    static class AdView extends View implements f8 {
        boolean destroyed;

        AdView(Activity a) { super(a); }
        public VersionInfo S() { return null; }
        public n8 Y() { return null; }
        public View getView() { return this; }
        public void destroy() { destroyed = true; }
    }

    @Test
    public void touchesMonitorAndAdChildren() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda count layout callbacks.
        int[] layouts = new int[1];
        AdContainerView container = new AdContainerView(activity, "c", "d", () -> layouts[0]++, null);
        assertEquals("d", container.touchHandler.d);

        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 3, 4, 0);
        // Intercept returns false, so children still get the touch, while the handler keeps the
        // event as lastEvent.
        assertFalse(container.onInterceptTouchEvent(down));
        assertEquals(3f, container.touchHandler.lastEvent.getX(), 0f);
        container.touchEnabled = false;
        container.touchHandler.lastEvent = null;
        container.onInterceptTouchEvent(down);
        assertNull(container.touchHandler.lastEvent);

        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The container is not yet attached, so the global layout does not reach the callback;
        // each later count follows whether the container is in the tree.
        assertEquals(0, layouts[0]);
        root.addView(container);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, layouts[0]);
        root.removeView(container);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, layouts[0]);
        root.addView(container);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, layouts[0]);

        AdView ad = new AdView(activity);
        container.addView(ad);
        container.addView(new View(activity));
        container.removeAllViews();
        assertEquals(0, container.getChildCount());
        assertTrue(ad.destroyed);
        assertNull(ad.getParent());
    }
}
