// Stand-in for the support library's menu builder (renamed) (outside code).
package menu;

public class MenuBuilder {
    public MenuCallback callback;
}
