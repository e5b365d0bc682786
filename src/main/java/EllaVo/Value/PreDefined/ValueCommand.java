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
public class ValueCommand extends ValueIdent
{
	/**
	 * Returns the value of the command register.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env != null)
		{
			SystemModel model = env.getSystemModel();
			
			if(model != null)
				return new EllaVo.Value.ValueCommand(model.getFunctionValue().getCommand());
		}

		// With no environment or model, the name evaluates to a plain identifier.
		return new ValueIdent(getValueString());
	}
}
