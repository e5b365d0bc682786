// Stand-in for the javax.comm serial API (no registry serves it): an open serial port; hands the work
// to jSerialComm (settings, blocking streams, data-available events).
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * An open serial port.
 */
public class SerialPort extends CommPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
	public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;

	private final com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener;
	private boolean notifyData = false;
	private boolean listening = false;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
		//reads wait until at least one byte is there, writes until all are out
		port.setComPortTimeouts(
			com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING |
			com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING,
			0,
			0);
	}

	/**
	 * setSerialPortParams
	 * @throws UnsupportedCommOperationException when the port refuses the settings.
	 */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
		throws UnsupportedCommOperationException {
		if (!this.port.setComPortParameters(baudrate, dataBits, stopBits, parity)) {
			throw new UnsupportedCommOperationException(
				"Port " + this.port.getSystemPortPath() + " refused " + baudrate + " baud, " +
				dataBits + " data bits, stop bits " + stopBits + ", parity " + parity);
		}
	}

	public InputStream getInputStream() throws IOException {
		return this.port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return this.port.getOutputStream();
	}

	/**
	 * close
	 * Closes the port, so another owner can open it.
	 */
	public void close() {
		this.port.closePort();
	}

	/**
	 * addEventListener
	 * Sets the one listener of this port.
	 * @throws TooManyListenersException when a listener is already set.
	 */
	public synchronized void addEventListener(SerialPortEventListener listener)
		throws TooManyListenersException {
		if (this.listener != null) {
			throw new TooManyListenersException();
		}
		this.listener = listener;
		updateListening();
	}

	/**
	 * notifyOnDataAvailable
	 * Switches DATA_AVAILABLE events on or off.
	 */
	public synchronized void notifyOnDataAvailable(boolean enable) {
		this.notifyData = enable;
		updateListening();
	}

	/**
	 * updateListening
	 * While a listener is set and events are on, jSerialComm's event thread reports waiting bytes
	 * (it does not read them: the listener reads them from getInputStream).
	 */
	private void updateListening() {
		boolean wanted = this.notifyData && (this.listener != null);
		if (wanted && !this.listening) {
			final SerialPortEventListener target = this.listener;
			this.listening = this.port.addDataListener(new SerialPortDataListener() {
				public int getListeningEvents() {
					return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
				}
				public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
					target.serialEvent(
						new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
				}
			});
		} else if (!wanted && this.listening) {
			this.port.removeDataListener();
			this.listening = false;
		}
	}
}
