/*
 * Routes accessibility calls for a view to the platform's default AccessibilityDelegate and adds
 * support for custom actions and clickable spans stored in view tags. Event and node-info
 * initialization pass straight through, with the compat node unwrapped to its platform node.
 * performAccessibilityAction tries three sources in order: a tagged action whose id matches, then
 * the platform delegate, then a clickable span named in the arguments. It returns whether any of
 * them handled the action.
 */
package view.compat;

import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.prinotix.app.sinmungos.R;

import accessibility.AccessibilityActionCompat;
import accessibility.NodeInfoCompat;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class AccessibilityDelegateCompat {

    public static final View.AccessibilityDelegate DEFAULT_DELEGATE =
            new View.AccessibilityDelegate();

    public final View.AccessibilityDelegate delegate;

    public final AccessibilityDelegateBridge bridge;


    public AccessibilityDelegateCompat() {
        delegate = DEFAULT_DELEGATE;
        bridge = new AccessibilityDelegateBridge(this);

    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, NodeInfoCompat info) {
        AccessibilityNodeInfo cImpl = info.node;
        delegate.onInitializeAccessibilityNodeInfo(host, cImpl);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The tag holds the list of compat actions attached to this view; with none set, an empty
        // list makes the loop a no-op.
        List<AccessibilityActionCompat> actions =
                (List<AccessibilityActionCompat>) host.getTag(R.id.tag_accessibility_actions);
        if (actions == null) {
            actions = Collections.emptyList();
        }
        boolean actionPerformed = false;
        // A matching tagged action is performed
        for (int i = 0; i < actions.size(); i++) {
            AccessibilityActionCompat candidate = actions.get(i);
            // Below API 21 every candidate's id reads as 0, so only action 0 can match a tagged
            // action there.
            int id = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ? ((AccessibilityNodeInfo.AccessibilityAction) candidate.action).getId()
            : 0;
            if (id == action) {
                // The first candidate with a matching id ends the search even when its perform
                // returns false; later candidates with the same id are never tried.
                actionPerformed = candidate.perform(host, args);
                break;
            }
        }
        // The platform delegate is asked only when no tagged action succeeded. Below API 16 it is
        // never asked, so only the clickable-span path can succeed.
        if (!actionPerformed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionPerformed = delegate.performAccessibilityAction(host, action, args);
        }
        if (!actionPerformed
                && action == R.id.accessibility_action_clickable_span) {
            // A missing span id defaults to -1, which normally finds no entry in the sparse array.
            int clickableSpanId = args.getInt(
                    "ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            SparseArray<WeakReference<ClickableSpan>> spans = (SparseArray<WeakReference<ClickableSpan>>)
                    host.getTag(R.id.tag_accessibility_clickable_spans);
            if (spans != null) {
                WeakReference<ClickableSpan> reference = spans.get(clickableSpanId);
                if (reference != null) {
                    // The span is held weakly, so it may already be collected; in that case the
                    // action is not performed.
                    ClickableSpan clickableSpan = reference.get();
                    if (clickableSpan != null) {
                        // The span must still be among the spans of the view's current text; a
                        // span removed from the text since it was registered is not clicked.
                        CharSequence text = host.createAccessibilityNodeInfo().getText();
                        ClickableSpan[] clickableSpans =
                                text instanceof Spanned
                                        ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class)
                                        : null;
                        boolean canPerform = false;
                        if (clickableSpans != null) {
                            for (int i = 0; i < clickableSpans.length; i++) {
                                if (clickableSpan.equals(clickableSpans[i])) {
                                    canPerform = true;
                                    break;
                                }
                            }
                        }
                        if (canPerform) {
                            clickableSpan.onClick(host);
                            actionPerformed = true;
                        }
                    }
                }
            }
        }
        return actionPerformed;
    }
}
