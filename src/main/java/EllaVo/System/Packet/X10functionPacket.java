package EllaVo.System.Packet;

import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueX10;

/**
 * Typed view over a packet of type "X10FUNCTION": an X10 function for a house code, held as the X10,
 * COMMAND and DIMS segments. A null dims leaves DIMS out.
 */
public class X10functionPacket extends Packet
{
	public X10functionPacket()
	{
		this.setType("X10FUNCTION");
	}
	
	public X10functionPacket(ValueX10 x10, ValueCommand command, ValueNumber dims)
	{
		this.setType("X10FUNCTION");
		
		this.setSegment("X10", x10);
		this.setSegment("COMMAND", command);
		// DIMS applies to a dimming function; passing null leaves it out.
		this.setSegment("DIMS", dims);
	}
	
	/**
	 * Each getter casts, so a segment of another kind throws ClassCastException.
	 */
	public ValueX10 getX10()
	{
		return (ValueX10)this.getValue("X10");
	}
	
	public ValueCommand getCommand()
	{
		return (ValueCommand)this.getValue("COMMAND");
	}
	
	public ValueNumber getDims()
	{
		return (ValueNumber)this.getValue("DIMS");
	}
}
