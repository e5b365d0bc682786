package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

/**
 * A boolean value, TRUE or FALSE.
 */
public final class ValueBoolean extends Value
{
	private boolean bValue;

	public ValueBoolean(boolean value)
	{
		setBoolean(value);
	}

	/**
	 * Creates the value from its text, "TRUE" or "FALSE" in any case.
	 * @param value The text.
	 */
	public ValueBoolean(String value)
	{
		// Any text other than TRUE, in any case, gives FALSE, null included.
		setBoolean("TRUE".equalsIgnoreCase(value)); //$NON-NLS-1$
	}

	private void setBoolean(boolean value)
	{
		bValue = value;
		// The text is set before makeString so that string holds the new text.
		setValueString(value ? "TRUE" : "FALSE"); //$NON-NLS-1$ //$NON-NLS-2$
		makeString();
	}

	public boolean getBoolean()
	{
		return bValue;
	}

	/**
	 * Booleans compare with booleans only, FALSE before TRUE.
	 * @see EllaVo.Value.Value#compareTo(EllaVo.Value.ValueType, EllaVo.System.EnvironmentSmall)
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueBoolean)
			return sign(bValue ? 1 : 0, cmp.getBoolean() ? 1 : 0);

		return incompatible(cmp);
	}

	public String toELLAVO()
	{
		return getValueString();
	}
}
