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
		Calendar temp = Calendar.getInstance();
		
		// Set the temporary end time to midnight, the start of tomorrow.
		temp.add(Calendar.DAY_OF_MONTH, 1);
		temp.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE), 0, 0, 0);
		temp.set(Calendar.MILLISECOND, 0);
		
		return temp;
	}
}
