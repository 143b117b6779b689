/*
 * Checks PopupTouchListener in the two modes chosen by its first constructor argument. In mode 0
 * it watches touches on a DropDownPopup: holding a press inside the shown 100 by 50 popup switches
 * its input method mode to not needed after a delay, and a release before then cancels the switch.
 * In mode 1 it passes each touch to the AdWebController's touchTracker when one is set. onTouch
 * returns false in every case checked, so the events are not consumed.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.gms.internal.ads.si;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.webview.AdWebController;

@RunWith(RobolectricTestRunner.class)
public class PopupTouchListenerTest {

    private static MotionEvent event(int action, float x, float y) {
        // Builds a MotionEvent at the current uptime with a down time of 0 and no meta state.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void heldPressInsidePopupQueuesResize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownPopup popup = new DropDownPopup();
        popup.popupWindow = new PopupWindow(new View(activity), 100, 50);
        popup.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        PopupTouchListener listener = new PopupTouchListener(0, popup);
        View view = new View(activity);

        // y of 60 lies past the popup's 50-pixel height, so this press starts no delayed switch.
        assertFalse(listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 10, 60)));
        assertFalse(listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 10, 10)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Releasing after 200 ms, before the delay runs out, cancels the switch, so even another
        // second leaves the mode unchanged.
        listener.onTouch(view, event(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE, popup.popupWindow.getInputMethodMode());

        // A press held for 250 ms lets the queued switch run.
        listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(PopupWindow.INPUT_METHOD_NOT_NEEDED, popup.popupWindow.getInputMethodMode());
    }

    @Test
    public void adTouchesGoToTheTouchTracker() {
        List<MotionEvent> tracked = new ArrayList<>();
        AdWebController controller = new AdWebController();
        PopupTouchListener listener = new PopupTouchListener(1, controller);
        MotionEvent down = event(MotionEvent.ACTION_DOWN, 1, 2);
        // Without a touchTracker the event goes nowhere and onTouch still returns false.
        assertFalse(listener.onTouch(null, down));
        // The collector's e method records the tracked events; b stays empty because this test
        // checks only e.
        controller.touchTracker = new si(new si.Collector() {
            public void b(int x, int y, int t) { }
            public void e(MotionEvent e) { tracked.add(e); }
        });
        assertFalse(listener.onTouch(null, down));
        assertEquals(List.of(down), tracked);
    }
}
