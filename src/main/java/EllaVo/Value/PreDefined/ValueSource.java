package EllaVo.Value.PreDefined;

import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.Packet;
import EllaVo.System.SystemModel;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueString;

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
public class ValueSource extends ValueIdent
{
	/**
	 * Returns the source of the received packet, or the plain identifier if none is set.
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
				// With no input packet, the name stays a plain identifier and is not turned into
				// an empty string.
				if(packet != null)
					return new ValueString(packet.getSource());
			}
		}
		
		return new ValueIdent(getValueString());
	}
}
