package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Token;

import java.util.Calendar;

/**
 * The base of all values that evaluate to themselves: every literal kind extends this class
 * directly (Packet tells them apart by one instanceof per class), as do identifiers, packets and
 * the null value.
 */
public abstract class Value extends ValueType
{
	// The text of the value, always interned so that it can be compared with ==.
	private String sValue = ""; //$NON-NLS-1$

	/**
	 * Shared buffer for building text.
	 */
	protected StringBuffer sbuf = new StringBuffer(50);

	/**
	 * Builds the literal for a VALUE token by its secondary type, or an identifier for an
	 * IDENTIFIER token.
	 * @param token The scanned token.
	 * @return The new value, or the null value for a token that is neither.
	 */
	public static Value getValue(Token token)
	{
		// Identifiers are checked first; any other primary type, or a VALUE of an unlisted
		// secondary type, gives the null value.
		if(token.typePrimary == Token.IDENTIFIER)
			return new ValueIdent(token.value);

		if(token.typePrimary == Token.VALUE)
		{
			switch(token.typeSecondary)
			{
				case Token.NUMBER: return new ValueNumber(token.value);
				case Token.X10: return new ValueX10(token.value);
				case Token.STRING: return new ValueString(token.value);
				case Token.TIME: return new ValueTime(token.value);
				case Token.DAY: return new ValueDay(token.value);
				case Token.MONTH: return new ValueMonth(token.value);
				case Token.DATE: return new ValueDate(token.value);
				case Token.COMM: return new ValueCommand(token.value);
				case Token.BOOLEAN: return new ValueBoolean(token.value);
			}
		}

		// This is one shared instance, not a new object per token.
		return ValueNothing.value;
	}

	/**
	 * Returns the interned text of the value.
	 * @return The text.
	 */
	public String getValueString()
	{
		return sValue;
	}

	/**
	 * Sets the text of the value; it is stored interned.
	 * @param value The text.
	 */
	public void setValueString(String value)
	{
		// Null is stored as the empty text, so getValueString never returns null.
		if(value == null)
			value = ""; //$NON-NLS-1$

		sValue = value.intern();
	}

	/**
	 * Refreshes the direct access string from the ELLAVO text of the value.
	 */
	public void makeString()
	{
		// Subclasses call this after setValueString, since their toELLAVO mostly returns that
		// text; in the other order string would hold the old text.
		string = toELLAVO();
	}

	/**
	 * A value evaluates to itself.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		return this;
	}

	/**
	 * Applies an arithmetic operation (+ - * /); by default it does not apply.
	 * @param op The operator.
	 * @param val The right-hand value.
	 * @param env The environment to evaluate in.
	 * @return The result, or the null value.
	 */
	public Value applyArithmetic(String op, ValueType val, EnvironmentSmall env)
	{
		Debug.error(102, "(Runtime) Incompatible arithmetic operation for " + typeName() + " type."); //$NON-NLS-1$ //$NON-NLS-2$
		return ValueNothing.value;
	}

	/* (non-Javadoc)
	 * @see EllaVo.Value.ValueType#applyCondition(String, ValueType, EnvironmentSmall)
	 */
	public Value applyCondition(String op, ValueType val, EnvironmentSmall env)
	{
		// An identifier or expression (the value of a case) compares by what it evaluates to.
		Value self = getValue(env);
		if(self != this)
			return self.applyCondition(op, val, env);

		// Real results come from sign, which gives only -1, 0 or 1, so they never clash with 100.
		int cmp = compareTo(val, env);

		// 100 means the values cannot be compared: every condition is false.
		if(cmp == 100)
			return new ValueBoolean(false);

		if(op.equals("==")) return new ValueBoolean(cmp == 0); //$NON-NLS-1$
		if(op.equals("<>")) return new ValueBoolean(cmp != 0); //$NON-NLS-1$
		if(op.equals("<")) return new ValueBoolean(cmp < 0); //$NON-NLS-1$
		if(op.equals(">")) return new ValueBoolean(cmp > 0); //$NON-NLS-1$
		if(op.equals("<=")) return new ValueBoolean(cmp <= 0); //$NON-NLS-1$
		if(op.equals(">=")) return new ValueBoolean(cmp >= 0); //$NON-NLS-1$

		// An unknown operator also yields false, after a warning.
		Debug.error(101, "(WARNING) Unknown condition " + op + "."); //$NON-NLS-1$ //$NON-NLS-2$
		return new ValueBoolean(false);
	}

