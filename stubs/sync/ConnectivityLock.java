// Stand-in for the image loader's request manager lock (renamed) (outside code).
package sync;

public class ConnectivityLock {
}
