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
public class ValueDay extends ValueIdent
{
	/**
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env == null)
			return new ValueIdent(getValueString());

		// DAY_OF_WEEK from Calendar runs from 1 for Sunday to 7 for Saturday.
		return new EllaVo.Value.ValueDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * @see EllaVo.Value.ValueType#resetTime(EllaVo.System.EnvironmentSmall)
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		// The day value changes once a day, so its reset time is set to the coming midnight.
		Calendar midnight = Calendar.getInstance();
		
		// Set it to midnight, the start of tomorrow.
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		
		return midnight;
	}
}
