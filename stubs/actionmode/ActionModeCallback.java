// Stand-in for the support library's action mode callback (renamed) (outside code).
package actionmode;

import android.view.MenuItem;

import menu.MenuBuilder;

public interface ActionModeCallback {
    boolean onCreateActionMode(ActionMode mode, MenuBuilder menu);

    boolean onPrepareActionMode(ActionMode mode, MenuBuilder menu);

    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    void onDestroyActionMode(ActionMode mode);
}
