// Stand-in for the javax.comm serial API (no registry serves it): thrown when the port refuses a setting.
package javax.comm;

/**
 * The port does not accept the requested setting.
 */
public class UnsupportedCommOperationException extends Exception {

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
