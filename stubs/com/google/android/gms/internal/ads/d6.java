// Stand-in for the ad SDK's layout and scroll monitor (obfuscated d6) (outside code); d: attached, e: enabled.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * b adds the layout and scroll listeners to the decor view's observer, or to the view's when there
 * is no activity window; c removes them.
 */
public class d6 {
    private final Activity activity;
    private final View view;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener;
    private ViewTreeObserver observer;
    public boolean d;
    public boolean e;

    public d6(Activity activity, View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener,
              ViewTreeObserver.OnScrollChangedListener scrollListener) {
        this.activity = activity;
        this.view = view;
        this.layoutListener = layoutListener;
        this.scrollListener = scrollListener;
    }

    /** Starts monitoring. */
    public void b() {
        if (observer != null) {
            return;
        }
        View root = activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : view;
        observer = root.getViewTreeObserver();
        if (layoutListener != null) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
        if (scrollListener != null) {
            observer.addOnScrollChangedListener(scrollListener);
        }
    }

    /** Stops monitoring. */
    public void c() {
        if (observer == null) {
            return;
        }
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.removeOnScrollChangedListener(scrollListener);
        }
        observer = null;
    }
}
