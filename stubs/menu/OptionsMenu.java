// Stand-in for the support library's menu builder (renamed) (outside code): MenuBuilder under a second name.
package menu;

public class OptionsMenu extends MenuBuilder {
}
