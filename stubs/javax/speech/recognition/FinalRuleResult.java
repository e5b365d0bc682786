// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): an utterance matched by a rule.
package javax.speech.recognition;

/**
 * An accepted utterance that matched a rule, one token per word.
 */
public class FinalRuleResult {

	private final ResultToken[] tokens;

	public FinalRuleResult(ResultToken[] tokens) {
		this.tokens = tokens;
	}

	public ResultToken[] getBestTokens() {
		return this.tokens;
	}
}
