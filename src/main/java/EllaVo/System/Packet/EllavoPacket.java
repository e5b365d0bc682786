package EllaVo.System.Packet;

import EllaVo.Value.ValueString;

/**
 * Typed view over a packet of type "ELLAVO", the program's own messages (LOGMESSAGE, LOG_TOGGLE,
 * SHUTDOWN); the command is held as the COMMAND segment.
 */
public class EllavoPacket extends Packet
{
	public EllavoPacket()
	{
		this.setType("ELLAVO");
	}
	
	public EllavoPacket(ValueString command)
	{
		this.setType("ELLAVO");
		
		// There is no getter here; the command is read back through Packet's getValue("COMMAND").
		this.setSegment("COMMAND", command);
	}
}
