// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a problem with the audio of an engine.
package javax.speech;

/**
 * A problem with the audio input or output of an engine.
 */
public class AudioException extends Exception {

	public AudioException(String message) {
		super(message);
	}
}
