package EllaVo.Value.PreDefined;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;

import java.util.Calendar;

/**
 * Identifiers can be predefined through a native
 * language through a class call
 *         EllaVo.Value.PreDefined.Value???
 *
 * Example, to add the datetime identifier the class
 * EllaVo.Value.PreDefined.ValueDatetime.class
 * must be created.  This class must also extend
 * from EllaVo.Value.ValueIdent
 *
 * @see ValueIdent 
 * @see ValueScope
 */
public class ValueMonth extends ValueIdent
{
	/**
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env == null)
			return new ValueIdent(getValueString());

		// Calendar.MONTH counts from zero, so January is 0 and December is 11.
		return new EllaVo.Value.ValueMonth(Calendar.getInstance().get(Calendar.MONTH));
	}
	
	/**
	 * @see EllaVo.Value.ValueType#resetTime(EllaVo.System.EnvironmentSmall)
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		// The month is checked again at the coming midnight, since the month can only change at a
		// day boundary.
		Calendar midnight = Calendar.getInstance();
		
		// Set it to midnight, the start of tomorrow.
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		
		return midnight;
	}
}
