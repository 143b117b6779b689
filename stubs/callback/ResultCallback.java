// Stand-in for a support-library result callback (renamed) (outside code).
package callback;

public interface ResultCallback {
    void onResult(Object result);
}
