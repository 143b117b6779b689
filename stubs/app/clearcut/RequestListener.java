// Stand-in for a support-library request listener type (renamed) (outside code).
package app.clearcut;

public interface RequestListener {
}
