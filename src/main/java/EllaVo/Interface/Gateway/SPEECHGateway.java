/*
 * Connects the program to a Java Speech API synthesizer and recognizer. initialize obtains and
 * allocates whichever engines exist and creates an "ELLAVO" rule grammar. sendPacket drives them
 * through SPEECH packets whose COMMAND is START, STOP, ADDRULE or TTS. The result listener turns
 * each accepted recognition into a SPEECH input packet, which is passed on through inputReceived.
 */
package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;
import EllaVo.Value.ValueString;

import javax.speech.AudioException;
import javax.speech.Central;
import javax.speech.EngineList;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.ResultAdapter;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;

public class SPEECHGateway extends InputOutputGateway {

    public SPEECHGateway() {
        super();
        setName("SPEECH");
    }

    /**
     * Created in initialize right after the recognizer is allocated, and every rule added through
     * ADDRULE goes into it.
     */
    private RuleGrammar gram = null;

    private Recognizer reco = null;

    private Synthesizer synth = null;

    /**
     * Joins the best tokens' written text with single spaces, so tokens "lights" and "on" give
     * "lights on". The text becomes the INPUT segment of a new SPEECH packet, and any failure is
     * printed rather than thrown.
     */
    private ResultListener ruleListener = new ResultAdapter() {
        public void resultAccepted(ResultEvent e) {
            try {
                FinalRuleResult result = (FinalRuleResult) e.getSource();
                ResultToken[] tokens = result.getBestTokens();

                String text = "";
                for (int i = 0; i < tokens.length; i++) {
                    text += tokens[i].getWrittenText();
                    if (i + 1 < tokens.length) {
                        text += " ";
                    }
                }

                Packet p = new Packet();
                p.setType("SPEECH");
                p.setSegment("INPUT", new ValueString(text));

                inputReceived(p);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void resultRejected(ResultEvent e) {
            // rejected results are ignored
        }
    };

    public boolean initialize(Value id) {
        synth = null;
        if (id == null) {
            try {
                EngineList list = Central.availableSynthesizers(null);
                // Takes the first synthesizer the registry lists for any mode; an empty list
                // leaves synth null and only logs error 300.
                SynthesizerModeDesc mode = list.isEmpty() ? null : (SynthesizerModeDesc) list.get(0);
                if (mode == null) {
                    Debug.error(300, "\"No text-to-speech engine found.\"");
                } else {
                    synth = Central.createSynthesizer(mode);
                    synth.allocate();
                }

                // A null mode description asks for a default recognizer, and a null result means
                // none is available.
                reco = Central.createRecognizer(null);
                if (reco == null) {
                    Debug.error(300, "\"No speech recognition engine found.\"");
                } else {
                    reco.allocate();
                    gram = reco.newRuleGrammar("ELLAVO");
                    gram.addResultListener(ruleListener);
                }
            } catch (Exception e) { }
            if ((synth == null) && (reco == null)) {
                return false;
            } else {
                Debug.log(1, "\"Successfully activated text-to-speech gateway.\"");
                return true;
            }
        } else {
            Debug.error(100, "\"No parameters expected for text-to-speech gateway.\"");
        }
        return false;
    }

    public void sendPacket(Packet p) {
        p.unpackData();
        if (p.getType().equals("SPEECH")) {
            if ("START".equals(p.getValue("COMMAND").getValueString())) {
                try {
                    if (reco != null) {
                        // The recognizer takes focus and is resumed, and the grammar is enabled;
                        // commitChanges makes the enabling take effect.
                        reco.requestFocus();
                        reco.resume();

                        gram.setEnabled(true);

                        reco.commitChanges();
                    } else {
                        Debug.error("Speech recognition is not available.");
                    }
                } catch (AudioException e) {
                    Debug.error("There was a problem starting the speech recognition engine.");
                } catch (GrammarException e) {
                    Debug.error("There was a problem starting the speech recognition engine.");
                }
            } else if ("STOP".equals(p.getValue("COMMAND").getValueString())) {
                if (reco != null) {
                    // Pausing stops recognition without deallocating the engine, so a later START
                    // can resume it.
                    reco.pause();
                } else {
                    Debug.error("Speech recognition is not available.");
                }
            } else if ("ADDRULE".equals(p.getValue("COMMAND").getValueString())) {
                try {
                    if (reco != null) {
                        // Names each rule after the current rule count: with two rules already
                        // defined, the new one becomes "RULE2". The JSGF text is parsed by
                        // ruleForJSGF, and the true flag makes the rule public so it can be
                        // matched directly.
                        gram.setRule("RULE"+gram.listRuleNames().length, gram.ruleForJSGF(p.getValue("RULE").getValueString()), true);
                        reco.commitChanges();
                    } else {
                        Debug.error("Speech recognition is not available.");
                    }
                } catch (GrammarException e) {
                    Debug.error("There was a problem adding a speech grammar rule.");
                }
            } else if ("TTS".equals(p.getValue("COMMAND").getValueString())) {
                if (synth != null) {
                    speakText(p.getValue("TEXT").getValueString());
                } else {
                    Debug.error("Speech synthesis is not available.");
                }
            }
        }
    }

    public void speakText(String speak) {
        if (synth != null) {
            // Spoken as plain text with no listener, so nothing reports back when speaking
            // completes.
            synth.speakPlainText(speak, null);
        }
    }
}
