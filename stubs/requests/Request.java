// Stand-in for a support-library request (renamed) (outside code).
package requests;

public class Request {
}
