package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * The base of everything that can stand where the ELLAVO language expects a value: the literal
 * kinds (see Value), identifiers, operations, list items and function calls.
 */
public abstract class ValueType
{
	/**
	 * Text of the value used in logs and error messages, refreshed by makeString().
	 */
	public String string = ""; //$NON-NLS-1$

	/**
	 * Evaluates this value in the given environment.
	 * @param env The environment to evaluate in; may be null (the parser evaluates with null).
	 * @return The resulting value.
	 */
	public abstract Value getValue(EnvironmentSmall env);

	/**
	 * Returns the next time a trigger on this value may fire again.
	 * @param env The environment of the trigger.
	 * @return The time; by default now.
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		// Returning now means a trigger on this value may fire again at once.
		return Calendar.getInstance();
	}

	/**
	 * Applies a condition (==, &lt;&gt;, &lt;, &gt;, &lt;=, &gt;=) to the value of this and the
	 * other value.
	 * @param op The condition operator.
	 * @param val The other value.
	 * @param env The environment to evaluate in.
	 * @return A ValueBoolean with the result.
	 */
	public Value applyCondition(String op, ValueType val, EnvironmentSmall env)
	{
		// The side is evaluated first, and the resulting value applies the condition, evaluating
		// the other side in env.
		return getValue(env).applyCondition(op, val, env);
	}

	/**
	 * Returns the value as ELLAVO source text that the scanner reads back.
	 * @return The source text.
	 */
	public abstract String toELLAVO();

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// This gives the log text, not toELLAVO(): a negative number shows as "-5".
		return string;
	}
}
