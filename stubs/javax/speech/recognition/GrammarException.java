// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a grammar that cannot be used.
package javax.speech.recognition;

/**
 * A grammar or rule that cannot be used.
 */
public class GrammarException extends Exception {

	public GrammarException(String message) {
		super(message);
	}
}
