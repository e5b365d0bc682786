package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * A day of the week, numbered as Calendar.DAY_OF_WEEK (Sunday 1 .. Saturday 7).
 */
public final class ValueDay extends Value
{
	/**
	 * The index is the day number minus one.
	 */
	private static final String[] DAYS =
	{
		"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	};

	private int iDay;

	/**
	 * Creates today.
	 */
	public ValueDay()
	{
		this(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}

	public ValueDay(int day)
	{
		iDay = day;
		// An out-of-range number keeps iDay but leaves the text empty; an unknown name gives 0
		// this way.
		setValueString((day >= Calendar.SUNDAY && day <= Calendar.SATURDAY) ? DAYS[day - 1] : ""); //$NON-NLS-1$
		makeString();
	}

	/**
	 * Creates the day from its full name, e.g. "MONDAY".
	 * @param name The name, in any case.
	 */
	public ValueDay(String name)
	{
		// An unknown name gives day 0, which sorts before SUNDAY in compareTo.
		this(dayStringToInt(name));
	}

	/**
	 * Returns the number of a day name.
	 * @param name The full day name, in any case.
	 * @return 1 (Sunday) .. 7 (Saturday), or 0 for a word that is no day.
	 */
	public static int dayStringToInt(String name)
	{
		for(int i = 0; i < DAYS.length; i++)
			if(DAYS[i].equalsIgnoreCase(name))
				return i + 1;

		return 0;
	}

	public int getDay()
	{
		return iDay;
	}

	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueDay)
			return sign(iDay, cmp.getDay());

		return incompatible(cmp);
	}

	public String toELLAVO()
	{
		return getValueString();
	}
}
