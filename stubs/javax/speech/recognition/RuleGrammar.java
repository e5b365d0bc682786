// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a named set of rules; while enabled, an
// utterance equal to an alternative of one of its rules is delivered to its listeners.
package javax.speech.recognition;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A named set of rules, with the listeners of its results.
 */
public class RuleGrammar {

	private final LinkedHashMap<String, Rule> rules = new LinkedHashMap<String, Rule>();
	private final ArrayList<ResultListener> listeners = new ArrayList<ResultListener>();
	private volatile boolean enabled = false;

	RuleGrammar() {
	}

	public synchronized void addResultListener(ResultListener listener) {
		this.listeners.add(listener);
	}

	public void setEnabled(boolean enabled) {
		// Takes effect at once; JSAPI applies it only after commitChanges.
		this.enabled = enabled;
	}

	/**
	 * setRule
	 * Adds the rule under the name, replacing one of the same name.
	 */
	public synchronized void setRule(String ruleName, Rule rule, boolean isPublic) {
		// isPublic is ignored; JSAPI recognizes only public rules directly.
		this.rules.put(ruleName, rule);
	}

	public synchronized String[] listRuleNames() {
		return this.rules.keySet().toArray(new String[0]);
	}

	/**
	 * ruleForJSGF
	 * Reads a rule of alternatives of plain words, "a b | c".
	 * @throws GrammarException for an empty alternative or JSGF this stand-in does not read.
	 */
	public Rule ruleForJSGF(String text) throws GrammarException {
		if (text == null) {
			throw new GrammarException("No rule text.");
		}
		String[] parts = text.split("\\|", -1);
		String[][] alternatives = new String[parts.length][];
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0) {
				throw new GrammarException("Empty alternative in rule \"" + text + "\".");
			}
			if (part.matches(".*[<>\\[\\]()*+=;/{}].*")) {
				throw new GrammarException("Only alternatives of plain words are read: \"" + text + "\".");
			}
			alternatives[i] = part.split("\\s+");
		}
		return new Rule(alternatives);
	}

	/**
	 * recognize
	 * When enabled and a rule matches the words, delivers them as an accepted result.
	 * @return whether a rule matched.
	 */
	boolean recognize(String[] words) {
		if (!this.enabled) {
			return false;
		}
		String[] matched = null;
		ArrayList<ResultListener> targets;
		synchronized (this) {
			for (Rule rule : this.rules.values()) {
				matched = rule.match(words);
				if (matched != null) {
					break;
				}
			}
			targets = new ArrayList<ResultListener>(this.listeners);
		}
		if (matched == null) {
			return false;
		}
		ResultToken[] tokens = new ResultToken[matched.length];
		for (int i = 0; i < matched.length; i++) {
			tokens[i] = new ResultToken(matched[i]);
		}
		ResultEvent event = new ResultEvent(new FinalRuleResult(tokens));
		for (ResultListener listener : targets) {
			listener.resultAccepted(event);
		}
		return true;
	}
}
