/*
 * Decodes frames from a serial-port receiver into X10 address and function packets or
 * media-control packets, each handed to inputReceived. initialize checks the named port, then
 * opens it at 9600 baud 8N1 and registers this object for data-available events. serialEvent then
 * feeds every waiting byte to nextByte, a state machine that matches two start bytes, captures two
 * payload bytes and checks a trailer byte. checkInput decodes a completed frame, drops repeats of
 * the same payload inside a time window, discards buffered bytes and resets the parser. sendPacket
 * sets the extra-logging flag from a DEBUG value.
 */
package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.System.Packet.MediacontrolPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueX10;
import EllaVo.X10.X10Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class MR26AGateway extends InputOutputGateway implements SerialPortEventListener
{
	private SerialPort port;
	private InputStream inputStream;
	/**
	 * Payload bytes of the frame being parsed, filled in parser states 2 and 3.
	 */
	private int byte1 = 0;
	private int byte2 = 0;
	/**
	 * Payload of the last accepted frame, compared against each new frame to count repeats.
	 */
	private int lastbyte1 = 0;
	private int lastbyte2 = 0;
	/**
	 * Time in milliseconds after which an identical payload is accepted again; set to now plus
	 * delay on each accepted frame.
	 */
	private long acceptRepeatAfter;
	private int delay = 750;
	/**
	 * Parser position from 0 to 5; 5 means a complete frame with a valid trailer is waiting for
	 * checkInput.
	 */
	private int state = 0;
	/**
	 * Count of consecutive identical frames; 1 marks a payload that differs from the last accepted
	 * one.
	 */
	private int repeat = 0;
	private boolean moreDebug = false;
	
	public MR26AGateway()
	{
		sSource = "MR26A";
	}
	
	/**
	 * Accepts only a string value naming the port, and logs before returning false when the port
	 * is unknown or cannot be opened.
	 */
	public boolean initialize(Value portname)
	{
		if (portname instanceof ValueString)
		{
			String portName = portname.getString();
			
			try
			{
				// An unknown name throws NoSuchPortException, handled below; this test covers a
				// null identifier.
				if (CommPortIdentifier.getPortIdentifier(portName) == null)
				{
					Debug.log(1, "\"Unable to access port for MR26A.\"");
					return false;
				}
			}
			catch (NoSuchPortException e)
			{
				Debug.log(1, "\"Portname not found to start MR26A.\"");
				return false;
			}
			
			if (!initPort(portName))
			{
				Debug.log(1, "\"Unable to open port for MR26A.\"");
				return false;
			}
			
			// Starts the repeat window at the current time, so later identical frames pass the
			// time test in checkInput.
			acceptRepeatAfter = System.currentTimeMillis();
			
			Debug.log(1, "\"Successfully activated MR26A.\"");
		}
		else
		{
			Debug.log(1, "\"String portname required to activate MR26A.\"");
			return false;
		}
		return true;
	}
    
    /**
    *
    * This gets updates from all packets and checks for MR26A interface-specific values
    *
    */
    
    protected void sendPacket(Packet packet)
    {
        // The flag set here enables the per-byte log in nextByte and the decode logs in
        // checkInput.
        if (packet.getType() == "MR26A" && packet.getValue("DEBUG") != null)
            moreDebug = packet.getValue("DEBUG").getBoolean();
    }
	
	/**
	 * Opens the port with a 2000 ms timeout and subscribes to data-available events; any failure
	 * closes a port that was opened and returns false.
	 */
	private boolean initPort(String portName)
	{
		try
		{
			port = (SerialPort)CommPortIdentifier.getPortIdentifier(portName).open("MR26AGateway", 2000);
			port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			inputStream = port.getInputStream();
			
			port.addEventListener(this);
			// Without this call the port sends serialEvent no DATA_AVAILABLE events.
			port.notifyOnDataAvailable(true);
			return true;
		}
		catch (NoSuchPortException e) {}
		catch (PortInUseException e) {}
		catch (UnsupportedCommOperationException e) {}
		catch (IOException | TooManyListenersException e) {}
		
		if (port != null)
			port.close();
		return false;
	}
	
	public void serialEvent(SerialPortEvent event)
	{
		// Only DATA_AVAILABLE is handled; every other event type is ignored.
		switch (event.getEventType())
		{
			case SerialPortEvent.DATA_AVAILABLE: 
				try
				{
					while (inputStream.available() > 0)
						nextByte();
				}
				catch (Exception e)
				{
					Debug.printCallStack("Exception reading input stream.", e);
				}
				break;
		}
	}
	
	// Frame layout: 0xD5 0xAA byte1 byte2 0xAD
	private void nextByte()
	{
		// If the read throws, c stays 0, which matches no marker byte; an end-of-stream -1 becomes
		// 0xFFFF through the char cast and also matches none.
		int c = 0;
		
		try
		{
			c = (char)inputStream.read();
			if (moreDebug)
				Debug.log(2, "MR26A: Read [" + Debug.hexByte((byte)c) + "].");
		}
		catch (Exception e)
		{
			Debug.printCallStack("Exception reading input stream.", e);
		}
		
		// Example: D5 AA 12 34 AD leaves byte1 = 0x12, byte2 = 0x34 and state 5; a byte that
		// breaks the start pair resets to 0 and is not re-examined as a new start byte.
		switch (state)
		{
		case 0:
			if (c == 0xD5) state = 1;
			else state = 0;
			break;
		case 1:
			if (c == 0xAA) state = 2;
			else state = 0;
			break;
		case 2:
			byte1 = c;
			state = 3;
			break;
		case 3:
			byte2 = c;
			state = 4;
			break;
		case 4:
			if (c == 0xAD) state = 5;
			else state = 0;
			// Runs whether or not the trailer matched, but acts only when state is 5; on a bad
			// trailer the parser has already reset.
			checkInput();
			break;
		}
	}

	private void checkInput()
	{
		if (state == 5)
		{
			long current = System.currentTimeMillis();
			
			// repeat starts at 0, so a first frame with payload 0x00 0x00 still reaches a count of
			// 1.
			if (byte1 == lastbyte1 && byte2 == lastbyte2)
				repeat++;
			else
			{
				if (moreDebug)
					Debug.log(2, "MR26A: New input after " + repeat + " repeats.");
				repeat = 1;
			}
			
			// A new payload is always accepted; an identical one only after the window. Example:
			// the same frame at 0, 300 and 800 ms is accepted, dropped, then accepted, because
			// dropped frames do not move acceptRepeatAfter.
			if (repeat == 1 || current > acceptRepeatAfter)
			{
				lastbyte1 = byte1;
				lastbyte2 = byte2;
				acceptRepeatAfter = System.currentTimeMillis() + delay;
				
				// byte1 forms the high byte: 0x60 and 0x20 give 0x6020.
				int input = (byte1 << 8) | byte2;
				
				// Bits 9 and 11 both clear select the X10 layout.
				if ((input & 0x0A00) == 0x0000)
				{
					// House bits are reversed: bit 15 becomes bit 0 and bit 12 becomes bit 3.
					// Example: 0x6000 has bits 14 and 13 set, giving 0x02 | 0x04 = 0x06.
					int hbyte = (((input & 0x8000) != 0) ? 0x01 : 0) |
								(((input & 0x4000) != 0) ? 0x02 : 0) |
								(((input & 0x2000) != 0) ? 0x04 : 0) |
								(((input & 0x1000) != 0) ? 0x08 : 0);
					
					// Bit 7 set marks a house-wide function with no unit number.
					boolean flagfunc = (input & 0x0080) != 0;
					
					char housecode = X10Data.byteToHouseCode((byte)hbyte);
					
					if (moreDebug)
						Debug.log(2, "MR26A: X10 input decoded.");
					
					if (flagfunc)
					{
						// Bit 3 is the low bit and bit 4 the high bit: 0 gives all units off, 1
						// bright, 2 all lights on, 3 dim; bright and dim carry the value 5.
						int function = (((input & 0x0008) != 0) ? 0x01 : 0) |
									(((input & 0x0010) != 0) ? 0x02 : 0);
	
						switch (function)
						{
						case 0:
							inputReceived(new X10functionPacket(new ValueX10(housecode, 0), new ValueCommand("ALLUNITSOFF"), null));
							break;
						case 1:
							inputReceived(new X10functionPacket(new ValueX10(housecode, 0), new ValueCommand("BRIGHT"), new ValueNumber(5)));
							break;
						case 2:
							inputReceived(new X10functionPacket(new ValueX10(housecode, 0), new ValueCommand("ALLLIGHTSON"), null));
							break;
						case 3:
							inputReceived(new X10functionPacket(new ValueX10(housecode, 0), new ValueCommand("DIM"), new ValueNumber(5)));
							break;
						}
					}
					else
					{
						// Unit bits in order: bit 4, bit 3, bit 6, bit 10. Adding one gives units
						// 1 to 16. Example: bits 4 and 6 set give dbyte 5, unit 6.
						int dbyte = (((input & 0x0010) != 0) ? 0x01 : 0) |
									(((input & 0x0008) != 0) ? 0x02 : 0) |
									(((input & 0x0040) != 0) ? 0x04 : 0) |
									(((input & 0x0400) != 0) ? 0x08 : 0);
						
						boolean flagoff = (input & 0x0020) != 0;
						
						int devicecode = dbyte + 1;
						
						// Only 2 or 3 can result, so exactly one case below runs, each sending an
						// address packet for the unit and then an ON or OFF packet with unit 0.
						int function = flagoff ? 3 : 2;
						
						switch (function)
						{
						case 2:
							inputReceived(new X10addressPacket(new ValueX10(housecode, devicecode)));
							inputReceived(new X10functionPacket(new ValueX10(housecode, 0), new ValueCommand("ON"), null));
							break;
						case 3:
							inputReceived(new X10addressPacket(new ValueX10(housecode, devicecode)));
							inputReceived(new X10functionPacket(new ValueX10(housecode, 0), new ValueCommand("OFF"), null));
							break;
						}
					}
				}
				else if ((input & (0x0E00)) == (7 << 9) && (input & 0xF000) == (7 << 13))
				{
					if (moreDebug)
						Debug.log(2, "MR26A: Multifunction remote input decoded.");
	
					// byte2 picks the button. Digit keys are sent as numbers 0 to 9, other keys as
					// names; VOLUP and VOLDOWN carry 5; unlisted codes send nothing.
					switch (input & 0xFF)
					{
					case 0x02:
						inputReceived(new MediacontrolPacket(new ValueNumber(0), null));
						break;
					case 0x12:
						inputReceived(new MediacontrolPacket(new ValueNumber(8), null));
						break;
					case 0x22:
						inputReceived(new MediacontrolPacket(new ValueNumber(4), null));
						break;
					case 0x38:
						inputReceived(new MediacontrolPacket(new ValueString("RW"), null));
						break;
					case 0x3A:
						inputReceived(new MediacontrolPacket(new ValueString("DISPLAY"), null));
						break;
					case 0x40:
						inputReceived(new MediacontrolPacket(new ValueString("SKIPUP"), null));
						break;
					case 0x42:
						inputReceived(new MediacontrolPacket(new ValueNumber(2), null));
						break;
					case 0x52:
						inputReceived(new MediacontrolPacket(new ValueString("ENTER"), null));
						break;
					case 0x60:
						inputReceived(new MediacontrolPacket(new ValueString("VOLUP"), new ValueNumber(5)));
						break;
					case 0x62:
						inputReceived(new MediacontrolPacket(new ValueNumber(6), null));
						break;
					case 0x70:
						inputReceived(new MediacontrolPacket(new ValueString("STOP"), null));
						break;
					case 0x72:
						inputReceived(new MediacontrolPacket(new ValueString("PAUSE"), null));
						break;
					case 0x82:
						inputReceived(new MediacontrolPacket(new ValueNumber(1), null));
						break;
					case 0x92:
						inputReceived(new MediacontrolPacket(new ValueNumber(9), null));
						break;
					case 0xA0:
						inputReceived(new MediacontrolPacket(new ValueString("MUTE"), null));
						break;
					case 0xA2:
						inputReceived(new MediacontrolPacket(new ValueNumber(5), null));
						break;
					case 0xB0:
						inputReceived(new MediacontrolPacket(new ValueString("PLAY"), null));
						break;
					case 0xB6:
						inputReceived(new MediacontrolPacket(new ValueString("MENU"), null));
						break;
					case 0xB8:
						inputReceived(new MediacontrolPacket(new ValueString("FF"), null));
						break;
					case 0xBA:
						inputReceived(new MediacontrolPacket(new ValueString("AB"), null));
						break;
					case 0xC0:
						inputReceived(new MediacontrolPacket(new ValueString("SKIPDOWN"), null));
						break;
					case 0xC2:
						inputReceived(new MediacontrolPacket(new ValueNumber(3), null));
						break;
					case 0xC9:
						inputReceived(new MediacontrolPacket(new ValueString("EXIT"), null));
						break;
					case 0xD1:
						inputReceived(new MediacontrolPacket(new ValueString("RIGHT"), null));
						break;
					case 0xD2:
						inputReceived(new MediacontrolPacket(new ValueString("LEFT"), null));
						break;
					case 0xD3:
						inputReceived(new MediacontrolPacket(new ValueString("DOWN"), null));
						break;
					case 0xD4:
						inputReceived(new MediacontrolPacket(new ValueString("SUBTITLE"), null));
						break;
					case 0xD5:
						inputReceived(new MediacontrolPacket(new ValueString("UP"), null));
						break;
					case 0xD6:
						inputReceived(new MediacontrolPacket(new ValueString("TITLE"), null));
						break;
					case 0xD8:
						inputReceived(new MediacontrolPacket(new ValueString("RETURN"), null));
						break;
					case 0xE0:
						inputReceived(new MediacontrolPacket(new ValueString("VOLDOWN"), new ValueNumber(5)));
						break;
					case 0xE2:
						inputReceived(new MediacontrolPacket(new ValueNumber(7), null));
						break;
					case 0xF0:
						inputReceived(new MediacontrolPacket(new ValueString("POWER"), null));
						break;
					case 0xF2:
						inputReceived(new MediacontrolPacket(new ValueString("RECALL"), null));
						break;
					case 0xFF:
						inputReceived(new MediacontrolPacket(new ValueString("RECORD"), null));
						break;
					}
				}
			}
			
			// Runs for every completed frame, accepted or not. It reads and drops all bytes
			// already waiting, including later frames, so the serialEvent loop ends after the
			// first completed frame in a burst.
			try
			{
				while (inputStream.available() > 0)
					inputStream.read();
			}
			catch (Exception e)
			{
				Debug.printCallStack("Exception flushing input.", e);
			}
	
			// Resets the parser to wait for the next 0xD5 start byte.
			state = 0;
		}
	}
}
