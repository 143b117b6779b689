// Stand-in for the image loader's request tracker (renamed) (outside code); restarts counts restarts.
package connectivity;

public class ConnectivityRequest {
    public int restarts;

    /** Restarts the requests that failed or were paused. */
    public void restart() {
        restarts++;
    }
}
