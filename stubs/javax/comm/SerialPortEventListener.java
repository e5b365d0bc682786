// Stand-in for the javax.comm serial API (no registry serves it): receives the events of a serial port.
package javax.comm;

import java.util.EventListener;

/**
 * Receives the events of a serial port.
 */
public interface SerialPortEventListener extends EventListener {

	void serialEvent(SerialPortEvent event);
}
