/*
 * Hosts ad content in a ViewSwitcher and passes every intercepted touch to a g5 object, which is
 * built with the two strings. It also drives a d6 object from window attachment. Its d flag
 * follows attach and detach, and its e flag is set at construction. b() runs once both flags are
 * true, and c() runs on each detach. removeAllViews destroys any f8 children after removing them.
 */
package ads.webview;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ViewSwitcher;

import com.google.android.gms.internal.ads.d6;
import com.google.android.gms.internal.ads.f8;
import com.google.android.gms.internal.ads.g5;

import java.util.ArrayList;

public final class AdContainerView extends ViewSwitcher {
    public final g5 touchHandler;
    public final d6 layoutMonitor;
    public boolean touchEnabled;

    public AdContainerView(Context context, String str, String str2,
                           ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener,
                           ViewTreeObserver.OnScrollChangedListener onScrollChangedListener) {
        super(context);
        this.touchHandler = new g5(context);
        this.touchHandler.c = str;
        this.touchHandler.d = str2;
        this.touchEnabled = true;
        // Only an Activity context is handed to d6; any other context gives it null in that slot.
        if (context instanceof Activity) {
            this.layoutMonitor = new d6((Activity) context, this, globalLayoutListener, onScrollChangedListener);
        } else {
            this.layoutMonitor = new d6(null, this, globalLayoutListener, onScrollChangedListener);
        }
        // b() runs here only if d is already true; otherwise onAttachedToWindow calls it once the
        // view is attached, since e is now true.
        this.layoutMonitor.e = true;
        if (this.layoutMonitor.d) {
            this.layoutMonitor.b();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.layoutMonitor != null) {
            this.layoutMonitor.d = true;
            if (this.layoutMonitor.e) {
                this.layoutMonitor.b();
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.layoutMonitor != null) {
            this.layoutMonitor.d = false;
            this.layoutMonitor.c();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Touches are only observed when touchEnabled is set. Returning false in every case leaves
        // the events to flow on to the children.
        if (this.touchEnabled) {
            this.touchHandler.d(motionEvent);
        }
        return false;
    }

    @Override
    public final void removeAllViews() {
        View childAt;
        // The f8 children are collected before super.removeAllViews, because getChildAt can no
        // longer reach them after removal. They are destroyed only once they are detached.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            childAt = getChildAt(i);
            if ((childAt != null) && (childAt instanceof f8)) {
                arrayList.add(childAt);
            }
        }
        super.removeAllViews();
        int size = arrayList.size();
        int i2 = 0;
        while (i2 < size) {
            Object obj = arrayList.get(i2);
            i2++;
            ((f8) obj).destroy();
        }
    }

}
