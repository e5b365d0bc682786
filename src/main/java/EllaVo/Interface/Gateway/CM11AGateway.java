package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueX10;
import EllaVo.X10.X10Data;
import EllaVo.X10.X10Queue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Interface a CM11A device across a serial port.
 */
public class CM11AGateway
	extends InputOutputGateway
	implements SerialPortEventListener {

	//members
	private SerialPort port;
	private InputStream inputStream;
	private OutputStream outputStream;

	//const values for state
	private static final int ST_READY = 0;
	private static final int ST_POLL = 1;
	private static final int ST_RECEIVE = 2;
	private static final int ST_TIMERDOWNLOAD = 3;
	private static final int ST_ENABLERING = 4;
	private static final int ST_DISABLERING = 5;
	private static final int ST_EEPROMMACRODOWNLOAD = 6;
	private static final int ST_EXTENDED = 7;
	private static final int ST_STANDARD = 8;
	private static final int ST_SEND = 9;
	private static final int ST_ACK = 10;
	private static final int ST_POWERFAIL = 11;

	//gateway state
	int iState = ST_READY;

	//checksum for sending data
	private int iChecksum = 0;

	//outgoing data
	private int[] bOutBytes;

	//incoming data
	private int iCurrent;
	private int[] bInBytes;

	//wrapper for timeout threads
	class BooleanWrapper {
		volatile boolean answered;
		String output;
		BooleanWrapper(boolean answered) { this.output = ""; this.answered = answered; }
	}

	//reference to most-recent timeout thread
	BooleanWrapper outputResponse;

	//verbose messages
	private boolean moreDebug = false;

	//queue of data to be sent
	private X10Queue requeue;

	/**
	 * CM11AGateway
	 * Constructor.
	 */
	public CM11AGateway() {
		super();
		this.requeue = new X10Queue();
		this.sSource = "CM11A";
	}

	/**
	 * initialize
	 * Opens the port.
	 * @param portname Name of port to open.
	 */
	public boolean initialize(Value portname) {
		//verify argument type
		if (portname instanceof ValueString) {
			//verify port name
			String portName = portname.getString();
			try {
				if (CommPortIdentifier.getPortIdentifier(portName) == null) {
					Debug.log(
						1,
						"\"Unable to access port for CM11A.\"");
					return false;
				}
			} catch (NoSuchPortException e) {
				Debug.log(
					1,
					"\"Port name not found to start CM11A.\"");
				return false;
			}
			//open port
			if (!initPort(portName)) {
				Debug.log(
					1,
					"\"Unable to open port for CM11A.\"");
				return false;
			}
			Debug.log(
				1,
				"\"Successfully activated CM11A.\"");
			return true;
		} else {
			Debug.log(
				1,
				"\"String port name required to activate CM11A.\"");
			return false;
		}
	}

	/**
	 * initPort
	 * Opens and configures the given port.
	 * @param portName Port identity.
	 * @return false when the port cannot be opened and set up.
	 */
	private boolean initPort(String portName) {
		try {
			//open port
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
			// The open waits up to 2000 ms for another owner to release the port. Any failure here
			// closes the port again and makes initialize() report failure.
			this.port = (SerialPort)portId.open("CM11AGateway", 2000);
			//set port parameters
			this.port.setSerialPortParams(
				4800,
				SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1,
				SerialPort.PARITY_NONE);
			//get input and output streams
			this.inputStream = this.port.getInputStream();
			this.outputStream = this.port.getOutputStream();
			//generate events on incoming data
			this.port.addEventListener(this);
			this.port.notifyOnDataAvailable(true);
			return true;
		} catch (NoSuchPortException npe) {
		} catch (PortInUseException piue) {
		} catch (UnsupportedCommOperationException ucoe) {
		} catch (IOException ioe) {
		} catch (TooManyListenersException tmle) {
		}
		if (this.port != null) {
			this.port.close();
		}
		return false;
	}

	/**
	 * timeoutWait
	 * Starts a thread for timeouts.
	 */
	public void timeoutWait() {
		final CM11AGateway.BooleanWrapper watched = outputResponse;
		//run code in a new thread
		(new Thread(new Runnable() {
			// The wrapper is captured when timeoutWait is called, so a later send that replaces
			// outputResponse cannot cancel this timeout. The receive code must set answered on the
			// same wrapper it created.
			public void run() {
				//sleep
				try { Thread.sleep(4000); }
				catch (Exception e) {
					Debug.printCallStack(
						"Interrupted sleep in timeout thread.",
						e);
				}
				//if not ready, handle timeout event
				if (!watched.answered) {
					//clear incoming data buffer and reset state
					iState = ST_READY;
					flushInput();
					//error message
					Debug.error(
						301,
						"Timeout waiting for CM11A to handle output [" +
						watched.output +
						"].  Resetting gateway to default state.");
				}
			}
		})).start();
		//behave like a call(), return and let the new thread run
		Thread.yield();
	}

	/**
	 * serialEvent
	 * Handles Serial Port events generated by incoming data.
	 */ 
	public void serialEvent(SerialPortEvent event) {
		switch(event.getEventType()) {
			case SerialPortEvent.DATA_AVAILABLE:
				try {
					// All bytes already buffered are handled in one event, one at a time, through
					// the state machine.
					while (inputStream.available() > 0) {
						nextByte();
					}
				} catch (Exception e) {
					Debug.printCallStack(
						"Exception reading serial port input.",
						e);
				}
				break;
		}
	}

	/**
	 * sendPacket
	 * Uses packet to send data over the port.
	 * @param packet Packet to process.
	 */
	protected void sendPacket(Packet packet) {
		//get packet type for comparison
		packet = packet.getPacketType();

		//check for X10 data, else check for configuration data
		if (!(packet instanceof X10addressPacket) &&
		    !(packet instanceof X10functionPacket)) {
			// process config packets
			if ((packet.getType() == "CM11A") &&
			    (packet.getValue("DEBUG") != null)) {
				this.moreDebug = packet.getValue("DEBUG").getBoolean();
			}
		} else {
			//wait for state to be ready
			try {
				// Only one transmission can be in flight at a time. The loop polls every 100 ms
				// until the receive side returns the state to READY.
				while (iState != ST_READY) {
					Thread.sleep(100);
				}
			} catch (Exception e) {
				Debug.printCallStack(
					"Exception while waiting for ready state of CM11A.",
					e);
			}
			//change state to prepare a standard transmission
			iState = ST_STANDARD;

			//variables to represent packet values
			int func = 0;
			int device = 0;
			int dims = 0;
			int maxdims = 0;

			//process X10 data packets
			if (packet instanceof X10addressPacket) {
				//cast packet to X10addressPacket
				X10addressPacket ap = (X10addressPacket)packet;
				//create space for two out-going bytes
				bOutBytes = new int[2];
				//get data from packet
				device = ap.getX10().getDeviceCode();
				char house = ap.getX10().getHouseCode();
				//put data into out-going bytes (from CM11A ref.)
				bOutBytes[0] = 0x04;
				// The high nibble holds the house code and the low nibble the device code. For
				// example, house 0x6 and device 0x2 give 0x62.
				bOutBytes[1] =
					(X10Data.houseCodeToByte(house)<<4) |
					(X10Data.deviceCodeToByte(device));
				//reset checksum
				iChecksum = 0;
				//start send with a timeoutWait()
				iState = ST_SEND;
				// A new wrapper is made before timeoutWait so the timeout thread picks up this
				// send and not an older one.
				outputResponse = new BooleanWrapper(false);
				outputResponse.output =
					"ADDR " +
					ap.getX10().toString();
				timeoutWait();
				//send out-going bytes
				sendBytes(bOutBytes);
			} else
			if (packet instanceof X10functionPacket) {
				//cast packet to X10functionPacket
				X10functionPacket fp = (X10functionPacket)packet;
				//create space for two out-going bytes
				bOutBytes = new int[2];
				//get data from packet
				func = fp.getCommand().getCommand();
				char house = fp.getX10().getHouseCode();
				if (fp.getDims() != null) {
					dims = fp.getDims().getNumber();
				}
				//put data into out-going bytes (from CM11A ref.)
				maxdims = 22;
				bOutBytes[0] = 
					((dims * maxdims) / 100) << 3 | 0x06;
				// The high nibble holds the house code and the low nibble the function code.
				bOutBytes[1] =
					(X10Data.houseCodeToByte(house)<<4) |
					(func);
				//reset checksum
				iChecksum = 0;
				//start send with a timeoutWait()
				iState = ST_SEND;
				outputResponse = new BooleanWrapper(false);
				outputResponse.output =
					"FUNC " +
					fp.getX10().getHouseCode() +
					" " +
					fp.getCommand().toString();
				timeoutWait();
				//send out-going bytes
				sendBytes(bOutBytes);
			}
		}
	}

	/**
	 * setClock
	 * Sets clock to same as local machine with no battery timer, no monitored status clear,
	 * leave timer, and set housecode to A.
	 */
	private void setClock() {
		//default start time
		Calendar now = Calendar.getInstance();
		//set up clock
		setClock(
			now.get(Calendar.HOUR_OF_DAY),
			now.get(Calendar.MINUTE),
			now.get(Calendar.SECOND),
			now.get(Calendar.MONTH),
			now.get(Calendar.DAY_OF_MONTH),
			now.get(Calendar.DAY_OF_WEEK),
			'A',
			false,
			false,
			false);
	}

	/**
	 * setClock
	 * Sends data to the CM11A to set the clock.
	 * @param hour Hour for the clock; 0 <= hour <= 23.
	 * @param minute Minute for the clock; 0 <= minute <= 59.
	 * @param second Second for the clock; 0 <= second <= 59.
	 * @param month Month for clock (0 = Jan, 1 = Feb, etc.)
	 * @param day Day of the month (1-31)
	 * @param dayOfWeek Week day (1 = Sun, 2 = Mon, ... 7 = Sat)
	 * @param houseCode Housecode to identify defined macros; usually A; A <= houseCode <= P.
	 * @param clearBatteryTimer Set to "true" to clear battery timer and restart.
	 * @param clearMonitoredStatus Set to "true" to clear monitored status.
	 * @param purgeTimer Set to "true" to purge the timer.
	 */
	private void setClock(
		int hour,
		int minute,
		int second,
		int month,
		int day,
		int dayOfWeek,
		char houseCode,
		boolean clearBatteryTimer,
		boolean clearMonitoredStatus,
		boolean purgeTimer) {
		//set state
		iState = ST_TIMERDOWNLOAD;
		//reset bout
		bOutBytes = new int[7];
		//bOutbytes[0]; Not set until later.
			//0x9b header for timer download.
		//bOutBytes[1]; Not set until later.
			//Time numerical value (primarily seconds).
		//bOutBytes[2]; Not set until later.
			//Minute remainder for bOutBytes[3]; 0 <= value <= 119.
		//bOutBytes[3]; Not set until later.
			//Multiple of 120-minute time for bOutBytes[2]; 0 <= value <= 11.
		//bOutBytes[4]; Not set until later.
			//Day of the year 0 - 255 for first 256 days, avoid 366.
		int next = 0;
		//bOutBytes[5]; Not set until later.
			//2^(dayOfWeek - 1); constraint: 1 <= dayOfWeek <= 7.
			//If day of the year is greater than 255, bit 0x80 is set.
		//bOutBytes[6]; Not set until later.
			//bit 0 for clear monitored status; bit 1 for purge timer;
			//bit 2 for clear battery timer; bits 4-7 for house code.
		//contrain the hour
		if (hour < 0 || hour > 23) {
			throw new IllegalArgumentException("Hour must be between 0 and 23, inclusive.");
		}
		//contrain the minute
		if (minute < 0 || minute > 59) {
			throw new IllegalArgumentException("Minute must be between 0 and 59, inclusive.");
		}
		//contrain the second
		if (second < 0 || second > 59) {
			throw new IllegalArgumentException("Second must be between 0 and 59, inclusive.");
		}
		bOutBytes[0] =
			0x9b;
		bOutBytes[1] =
			second;
		// The time is packed as minutes of the day split into 2-hour blocks. For 14:35, that is
		// 875 minutes, so byte 2 is 875 % 120 = 35 and byte 3 is 7.
		int minutes = (hour * 60) + minute;
		bOutBytes[2] =
			minutes % 120;
		bOutBytes[3] =
			(minutes - (minutes % 120)) / 120;
		// Only the low 8 bits fit here. A day of the year above 255 carries its ninth bit in byte
		// 5 as 0x80.
		bOutBytes[4] =
			X10Data.dayOfYear(month, day) & 0xff;
		switch(dayOfWeek) {
			// The cases use the Calendar constants, so dayOfWeek must follow Calendar numbering
			// (SUNDAY = 1). Any other value leaves the weekday bits at 0.
			case Calendar.SUNDAY: next =  0x01; break;
			case Calendar.MONDAY: next =  0x02; break;
			case Calendar.TUESDAY:  next =  0x04; break;
			case Calendar.WEDNESDAY: next =  0x08; break;
			case Calendar.THURSDAY: next =  0x10; break;
			case Calendar.FRIDAY: next =  0x20; break;
			case Calendar.SATURDAY: next =  0x40; break;
		}
		//check for day of the year past 255
		if (X10Data.dayOfYear(month, day) > 255) {
			next |= 0x80;
		}
		bOutBytes[5] =
			next;
		next = 0;
		// House code goes in bits 4-7 and the option flags in bits 0-2 of the last byte.
		next |= X10Data.houseCodeToByte(houseCode)<<4;
		if (clearBatteryTimer) {
			next |= 0x04;
		}
		if (clearMonitoredStatus) {
			next |= 0x01;
		}
		if (purgeTimer) {
			next |= 0x02;
		}
		bOutBytes[6] =
			next;
		//set checksum
		iChecksum = 0;
		//put into send state
		iState = ST_SEND;
		// No timeout thread is started here. The caller that entered the power-fail state has
		// already started one, on the wrapper the checksum answer must set.
		//send the bytes
		sendBytes(bOutBytes);
	}

	/**
	 * resend
	 * Requeues top item of dequeue.
	 */
	private void resend() {
		//check to see if there is another queue item
		if (!this.requeue.isEmpty()) {
			//set state
			iState = ST_SEND;
			iChecksum = 0;
			//get array of integers
			bOutBytes = (int[])this.requeue.get();
			//send it...
			sendBytes(bOutBytes);
		}
	}

	/**
	 * nextByte
	 * Passes the next byte on to the main receiving method.
	 */
	private void nextByte() {
		int c = 0;
		try {
			//read the byte
			c = (char)inputStream.read();
			//print message if more debug is enabled
			if (this.moreDebug) {
				Debug.log(2, "CM11A Read: " + Debug.hexByte((byte)c));
			}
		} catch (Exception e) {
			Debug.printCallStack(
				"Exception in reading next byte from input stream.",
				e);
		}
		// The state machine runs even if the read threw, in which case c is 0.
		nextInByte(c);
	}

	/**
	 * send
	 * Sends data over the serial port and adds to the checksum.
	 * @param b Data to send.
	 */
	private void send(int b) {
		try {
			//add to checksum (before the write: the answer may come at once)
			iChecksum += b;
			//send
			this.outputStream.write(b);
			//print message if more debug is enabled
			if (this.moreDebug) {
				Debug.log(2, "CM11A Write: " + Debug.hexByte((byte)b));
			}
		} catch (IOException ioe) {
			Debug.printCallStack(
				"Exception during serial port write.",
				ioe);
		}
	}

	/**
	 * sendByte
	 * Sends data over the serial port.  Calls send().
	 * @param b Data to send.
	 */
	private void sendByte(int b) {
		send(b);
	}

	/**
	 * sendBytes
	 * Sends a byte array over the serial port.  Calls send() repeatedly.
	 * @param b Data to send.
	 */
	private void sendBytes(int[] b) {
		for(int i = 0; i < b.length; i++) {
			send(b[i]);
		}
	}

	/**
	 * flushInput
	 * Clears the incoming buffer.
	 */
	final void flushInput() {
		try {
			// Only bytes already available are discarded. Anything arriving later is still
			// delivered as an event.
			while (this.inputStream.available() > 0) {
				this.inputStream.read();
			}
		} catch (Exception e) {
			Debug.printCallStack(
				"Exception in flushing input.",
				e);
		}
	}

	/**
	 * nextInByte
	 * Implements state machine based on incoming data and state.
	 * @param c Incoming byte.
	 */
	private void nextInByte(int c) {
		switch(iState) {
			case ST_READY:
				//flush the rest of the input
				flushInput();
				//check to see if it's a power failure
				if (c == 0xa5) {
					//debug message
					if (moreDebug) {
						Debug.log(2, "CM11A(READY): Power fail.  Resetting CM11A clock.");
					}
					//set state and acknowledge
					iState = ST_POWERFAIL;
					outputResponse = new BooleanWrapper(false);
					outputResponse.output = "TERMPOLL CLCK";
					timeoutWait();
					//send acknowledgement
					sendByte(0xc3);
					//set clock on CM11A
					setClock();
					//break
					break;
				}
				//check to see if it's requesting a receive state
				if (c == 0x5a) {
					//debug message
					if (moreDebug) {
						Debug.log(2, "CM11A(READY): CM11A requesting to upload input.");
					}
					//set to poll state and acknowledge
					iState = ST_POLL;
					outputResponse = new BooleanWrapper(false);
					outputResponse.output = "TERMPOLL RECV";
					timeoutWait();
					//send acknowledgement
					sendByte(0xc3);
				}
				break;

			case ST_POLL:
				//debug message
				if (moreDebug) {
					Debug.log(
						2,
						"CM11A(POLL): Preparing to receive " +
						c +
						" bytes.");
				}
				//set number of bytes to receive and setup for receive state
				bInBytes = new int[c];
				iCurrent = 0;
				iState = ST_RECEIVE;
				break;

			case ST_RECEIVE:
				//deposit into array
				if (iCurrent < bInBytes.length) {
					bInBytes[iCurrent] = c;
					iCurrent++;
				}
				//finished receiving
				if (iCurrent == bInBytes.length) {
					//debug message
					if (moreDebug) {
						Debug.log(
							2,
							"CM11A(RECEIVE): Received all bytes.  Decoding input.");
					}
					//notify the timeout thread
					outputResponse.answered = true;
					//decode
					decodeBytes();
					//return to ready state
					iState = ST_READY;
					//resend
					resend();
				}
				break;

			case ST_SEND:
				//check for correct checksum
				if (c == (iChecksum&0xff)) {
					//debug message
					if (moreDebug) {
						Debug.log(
							2,
							"CM11A(SEND): Received correct checksum.");
					}
					//send Ok
					iState = ST_ACK;
					//notify the timeout thread
					outputResponse.answered = true;
					sendByte(0x00);
				} else
				//check for CM11A not ready (to write)
				if (c == 0x5a || c == 0xa5) {
					//debug message
					if (moreDebug) {
						Debug.log(
							2,
							"CM11A(SEND): CM11A not ready.  " +
							"Requeueing output.  " +
							"Entering ready state.");
					}
					//notify the timeout thread: the output is requeued
					outputResponse.answered = true;
					//requeue the output
					requeue.put(bOutBytes);
					//set state
					iState = ST_READY;
					//re-check the byte
					nextInByte(c);
				} else {
					//debug message
					if (moreDebug) {
						Debug.log(
							2,
							"CM11A(SEND): Received incorrect checksum.  " +
							"Expecting " +
							Debug.hexByte((byte)(iChecksum&0xff)) +
							".  Resending.");
					}
					//return to send state
					iState = ST_SEND;
					//reset checksum
					iChecksum = 0;
					//notify timeout thread
					outputResponse.answered = true;
					//new timeout thread, set state and resend data
					outputResponse = new BooleanWrapper(false);
					outputResponse.output = "RESEND";
					timeoutWait();
					sendBytes(bOutBytes);
				}
				break;

			case ST_ACK:
				//check for Ok from CM11A
				if (c == 0x55) {
					//debug message
					if (moreDebug) {
						Debug.log(
							2,
							"CM11A(ACK): Ok acknowledment received.");
					}
					//set state
					iState = ST_READY;
					//resend if buffer isn't empty
					resend();
				} else
				//check for connection request from CM11A
				if (c == 0x5a || c == 0xa5) {
					//debug message
					if (moreDebug) {
						Debug.log(
							2,
							"CM11A(SEND): CM11A never sent Ok.  " +
							"Entering ready state.");
					}
					//set state
					iState = ST_READY;
					//re-check the byte
					nextInByte(c);
				} else {
					//debug message
					if (moreDebug) {
						Debug.log(
							2,
							"CM11A(ACK): Incorrect acknowledgement received.");
					}
					//keep waiting for the acknowledgement
					iState = ST_ACK;
				}
				break;

		}
	}

	/**
	 * decodeBytes
	 * Decodes processes incoming data from CM11A device.
	 */
	private void decodeBytes() {
		//control bit variables
		int data = 0;
		// Each bit of the first byte, from bit 0 upward, flags whether the matching following byte
		// is a function (1) or an address (0).
		int mask = 1;
		//incoming data variables
		char housecode = 0;
		int func = 0;
		int dims = 0;
		int device = 0;
		//process non-empty packages
		if (bInBytes != null) {
			//count of bytes left to process
			int count = bInBytes.length;
			//first byte is the function/address mask
			data = bInBytes[bInBytes.length-count];
			//decrement the count
			count--;
			//process the rest
			while (count != 0) {
				//get the byte
				int cb = bInBytes[bInBytes.length-count];
				//decode the part that only contains the housecode
				housecode = X10Data.byteToHouseCode((byte)((cb>>4) & 0xf));
				//check to see if the current byte is a function (mask bit)
				//or a device address
				if ((data&mask) != 0) {
					//part that only contains function code
					func = (cb&0xf);
					dims = 0;
					//functions followed by a dim byte to decode
					if (func == 4 ||
						func == 5 ||
						func == 10 ||
						func == 11) {
						//get the next byte with dim data
						mask = mask<<1;
						//decrement count
						count--;
						//get next byte and decode
						cb = bInBytes[bInBytes.length-count];
						// The dim byte is scaled to a percentage, so 212 gives 100 and 106 gives
						// 50.
						dims = (cb*100)/212;
					} else
					if (func == 7) {
						//skip the extended function bytes: adjust bit mask and count
						mask = mask<<2;
						//decrease count
						count -= 2;
					}
					//create value for dims if applicable
					ValueNumber dimValue = null;
					// A dim value of 0 is passed on as no dim value at all.
					if (dims != 0) {
						dimValue = new ValueNumber(dims);
					}
					inputReceived(
						new X10functionPacket(
							new ValueX10(housecode, 0),
							new ValueCommand(func),
							dimValue));
				} else {
					//decode the device byte
					device = (X10Data.byteToDeviceCode((byte)(cb&0xf)));
					//pass on as input
					inputReceived(
						new X10addressPacket(
							new ValueX10(housecode, device)));
				}
				//adjust
				mask = mask<<1;
				count--;
			}
		}
		// The buffer is cleared so the next poll starts fresh.
		bInBytes = null;
	}

}
