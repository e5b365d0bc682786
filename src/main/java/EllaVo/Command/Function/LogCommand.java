/*
 * Writes the single string parameter to the debug log at level 3; any other parameter count is
 * ignored without an error.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

/**
 * Implements the log function.
 */
public class LogCommand extends FuncCommand
{
	public ValueType execute(EnvironmentSmall env)
	{
		super.execute(env);
        if (checkNumParams(1))
        {
            ValueString string=getStringParam(0);
            Debug.log(3,string.getString());
		}
		return null;
	}
}
