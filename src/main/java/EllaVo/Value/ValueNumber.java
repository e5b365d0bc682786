package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

/**
 * An integer number.
 */
public final class ValueNumber extends Value
{
	private int iValue;

	public ValueNumber()
	{
		setNumber(0);
	}

	public ValueNumber(int value)
	{
		setNumber(value);
	}

	/**
	 * Creates the number from its decimal text; text that is no number gives 0.
	 * @param value The text.
	 */
	public ValueNumber(String value)
	{
		int number = 0;

		try
		{
			// trim lets " 12 " read as 12. A null value throws inside the try too, so it also
			// gives 0 and an error.
			number = Integer.parseInt(value.trim());
		}
		catch(Exception e)
		{
			Debug.error(102, "(Runtime) Invalid number : " + value); //$NON-NLS-1$
		}

		setNumber(number);
	}

	public void setNumber(int value)
	{
		iValue = value;
		setValueString(Integer.toString(value));
		makeString();
	}

	/**
	 * Logs show a negative number as it is, not as its ELLAVO text.
	 * @see EllaVo.Value.Value#makeString()
	 */
	public void makeString()
	{
		// The log text is the plain digits, "-5", where toELLAVO gives "(0 - 5)".
		string = getValueString();
	}

	public int getNumber()
	{
		return iValue;
	}

	/**
	 * Applies + - * / to two numbers.
	 * @see EllaVo.Value.Value#applyArithmetic(String, EllaVo.Value.ValueType, EllaVo.System.EnvironmentSmall)
	 */
	public Value applyArithmetic(String op, ValueType val, EnvironmentSmall env)
	{
		Value other = val.getValue(env);

		if(other instanceof ValueNumber)
		{
			int b = other.getNumber();

			// These are plain int operations, so a result past the int range wraps around without
			// an error.
			if(op.equals("+")) return new ValueNumber(iValue + b); //$NON-NLS-1$
			if(op.equals("-")) return new ValueNumber(iValue - b); //$NON-NLS-1$
			if(op.equals("*")) return new ValueNumber(iValue * b); //$NON-NLS-1$
			if(op.equals("/")) //$NON-NLS-1$
			{
				if(b != 0)
					return new ValueNumber(iValue / b);

				Debug.error(102, "(Runtime) Division by zero."); //$NON-NLS-1$
				return ValueNothing.value;
			}
		}

		// Other operators, or a right side that is no number, go to the base class.
		return super.applyArithmetic(op, val, env);
	}

	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueNumber)
			return sign(iValue, cmp.getNumber());

		return incompatible(cmp);
	}

	/**
	 * The scanner reads no negative literal, so a negative number is written as a subtraction.
	 * @see EllaVo.Value.ValueType#toELLAVO()
	 */
	public String toELLAVO()
	{
		if(iValue < 0)
			return "(0 - " + (-(long)iValue) + ")"; //$NON-NLS-1$ //$NON-NLS-2$

		return getValueString();
	}
}
