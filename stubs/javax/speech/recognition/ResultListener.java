// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): receives recognition results.
package javax.speech.recognition;

import java.util.EventListener;

/**
 * Receives recognition results.
 */
public interface ResultListener extends EventListener {

	void resultAccepted(ResultEvent e);

	void resultRejected(ResultEvent e);
}
