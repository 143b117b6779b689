// Stand-in for the support library's action menu presenter (renamed) (outside code).
package app.dispatch;

import menu.OptionsMenu;

public class OverflowMenuPresenter {
    public OptionsMenu menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Object pendingOverflowOpener;
}
