package EllaVo.Value;

import EllaVo.Command.FuncCommand;
import EllaVo.System.EnvironmentSmall;

/**
 * A function call used as a value: its value is what the call returns.
 */
public class ValueFunction extends ValueType
{
	private FuncCommand fFunction;

	public ValueFunction(FuncCommand function)
	{
		fFunction = function;
		// string is set once, here, from the call's text.
		string = (function == null) ? "" : function.toString(); //$NON-NLS-1$
	}

	public FuncCommand getFunction()
	{
		return fFunction;
	}

	/**
	 * Runs the call in the environment.
	 * @return What the call returns, or the null value when it returns nothing (or there is no
	 * environment to run in).
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env == null || fFunction == null)
			return ValueNothing.value;

		// Every evaluation runs the call again, so its side effects repeat each time the value is
		// used.
		ValueType result = env.executeCommand(fFunction);

		if(result == null)
			return ValueNothing.value;

		if(result instanceof Value)
			return (Value)result;

		// A result that is not a Value is evaluated in the same environment.
		return result.getValue(env);
	}

	/**
	 * The call without the statement's closing semicolon.
	 * @see EllaVo.Value.ValueType#toELLAVO()
	 */
	public String toELLAVO()
	{
		// trim removes the indent and line end first, so the semicolon is last. Example:
		// "F(1);\r\n" gives "F(1)".
		String text = fFunction.toELLAVO(0).trim();

		if(text.endsWith(";")) //$NON-NLS-1$
			text = text.substring(0, text.length() - 1);

		return text;
	}
}