	/**
	 * Applies AND or OR to the booleans of this and the other value.
	 * @param op The operator, upper-cased.
	 * @param val The right-hand value.
	 * @param env The environment to evaluate in.
	 * @return A ValueBoolean with the result; false when either side is no boolean.
	 */
	public Value applyLogic(String op, ValueType val, EnvironmentSmall env)
	{
		// The right side is always evaluated, even when the left alone would decide AND or OR, so
		// a call there still runs.
		Value other = val.getValue(env);

		// Only this is tested as it is, without evaluating it in env the way applyCondition does.
		if(!(this instanceof ValueBoolean) || !(other instanceof ValueBoolean))
		{
			Debug.error(105, "(Runtime) Incompatible logical operation for " + typeName() + " type : " + other.string); //$NON-NLS-1$ //$NON-NLS-2$
			return new ValueBoolean(false);
		}

		if(op.equals("AND")) return new ValueBoolean(getBoolean() && other.getBoolean()); //$NON-NLS-1$
		if(op.equals("OR")) return new ValueBoolean(getBoolean() || other.getBoolean()); //$NON-NLS-1$

		Debug.error(105, "(Runtime) Unknown logical operation " + op + "."); //$NON-NLS-1$ //$NON-NLS-2$
		return new ValueBoolean(false);
	}

	/**
	 * Compares this value with another.
	 * @param val The value to compare with.
	 * @param env The environment to evaluate in.
	 * @return Negative, 0 or positive; 100 when the two cannot be compared.
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		// Kinds that do not override compareTo compare with nothing: each call logs a warning and
		// returns 100.
		return incompatible(val.getValue(env));
	}

	/**
	 * Reports a comparison with a value of another kind.
	 * @param cmp The other value.
	 * @return 100, "not comparable".
	 */
	protected int incompatible(Value cmp)
	{
		Debug.error(101, "(WARNING) Incompatible comparison to " + typeName() + " type : " + cmp.string); //$NON-NLS-1$ //$NON-NLS-2$
		return 100;
	}

	/**
	 * Returns the name of the kind, used in error messages.
	 * @return The name, e.g. NUMBER for ValueNumber.
	 */
	protected String typeName()
	{
		String name = getClass().getSimpleName();

		// Example: ValueNumber gives "NUMBER", ValueX10 gives "X10"; a class without the prefix is
		// just upper-cased.
		if(name.startsWith("Value")) //$NON-NLS-1$
			name = name.substring(5);

		return name.toUpperCase();
	}

	/**
	 * Compares two numbers for compareTo.
	 */
	protected static int sign(long a, long b)
	{
		return (a < b) ? -1 : ((a > b) ? 1 : 0);
	}

	/**
	 * The getters below give neutral defaults for kinds that do not hold such data; each kind
	 * overrides the ones it supports.
	 */
	public boolean getBoolean()
	{
		return false;
	}

	public int getNumber()
	{
		return 0;
	}

	public String getString()
	{
		return getValueString();
	}

	public int getCommand()
	{
		return 0;
	}

	public char getHouseCode()
	{
		return 0;
	}

	public int getDeviceCode()
	{
		return 0;
	}

	public Calendar getDate()
	{
		// The default is the current moment, not a fixed date, so it changes from call to call.
		return Calendar.getInstance();
	}

	public Calendar getTime()
	{
		return Calendar.getInstance();
	}

	public int getDay()
	{
		return 0;
	}

	public int getMonth()
	{
		return 0;
	}

	/**
	 * Returns the text of the value.
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getValueString();
	}
}
