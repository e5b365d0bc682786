package EllaVo.Value.PreDefined;

import EllaVo.System.EnvironmentSmall;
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
public class ValueAddress extends ValueIdent
{
	/**
	 * Returns the value of the address register.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env != null)
		{
			SystemModel model = env.getSystemModel();
			
			// With no system model, the address register cannot be read, so the plain identifier
			// is returned instead.
			if(model != null)
				return model.getAddressValue();
		}

		// A fresh identifier is returned so that the caller gets a plain ValueIdent rather than
		// this predefined subclass.
		return new ValueIdent(getValueString());
	}
}
