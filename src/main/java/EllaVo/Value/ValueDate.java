package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * A calendar date; dates compare by day.
 */
public final class ValueDate extends Value
{
	private Calendar cDate;

	/**
	 * Creates today.
	 */
	public ValueDate()
	{
		this(Calendar.getInstance());
	}

	public ValueDate(Calendar date)
	{
		// Cloned so later changes to the caller's Calendar do not reach this value.
		cDate = (Calendar)date.clone();
		update();
	}

	/**
	 * Creates the date from its text, "DD/MM/YY" or "DD/MM/YYYY" (this year when none is given).
	 * A two-digit year is taken in this century unless that is more than 20 years ahead.
	 * @param value The text.
	 */
	public ValueDate(String value)
	{
		cDate = Calendar.getInstance();

		int year = cDate.get(Calendar.YEAR);
		int month = cDate.get(Calendar.MONTH);
		int day = cDate.get(Calendar.DAY_OF_MONTH);

		try
		{
			String[] parts = value.trim().split("/"); //$NON-NLS-1$

			// Missing parts keep today's month and year. If parsing fails, the parts already read
			// stay: "12/xx" gives day 12 in this month.
			day = Integer.parseInt(parts[0]);
			if(parts.length > 1) month = Integer.parseInt(parts[1]) - 1;
			if(parts.length > 2)
			{
				year = Integer.parseInt(parts[2]);

				if(parts[2].length() <= 2)
				{
					// Example: if the current year is century C plus 10, "25" gives C+25, while
					// "45" gives C+45, which is more than C+30, so C-55.
					year += (cDate.get(Calendar.YEAR) / 100) * 100;
					if(year > cDate.get(Calendar.YEAR) + 20)
						year -= 100;
				}
			}
		}
		catch(Exception e)
		{
			Debug.error(102, "(Runtime) Invalid date : " + value); //$NON-NLS-1$
		}

		// clear zeroes the time fields, so the value carries the date alone.
		cDate.clear();
		// Calendar is lenient by default, so an out-of-range day such as 31 in a 30-day month
		// rolls into the next month, and update shows the rolled date.
		cDate.set(year, month, day);
		update();
	}

	private void update()
	{
		int day = cDate.get(Calendar.DAY_OF_MONTH);
		int month = cDate.get(Calendar.MONTH) + 1;
		int year = cDate.get(Calendar.YEAR);

		// Day and month are padded to two digits, the year is not. Example: day 5, month 3 gives
		// "05/03/" followed by the year.
		setValueString(((day < 10) ? "0" : "") + day + "/" + ((month < 10) ? "0" : "") + month + "/" + year); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		makeString();
	}

	/**
	 * Returns a copy of the date.
	 * @see EllaVo.Value.Value#getDate()
	 */
	public Calendar getDate()
	{
		return (Calendar)cDate.clone();
	}

	/**
	 * Dates compare by year, then day of the year.
	 * @see EllaVo.Value.Value#compareTo(EllaVo.Value.ValueType, EllaVo.System.EnvironmentSmall)
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueDate)
		{
			Calendar other = cmp.getDate();

			if(cDate.get(Calendar.YEAR) != other.get(Calendar.YEAR))
				return sign(cDate.get(Calendar.YEAR), other.get(Calendar.YEAR));

			// Within one year, day of the year orders the dates.
			return sign(cDate.get(Calendar.DAY_OF_YEAR), other.get(Calendar.DAY_OF_YEAR));
		}

		return incompatible(cmp);
	}

	public String toELLAVO()
	{
		return getValueString();
	}
}
