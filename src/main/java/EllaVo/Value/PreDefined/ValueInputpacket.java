package EllaVo.Value.PreDefined;

import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.Packet;
import EllaVo.System.SystemModel;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValuePacket;

/**
 * Identifiers can be predefined through a native
 * language through a class call
 *         EllaVo.Value.PreDefined.Value???
 *
 * Example, to add the datetime identifier the class
 * EllaVo.Value.PreDefined.ValueDatetime.class
 * must be created.  This class must also extend
 * from EllaVo.Value.ValueIdent
 *
 * @see ValueIdent 
 * @see ValueScope
 */
public class ValueInputpacket extends ValueIdent
{
	/**
	 * Returns the packet that has been received as a packet value.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env != null)
		{
			SystemModel model = env.getSystemModel();
			
			if(model != null)
			{
				Packet packet = model.getInputPacket();
				
				if(packet != null)
				{
					// Unpack the data so the tags and values are available.
					packet.unpackData();
					
					ValuePacket packetValue = new ValuePacket();
					packetValue.setType(packet.getType());
					// Unlike the ValuePacket(Packet) constructor, these lists are not cloned. The
					// value shares them with the input packet, so changes through either one are
					// visible in both.
					packetValue.setLookup(packet.getTags());
					packetValue.setValues(packet.getValues());
					
					return packetValue;
				}
			}
		}
		
		return new ValueIdent(getValueString());
	}
}
