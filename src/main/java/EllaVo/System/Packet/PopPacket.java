/*
 * Builds and reads packets of type "POP", which findPacketType maps back to PopPacket by
 * capitalizing the first letter. The packet carries COMMAND, USER, PASSWORD and NUMBER segments.
 * Each setter replaces a segment with the same tag or appends a new one, so segments go on the
 * wire in the order they were first set.
 */
package EllaVo.System.Packet;

import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

public class PopPacket extends Packet
{
	public PopPacket()
	{
		this.setType("POP");
	}
	
	public PopPacket(ValueString command)
	{
		this.setType("POP");
		
		this.setCommand(command);
	}
	
	public static PopPacket PopConnectPacket(ValueString user, ValueString password)
	{
		// The segments end up as COMMAND, USER, PASSWORD in that order. A null user or password is
		// skipped by setSegment, so that segment is left out.
		PopPacket packet = new PopPacket(new ValueString("CONNECT"));
		
		packet.setUser(user);
		packet.setPassword(password);
		
		return packet;
	}
	
	public void setCommand(ValueString command)
	{
		this.setSegment("COMMAND", command);
	}
	
	public void setUser(ValueString user)
	{
		this.setSegment("USER", user);
	}
	
	public void setPassword(ValueString password)
	{
		this.setSegment("PASSWORD", password);
	}
	
	public void setNumber(ValueNumber number)
	{
		this.setSegment("NUMBER", number);
	}
	
	public ValueString getCommand()
	{
		return (ValueString)this.getValue("COMMAND");
	}
	
	public ValueString getUser()
	{
		return (ValueString)this.getValue("USER");
	}
	
	public ValueString getPassword()
	{
		return (ValueString)this.getValue("PASSWORD");
	}
	
	public ValueNumber getNumber()
	{
		return (ValueNumber)this.getValue("NUMBER");
	}
}
