// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a ResultListener that ignores everything.
package javax.speech.recognition;

/**
 * A ResultListener with empty methods, to override as needed.
 */
public class ResultAdapter implements ResultListener {

	public void resultAccepted(ResultEvent e) {
	}

	public void resultRejected(ResultEvent e) {
	}
}
