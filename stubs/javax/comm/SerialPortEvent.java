// Stand-in for the javax.comm serial API (no registry serves it): an event of a serial port.
package javax.comm;

import java.util.EventObject;

/**
 * An event of a serial port; only DATA_AVAILABLE is generated.
 */
public class SerialPortEvent extends EventObject {

	/** Bytes are waiting in the port's input stream. */
	public static final int DATA_AVAILABLE = 1;

	private final int eventType;

	public SerialPortEvent(SerialPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return this.eventType;
	}
}
