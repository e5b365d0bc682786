package EllaVo.System.Packet;

import EllaVo.Value.ValueX10;

/**
 * Typed view over a packet of type "X10ADDRESS": one X10 address, held as the X10 segment.
 */
public class X10addressPacket extends Packet
{
	public X10addressPacket()
	{
		this.setType("X10ADDRESS");
	}
	
	public X10addressPacket(ValueX10 x10)
	{
		this.setType("X10ADDRESS");
		
		this.setSegment("X10", x10);
	}
	
	public ValueX10 getX10()
	{
		// The cast throws ClassCastException when the X10 segment holds a value that is not a
		// ValueX10.
		return (ValueX10)this.getValue("X10");
	}
}
