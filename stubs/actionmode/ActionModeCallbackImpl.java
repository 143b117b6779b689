// Stand-in for an obfuscated library class (merged) (outside code): a plain action mode callback,
// and the ad query (query, pubId, extra params) of the query-ad controller.
package actionmode;

import android.view.MenuItem;

import menu.MenuBuilder;

public class ActionModeCallbackImpl implements ActionModeCallback {
    public Object query;
    public Object pubId;
    public Object params;

    @Override
    public boolean onCreateActionMode(ActionMode mode, MenuBuilder menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, MenuBuilder menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
