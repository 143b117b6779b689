// Stand-in for a support-library request source (renamed) (outside code).
package requests;

public interface Source {
}
