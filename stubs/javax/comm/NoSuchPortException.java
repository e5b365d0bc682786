// Stand-in for the javax.comm serial API (no registry serves it): thrown when no port has the given name.
package javax.comm;

/**
 * No port has the given name.
 */
public class NoSuchPortException extends Exception {

	public NoSuchPortException(String message) {
		super(message);
	}
}
