// Stand-in for a support-library deferred result holder (renamed) (outside code).
package menu;

public class DeferredCallback {
    public Object callback;
}
