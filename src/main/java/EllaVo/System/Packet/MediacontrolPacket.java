/*
 * Wraps a packet whose type string "MEDIACONTROL" maps back to this class through
 * Packet.findPacketType. It holds a COMMAND value and a numeric LEVEL segment.
 */
package EllaVo.System.Packet;

import EllaVo.Value.Value;
import EllaVo.Value.ValueNumber;

public class MediacontrolPacket extends Packet
{
	public MediacontrolPacket()
	{
		this.setType("MEDIACONTROL");
	}
	
	public MediacontrolPacket(Value command, ValueNumber level)
	{
		this.setType("MEDIACONTROL");
		
		this.setCommand(command);
		this.setLevel(level);
	}
	
	public void setCommand(Value command)
	{
		this.setSegment("COMMAND", command);
	}
	
	public void setLevel(ValueNumber level)
	{
		this.setSegment("LEVEL", level);
	}
	
	public Value getCommand()
	{
		return this.getValue("COMMAND");
	}
	
	/**
	 * Returns null when LEVEL was never set, because getValue finds no matching tag.
	 */
	public ValueNumber getLevel()
	{
		return (ValueNumber)this.getValue("LEVEL");
	}
}
