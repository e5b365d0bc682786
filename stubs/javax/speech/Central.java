// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): hands out the one synthesizer (writes to
// standard output) and the one kind of recognizer (reads lines of standard input) of this stand-in.
package javax.speech;

import javax.speech.recognition.Recognizer;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;

/**
 * Creates speech engines.
 */
public class Central {

	/**
	 * availableSynthesizers
	 * @param require Wanted properties (ignored).
	 * @return the one synthesizer of this stand-in.
	 */
	public static EngineList availableSynthesizers(EngineModeDesc require) {
		EngineList list = new EngineList();
		list.add(new SynthesizerModeDesc());
		return list;
	}

	public static Synthesizer createSynthesizer(EngineModeDesc mode) {
		// Never null; JSAPI returns null when nothing matches.
		return new Synthesizer();
	}

	public static Recognizer createRecognizer(EngineModeDesc mode) {
		return new Recognizer();
	}
}
