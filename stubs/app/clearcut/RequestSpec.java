// Stand-in for a support-library request description (renamed) (outside code).
package app.clearcut;

public class RequestSpec {
}
