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
public class ValueTime extends ValueIdent
{
	/**
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env == null)
			return new ValueIdent(getValueString());

		// The time value starts at the environment's start time. Its range covers the seconds up
		// to the end time.
		EllaVo.Value.ValueTime timeValue = new EllaVo.Value.ValueTime(env.getStartTime());
		// Adding 60 before taking the remainder keeps the result between 0 and 59 when the span
		// crosses a minute. For example, a start at second 50 and an end at second 10 give 20.
		int seconds = (env.getEndTime().get(Calendar.SECOND) - env.getStartTime().get(Calendar.SECOND) + 60) % 60;
		timeValue.setRange(seconds);
		
		return timeValue;
	}

	/**
	 * @see EllaVo.Value.ValueType#resetTime(EllaVo.System.EnvironmentSmall)
	 */
	public Calendar resetTime(EnvironmentSmall env)
	{
		// Copy the end time.
		Calendar next = (Calendar) env.getEndTime().clone();
		
		// Advance it by one minute.
		next.add(Calendar.MINUTE, 1);
		
		return next;
	}
}
