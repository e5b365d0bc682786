// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): one recognized word.
package javax.speech.recognition;

/**
 * One recognized word.
 */
public class ResultToken {

	private final String writtenText;

	public ResultToken(String writtenText) {
		this.writtenText = writtenText;
	}

	public String getWrittenText() {
		return this.writtenText;
	}
}
