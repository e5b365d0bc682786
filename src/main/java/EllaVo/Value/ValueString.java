package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

/**
 * A text string.
 */
public final class ValueString extends Value
{
	public ValueString()
	{
		this(""); //$NON-NLS-1$
	}

	public ValueString(String value)
	{
		setValueString(value);
		makeString();
	}

	public String getString()
	{
		return getValueString();
	}

	/**
	 * + appends the text of the other value.
	 * @see EllaVo.Value.Value#applyArithmetic(String, EllaVo.Value.ValueType, EllaVo.System.EnvironmentSmall)
	 */
	public Value applyArithmetic(String op, ValueType val, EnvironmentSmall env)
	{
		if(op.equals("+")) //$NON-NLS-1$
			return new ValueString(getValueString() + val.getValue(env).toString());

		return super.applyArithmetic(op, val, env);
	}

	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueString)
			return sign(getValueString().compareTo(cmp.getValueString()), 0);

		return incompatible(cmp);
	}

	/**
	 * Quotes the text; a quote or backslash inside is escaped with a backslash, as the scanner
	 * expects.
	 * @see EllaVo.Value.ValueType#toELLAVO()
	 */
	public String toELLAVO()
	{
		String text = getValueString();
		StringBuffer out = new StringBuffer(text.length() + 2);

		out.append('"');
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			// Text He said "hi" is written "He said \"hi\"".
			if(c == '"' || c == '\\')
				out.append('\\');
			out.append(c);
		}
		out.append('"');

		return out.toString();
	}
}
