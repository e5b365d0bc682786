// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a recognition result event.
package javax.speech.recognition;

import java.util.EventObject;

/**
 * A recognition event; its source is the result.
 */
public class ResultEvent extends EventObject {

	public ResultEvent(Object result) {
		super(result);
	}
}
