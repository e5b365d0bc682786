package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.X10.X10Data;

/**
 * An X10 function (ON, OFF, DIM, ...), held as its 4-bit function code.
 */
public final class ValueCommand extends Value
{
	private int iCommand;

	public ValueCommand()
	{
		setCommand(0);
	}

	public ValueCommand(int command)
	{
		setCommand(command);
	}

	/**
	 * Creates the function from its name, e.g. "ON".
	 * @param name The name, in any case.
	 */
	public ValueCommand(String name)
	{
		// stringToFunctionCode gives the code plus one, and 0 for no function.
		int code = X10Data.stringToFunctionCode(name.toUpperCase());

		if(code == 0)
			Debug.error(102, "(Runtime) Unknown X10 command : " + name); //$NON-NLS-1$

		// An unknown name becomes code 0 after the warning, which is the same as the first
		// function code. Example: a result of 1 gives code 0.
		setCommand((code == 0) ? 0 : code - 1);
	}

	public int getCommand()
	{
		return iCommand;
	}

	public void setCommand(int command)
	{
		iCommand = command;
		// The code is not range-checked; the text is whatever functionCodeToString gives for it.
		setValueString(X10Data.functionCodeToString(command));
		makeString();
	}

	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueCommand)
			return sign(iCommand, cmp.getCommand());

		return incompatible(cmp);
	}

	public String toELLAVO()
	{
		return getValueString();
	}
}
