// Stand-in for the javax.comm serial API (no registry serves it): names a port by its device path and
// opens it through jSerialComm, which opens any tty path (a socat pty link included).
package javax.comm;

import java.io.File;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Identifies a serial port by its device path (e.g. /dev/ttyS0).
 */
public class CommPortIdentifier {

	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * getPortIdentifier
	 * @param portName Device path of the port.
	 * @throws NoSuchPortException when no such path exists.
	 */
	public static CommPortIdentifier getPortIdentifier(String portName)
		throws NoSuchPortException {
		// Any existing file passes here; javax.comm accepts only ports its driver enumerated.
		if ((portName == null) || !(new File(portName).exists())) {
			throw new NoSuchPortException("No such port: " + portName);
		}
		return new CommPortIdentifier(portName);
	}

	/**
	 * open
	 * Opens the port as a SerialPort (8N1, blocking reads until set otherwise).
	 * @param appName Owner name (unused).
	 * @param timeout Wait for another owner in ms (unused: a refused open fails at once).
	 * @throws PortInUseException when the port cannot be opened.
	 */
	public CommPort open(String appName, int timeout) throws PortInUseException {
		com.fazecast.jSerialComm.SerialPort port;
		try {
			port = com.fazecast.jSerialComm.SerialPort.getCommPort(this.name);
		} catch (SerialPortInvalidPortException e) {
			throw new PortInUseException("Unable to open port " + this.name + ": " + e.getMessage());
		}
		if (!port.openPort()) {
			throw new PortInUseException("Unable to open port " + this.name);
		}
		return new SerialPort(port);
	}
}
