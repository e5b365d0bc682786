package EllaVo.Value.PreDefined;

import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.Packet;
import EllaVo.System.SystemModel;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;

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
public class ValueType extends ValueIdent
{
	/**
	 * Returns the Packet type of the input packet, or the plain identifier if none is set.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		// This shadows EllaVo.Value.ValueType inside this package, which is why the @see above
		// uses the full name.
		if(env != null)
		{
			SystemModel model = env.getSystemModel();
			
			if(model != null)
			{
				Packet packet = model.getInputPacket();
				if(packet != null)
					return new ValueIdent(packet.getType());
			}
		}
		
		return new ValueIdent(getValueString());
	}
}
