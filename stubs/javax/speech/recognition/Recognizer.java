// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a recognizer that, while resumed, takes
// each line of standard input as an utterance.
package javax.speech.recognition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.speech.AudioException;
import javax.speech.Engine;

/**
 * Recognizes lines of standard input against the rules of its grammars.
 */
public class Recognizer extends Engine {

	private final ArrayList<RuleGrammar> grammars = new ArrayList<RuleGrammar>();
	private Thread reader;

	/**
	 * newRuleGrammar
	 * @param name Grammar name (unused: rules are found through the grammar object).
	 */
	public synchronized RuleGrammar newRuleGrammar(String name) {
		// A repeated name adds another grammar; JSAPI throws IllegalArgumentException.
		RuleGrammar grammar = new RuleGrammar();
		this.grammars.add(grammar);
		return grammar;
	}

	/**
	 * requestFocus
	 * Nothing to do: standard input has one reader.
	 */
	public void requestFocus() {
	}

	/**
	 * commitChanges
	 * Grammar changes take effect at once in this stand-in.
	 * @throws GrammarException when a grammar cannot be used (never here).
	 */
	public void commitChanges() throws GrammarException {
	}

	/**
	 * resume
	 * Starts listening; the first resume starts the thread reading standard input.
	 */
	public synchronized void resume() throws AudioException {
		super.resume();
		if (this.reader == null) {
			this.reader = new Thread(new Runnable() {
				public void run() {
					listen();
				}
			}, "Recognizer");
			this.reader.setDaemon(true);
			this.reader.start();
		}
	}

	/**
	 * listen
	 * Reads lines until standard input ends; a line read while paused is dropped.
	 */
	private void listen() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String text = line.trim();
				if (!isResumed() || (text.length() == 0)) {
					continue;
				}
				String[] words = text.split("\\s+");
				ArrayList<RuleGrammar> current;
				synchronized (this) {
					current = new ArrayList<RuleGrammar>(this.grammars);
				}
				for (RuleGrammar grammar : current) {
					if (grammar.recognize(words)) {
						break;
					}
				}
			}
		} catch (IOException e) {
			//standard input is gone: nothing more to hear
		}
	}
}
