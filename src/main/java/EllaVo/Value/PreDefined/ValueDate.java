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
		Calendar midnight = Calendar.getInstance();
		
		// Set it to midnight, the start of tomorrow.
		midnight.add(Calendar.DATE, 1);
		midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		
		return midnight;
	}
}
