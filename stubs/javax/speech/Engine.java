// Stand-in for javax.speech (JSAPI 1.0; no registry serves it): a speech engine, paused or resumed.
package javax.speech;

/**
 * A speech engine; it starts paused.
 */
public abstract class Engine {

	private volatile boolean resumed = false;

	/**
	 * allocate
	 * Gets the engine ready (nothing to do in this stand-in).
	 */
	public void allocate() {
	}

	public void pause() {
		this.resumed = false;
	}

	/**
	 * resume
	 * @throws AudioException when the engine's audio cannot be started.
	 */
	public void resume() throws AudioException {
		// JSAPI throws EngineStateError when unallocated; not here.
		this.resumed = true;
	}

	protected boolean isResumed() {
		return this.resumed;
	}
}
