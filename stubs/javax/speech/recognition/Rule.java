// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a grammar rule, here only alternatives
// of plain word sequences ("lights on | lights off").
package javax.speech.recognition;

/**
 * A rule: alternatives, each a sequence of words.
 */
public class Rule {

	private final String[][] alternatives;

	Rule(String[][] alternatives) {
		this.alternatives = alternatives;
	}

	/**
	 * match
	 * @param words Words of an utterance.
	 * @return the words of the alternative equal to them (ignoring case), or null.
	 */
	String[] match(String[] words) {
		for (String[] alt : this.alternatives) {
			if (alt.length == words.length) {
				int i = 0;
				while ((i < alt.length) && alt[i].equalsIgnoreCase(words[i])) {
					i++;
				}
				if (i == alt.length) {
					return alt;
				}
			}
		}
		return null;
	}
}
