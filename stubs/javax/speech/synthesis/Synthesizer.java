// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a synthesizer that writes what it would
// say to standard output.
package javax.speech.synthesis;

import javax.speech.Engine;

/**
 * Speaks text by writing it to standard output.
 */
public class Synthesizer extends Engine {

	/**
	 * speakPlainText
	 * @param text Text to speak.
	 * @param listener Listener for the speaking events (unused).
	 */
	public void speakPlainText(String text, Object listener) {
		// Prints even when paused, unlike JSAPI.
		System.out.println(text);
	}
}
