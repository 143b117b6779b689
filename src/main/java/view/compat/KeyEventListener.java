/*
 * Callback that gets a key event and returns a boolean handled flag.
 */
package view.compat;

import android.view.KeyEvent;

public interface KeyEventListener {
    boolean dispatchKeyEvent(KeyEvent event);
}
