/*
 * Merges a stream of X10 address and function packets into one running packet holding ADDRESS,
 * COMMAND and optional DIMS segments, and returns that packet after each input. Three fields carry
 * state between calls: the packet being built, the house code last seen, and whether the last X10
 * input was a function. A change of house code always starts a fresh packet. An address that
 * arrives after a function on the same house code also starts one.
 */
package EllaVo.X10;

import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNothing;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueX10;

import java.util.Vector;

public class X10Tracker
{
	private int[] iCommands;
	private char cLastHouseCode = 0;
	private Packet adjustedPacket;
	private boolean bLastCommand = false;
	
	public X10Tracker()
	{
		iCommands = new int[256];
	}
	
	public Packet inputPacket(Packet input)
	{
		// The instanceof tests below act on the packet returned by getPacketType, not on the
		// argument as passed.
		input = input.getPacketType();
		
		if ( input instanceof X10addressPacket || input instanceof X10functionPacket)
		{	
			char housecode = input.getValue("X10").getHouseCode();
			
			if (input instanceof X10addressPacket)
			{
				X10addressPacket ap = (X10addressPacket)input;
				
				if (housecode != cLastHouseCode)
				{
					bLastCommand = false;
					
					adjustedPacket = new Packet();
					adjustedPacket.setType("X10");
					adjustedPacket.addSegment("ADDRESS",ap.getX10());
					
					
				} 
				else
				{
					// Consecutive addresses on one house code accumulate in the same packet.
					if (bLastCommand == false)
					{
						boolean bDuplicate = false;
						
						// only the first X10 value in the packet is compared
						for (int i = 0; i < adjustedPacket.getValues().size(); i++)
						{
							if (adjustedPacket.getValue(i) instanceof ValueX10)
							{
								if ( ap.getX10().applyCondition("==",adjustedPacket.getValue(i),null).getBoolean() == true)
								{
									bDuplicate = true;
								}
									
								break;
							}
						}
						
						if (bDuplicate == false)
						{
							adjustedPacket.addSegment("ADDRESS",ap.getX10());
						}
					
					}
					else
					{
						bLastCommand = false;
						
						adjustedPacket = new Packet();
						adjustedPacket.setType("X10");
						adjustedPacket.addSegment("ADDRESS",ap.getX10());
					}
				}
			}
			
			if (input instanceof X10functionPacket)
			{
				X10functionPacket fp = (X10functionPacket)input;
				
				if (housecode != cLastHouseCode)
				{
					// A function with no address before it on this house code takes its ADDRESS
					// from its own X10 value.
					adjustedPacket = new Packet();
					adjustedPacket.setType("X10");
					adjustedPacket.addSegment("ADDRESS",fp.getX10());
					adjustedPacket.addSegment("COMMAND",fp.getCommand());
					
					if (fp.getDims() != null) adjustedPacket.addSegment("DIMS", fp.getDims());
					
				} else
				{
					// Repeated commands on the same house code overwrite COMMAND and DIMS in place
					// rather than adding segments; a command without a dim level drops DIMS.
					if (bLastCommand == true)
					{
						ValueCommand c = (ValueCommand)adjustedPacket.getValue("COMMAND");
						c.setCommand(fp.getCommand().getCommand());
						
						ValueNumber dims = (ValueNumber)adjustedPacket.getValue("DIMS");
						
						if (fp.getDims() != null)
							if (dims != null)
							{
								dims.setNumber( fp.getDims().getNumber() );
							}else
							{
								adjustedPacket.addSegment("DIMS", fp.getDims());
							}
						if (fp.getDims() == null && dims != null)
						{
							// The tag and the value at the same index are removed together so the
							// two lists stay aligned.
							int i = adjustedPacket.findValue("DIMS");
							adjustedPacket.getTags().remove(i);
							adjustedPacket.getValues().remove(i);
						}
					} else
					{
					adjustedPacket.addSegment("COMMAND",fp.getCommand());
					if (fp.getDims() != null) adjustedPacket.addSegment("DIMS", fp.getDims());
					}
				}
				
				bLastCommand = true;
				
			}
			
	
			
			// Updated only for X10 input; any other packet leaves all tracking state unchanged.
			cLastHouseCode = housecode;
			
		}
		
		// Null until the first X10 packet arrives; after that, the current packet is repacked and
		// returned even for non-X10 input.
		if (adjustedPacket != null) adjustedPacket.packData();
		
		return adjustedPacket;
	}
	
	
	
	public Vector getAddressValues()
	{
		return null;
	}
	
	public Value getAddressValue()
	{
		return adjustedPacket.getValue("ADDRESS");
	}
	
	public Value getFunctionValue()
	{
		return adjustedPacket.getValue("COMMAND");
	}
	
	public Value getFunctionExtra()
	{
		// A packet without DIMS yields ValueNothing.value rather than null.
		Value v = adjustedPacket.getValue("DIMS");
		
		if (v == null) v = ValueNothing.value;
		
		return v;
	}
	
	
	
	
}
