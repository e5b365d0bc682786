package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

/**
 * This class is used internally as a placeholder for various values
 * which were not properly initialized.
 */
public final class ValueNothing extends Value
{
	/**
	 * This is a single shared instance that stands for an unset value. Because the constructor is
	 * private, there is no other instance.
	 */
	public static Value value = new ValueNothing("NULL"); //$NON-NLS-1$
	
	private ValueNothing(String v)
	{
		setValueString(v);
	}

	private void error(String type)
	{
		Debug.error
		(
			104,
			"(Runtime) Attempting to perform " + type + " operation on null value." //$NON-NLS-1$ //$NON-NLS-1$
		);
	}

	/* (non-Javadoc)
	 * @see Value.Value#applyArithmetic(String, Value, EnvironmentSmall)
	 */
	public Value applyArithmetic(String op, ValueType val, EnvironmentSmall env)
	{
		error("artihmetic"); //$NON-NLS-1$
		return this;
	}

	/* (non-Javadoc)
	 * @see Value.Value#applyCondition(String, Value, EnvironmentSmall)
	 */
	public Value applyCondition(String op, ValueType val, EnvironmentSmall env)
	{
		error("conditional"); //$NON-NLS-1$
		// Conditions and logic on the null value report an error and then yield false, so scripts
		// can continue running.
		return new ValueBoolean(false);
	}

	/* (non-Javadoc)
	 * @see Value.Value#applyLogic(String, Value, EnvironmentSmall)
	 */
	public Value applyLogic(String op, ValueType val, EnvironmentSmall env)
	{
		error("logical"); //$NON-NLS-1$
		return new ValueBoolean(false);
	}

	/* (non-Javadoc)
	 * @see Value.Value#getValue(EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		error("evaluation"); //$NON-NLS-1$
		return this;
	}

	/* (non-Javadoc)
	 * @see Value.Value#compareTo(Value.ValueType, EnvironmentSmall)
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		// 100 means "not comparable". Unlike the other operations, no error is reported here.
		return 100;
	}

	/**
	 * Returns a string representation of the value in ELLAVO format.
	 * @return The string to return
	 */
	public String toELLAVO()
	{
		// The null value prints as nothing in ELLAVO output.
		return ""; //$NON-NLS-1$
	}
}
