package EllaVo.Value.PreDefined;

import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;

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
public class ValueDevice extends ValueIdent
{
	/**
	 * Returns the device number of the address register.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env != null)
		{
			SystemModel model = env.getSystemModel();

			if(model != null)
				return new ValueNumber(model.getAddressValue().getNumber());
		}

		// With no model, the device number is 0 rather than the plain identifier that the sibling
		// classes return.
		return new ValueNumber(0);
	}
}
