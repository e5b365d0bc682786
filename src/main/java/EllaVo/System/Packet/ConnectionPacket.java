package EllaVo.System.Packet;

import EllaVo.Value.Value;

/**
 * Typed view over a packet of type "CONNECTION" that gateways exchange to manage their links; the
 * command and its extra value (a port or an address) live as COMMAND and EXTRA segments. A null
 * extra leaves the segment out.
 */
public class ConnectionPacket extends Packet
{
	public ConnectionPacket()
	{
		// Only the type is set; COMMAND and EXTRA are left for the caller to add.
		this.setType("CONNECTION");
	}
	
	public ConnectionPacket(Value command, Value extra)
	{
		this.setType("CONNECTION");
		
		this.setSegment("COMMAND", command);
		this.setSegment("EXTRA", extra);
	}
	
	public Value getCommand()
	{
		// Gives the value as stored, of whatever kind was put in COMMAND.
		return this.getValue("COMMAND");
	}
	
	public Value getExtra()
	{
		return this.getValue("EXTRA");
	}
}
