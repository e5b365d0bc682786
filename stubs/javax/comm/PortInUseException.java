// Stand-in for the javax.comm serial API (no registry serves it): thrown when a port cannot be opened.
package javax.comm;

/**
 * The port could not be opened (another owner holds it, or access is refused).
 */
public class PortInUseException extends Exception {

	public PortInUseException(String message) {
		super(message);
	}
}
