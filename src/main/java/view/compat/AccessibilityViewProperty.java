/*
 * Reads one accessibility attribute of a view, chosen by mode, through the ViewProperty base that
 * takes a tag key and a value type.
 */
package view.compat;

import android.view.View;

import com.prinotix.app.sinmungos.R;

public final class AccessibilityViewProperty extends ViewProperty {

    public final int mode;

    /**
     * The no-argument form is fixed to the pane title: its tag key, CharSequence type and mode 1.
     */
    public AccessibilityViewProperty() {
        super(R.id.tag_accessibility_pane_title, CharSequence.class);
        this.mode = 1;
    }

    public AccessibilityViewProperty(int key, int mode) {
        super(key, Boolean.class);
        this.mode = mode;
    }

    @Override
    public final Object readValue(View view) {
        // Mode 0 reads screen-reader focusability, mode 1 the pane title. Every other mode reads
        // the heading flag.
        switch (mode) {
            case 0 : return view.isScreenReaderFocusable();
            case 1 : return view.getAccessibilityPaneTitle();
            default : return view.isAccessibilityHeading();
        }
    }
}
