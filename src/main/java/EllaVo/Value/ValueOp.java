package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * An operation on two values: arithmetic (+ - * /), a condition (== &lt;&gt; &lt; &gt; &lt;= &gt;=)
 * or logic (AND OR), all of one precedence. The parser chains them to the left: a + b - c is
 * (a + b) - c.
 */
public class ValueOp extends ValueType
{
	private ValueType vLeft;
	private ValueType vRight;
	/**
	 * "" until setOp is called; an operator never set ends in the unknown-operator error.
	 */
	private String sOp = ""; //$NON-NLS-1$

	public void setLeft(ValueType left)
	{
		vLeft = left;
		makeString();
	}

	public void setRight(ValueType right)
	{
		vRight = right;
		makeString();
	}

	/**
	 * Sets the operator; it is stored interned (ValueIdent compares op == "+").
	 * @param op The operator.
	 */
	public void setOp(String op)
	{
		// Upper-casing lets "and" and "or" match AND and OR below.
		sOp = op.toUpperCase().intern();
		makeString();
	}

	/**
	 * Applies the operator to the value of the left side and the right side.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		// The left side is always evaluated first; the right side is handed over as it stands, and
		// the left value decides how to use it.
		Value left = vLeft.getValue(env);

		// == on strings works only because sOp is interned and string literals are interned.
		if(sOp == "+" || sOp == "-" || sOp == "*" || sOp == "/") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return left.applyArithmetic(sOp, vRight, env);

		if(sOp == "==" || sOp == "<>" || sOp == "<" || sOp == ">" || sOp == "<=" || sOp == ">=") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			return left.applyCondition(sOp, vRight, env);

		if(sOp == "AND" || sOp == "OR") //$NON-NLS-1$ //$NON-NLS-2$
			return left.applyLogic(sOp, vRight, env);

		Debug.error(102, "(Runtime) Unknown operator " + sOp + "."); //$NON-NLS-1$ //$NON-NLS-2$
		return ValueNothing.value;
	}

	/**
	 * The later reset time of both sides.
	 * @see EllaVo.Value.ValueType#resetTime(EllaVo.System.EnvironmentSmall)
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		Calendar left = vLeft.resetTime(env);
		Calendar right = vRight.resetTime(env);

		// On equal times after() is false, so the right side's Calendar is returned.
		return left.after(right) ? left : right;
	}

	/**
	 * A right side that is itself an operation is written in parentheses, so that the parser
	 * (which chains to the left) reads back the same tree.
	 * @see EllaVo.Value.ValueType#toELLAVO()
	 */
	public String toELLAVO()
	{
		return text(vLeft, false, true) + " " + sOp + " " + text(vRight, true, true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void makeString()
	{
		string = text(vLeft, false, false) + " " + sOp + " " + text(vRight, true, false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String text(ValueType val, boolean right, boolean source)
	{
		// A side the parser could not read is null.
		if(val == null)
			return ""; //$NON-NLS-1$

		String text = source ? val.toELLAVO() : val.string;

		// Only a right side needs parentheses: a - (b - c) keeps them, while (a + b) - c is
		// written "a + b - c".
		if(right && (val instanceof ValueOp))
			return "(" + text + ")"; //$NON-NLS-1$ //$NON-NLS-2$

		return text;
	}
}
