// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): describes a speech engine.
package javax.speech;

/**
 * Describes a speech engine.
 */
public class EngineModeDesc {
}
