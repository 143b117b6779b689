// Stand-in for the support library's menu callback (renamed) (outside code).
package menu;

public interface MenuCallback {
    void onMenuModeChange(MenuBuilder menu);
}
