// Stand-in for the dynamite module loader's load failure (renamed) (outside code).
package dynamite;

public class LoadException extends Exception {
    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
