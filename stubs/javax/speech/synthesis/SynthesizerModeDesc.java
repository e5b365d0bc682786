// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): describes a synthesizer.
package javax.speech.synthesis;

import javax.speech.EngineModeDesc;

/**
 * Describes a synthesizer.
 */
public class SynthesizerModeDesc extends EngineModeDesc {
}
