package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * A month, numbered as Calendar.MONTH (January 0 .. December 11).
 */
public final class ValueMonth extends Value
{
	private static final String[] MONTHS =
	{
		"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		"JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	};

	private int iMonth;

	/**
	 * Creates this month.
	 */
	public ValueMonth()
	{
		this(Calendar.getInstance().get(Calendar.MONTH));
	}

	public ValueMonth(int month)
	{
		iMonth = month;
		// A number outside 0..11 is kept, but its text is "".
		setValueString((month >= Calendar.JANUARY && month <= Calendar.DECEMBER) ? MONTHS[month] : ""); //$NON-NLS-1$
		makeString();
	}

	/**
	 * Creates the month from its name, e.g. "DECEMBER" or "Dec".
	 * @param name The name, in any case.
	 */
	public ValueMonth(String name)
	{
		// monthStringToInt counts from 1 and Calendar counts from 0, hence the - 1. An unknown
		// name gives month -1 with empty text.
		this(monthStringToInt(name) - 1);
	}

	/**
	 * Returns the number of a month name.
	 * @param name The full name or its first three letters, in any case.
	 * @return 1 (January) .. 12 (December), or 0 for a word that is no month.
	 */
	public static int monthStringToInt(String name)
	{
		if(name == null)
			return 0;

		// The full name or its first three letters match, in any case: "Dec" and "december" both
		// give 12.
		for(int i = 0; i < MONTHS.length; i++)
			if(MONTHS[i].equalsIgnoreCase(name) || MONTHS[i].substring(0, 3).equalsIgnoreCase(name))
				return i + 1;

		return 0;
	}

	public int getMonth()
	{
		return iMonth;
	}

	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueMonth)
			return sign(iMonth, cmp.getMonth());

		return incompatible(cmp);
	}

	public String toELLAVO()
	{
		return getValueString();
	}
}
