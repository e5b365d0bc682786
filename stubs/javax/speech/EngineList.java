// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): the engines Central offers.
package javax.speech;

import java.util.Vector;

/**
 * A list of engine descriptions.
 */
public class EngineList extends Vector<EngineModeDesc> {
}
