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
public class ValueDate extends ValueIdent
{
	/**
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env == null)
			return new ValueIdent(getValueString());

		// Each evaluation reads the current clock, so the same identifier gives a different date
		// on a different day.
		return new EllaVo.Value.ValueDate(Calendar.getInstance());
	}

	/**
	 * @see EllaVo.Value.ValueType#resetTime(EllaVo.System.EnvironmentSmall)
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		// The result is the coming midnight, which marks when the date value next changes.
		Calendar temp = Calendar.getInstance();
		
		// Set the temporary end time to midnight, the start of tomorrow.
		temp.add(Calendar.DATE, 1);
		temp.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE), 0, 0, 0);
		temp.set(Calendar.MILLISECOND, 0);
		
		return temp;
	}
}
