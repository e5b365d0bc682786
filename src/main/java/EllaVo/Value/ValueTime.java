package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.Calendar;

/**
 * A time of day. It covers a range of seconds from its time on (0 for a literal); two times are
 * equal when the times of day they cover overlap, which is how TIME == 7:30am fires while the
 * predefined TIME spans the seconds since the last check.
 */
public final class ValueTime extends Value
{
	/**
	 * 86400 seconds.
	 */
	private static final int DAY_SECONDS = 24 * 60 * 60;

	private Calendar cTime;
	private int iRange = 0;

	public ValueTime()
	{
		this(Calendar.getInstance());
	}

	public ValueTime(Calendar time)
	{
		// The Calendar is cloned so later changes to the caller's Calendar leave this value as it
		// is.
		cTime = (Calendar)time.clone();
		update();
	}

	/**
	 * Creates the time from its text: "9:30pm", "21:30" or "12:05:10", with an optional am or pm
	 * in any case.
	 * @param value The text.
	 */
	public ValueTime(String value)
	{
		// The date part is today; only the time fields are set below.
		cTime = Calendar.getInstance();

		String text = value.trim().toLowerCase();
		boolean am = text.endsWith("am"); //$NON-NLS-1$
		boolean pm = text.endsWith("pm"); //$NON-NLS-1$

		// The suffix is cut before splitting, so "9:30pm" splits into 9 and 30.
		if(am || pm)
			text = text.substring(0, text.length() - 2);

		int hour = 0;
		int minute = 0;
		int second = 0;

		try
		{
			String[] parts = text.split(":"); //$NON-NLS-1$

			hour = Integer.parseInt(parts[0]);
			if(parts.length > 1) minute = Integer.parseInt(parts[1]);
			if(parts.length > 2) second = Integer.parseInt(parts[2]);
		}
		catch(Exception e)
		{
			// Fields parsed before the failure are kept and the rest stay 0: "9:xx" gives 9:00.
			Debug.error(102, "(Runtime) Invalid time : " + value); //$NON-NLS-1$
		}

		// 12am is midnight, 12pm is noon.
		if(am && hour == 12) hour = 0;
		// "9:30pm" gives 21:30 and "12pm" stays 12. "21:30pm" also stays 21, since only hours
		// below 12 move.
		if(pm && hour < 12) hour += 12;

		cTime.set(Calendar.HOUR_OF_DAY, hour);
		cTime.set(Calendar.MINUTE, minute);
		cTime.set(Calendar.SECOND, second);
		cTime.set(Calendar.MILLISECOND, 0);

		update();
	}

	private void update()
	{
		int hour = cTime.get(Calendar.HOUR_OF_DAY);
		int minute = cTime.get(Calendar.MINUTE);
		int second = cTime.get(Calendar.SECOND);

		// Minutes always have two digits; seconds appear only when they are not 0, and the hour is
		// not padded: "7:05", "7:05:09".
		String text = hour + ":" + ((minute < 10) ? "0" : "") + minute; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if(second != 0)
			text += ":" + ((second < 10) ? "0" : "") + second; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		setValueString(text);
		makeString();
	}

	/**
	 * Returns a copy of the time.
	 * @see EllaVo.Value.Value#getTime()
	 */
	public Calendar getTime()
	{
		return (Calendar)cTime.clone();
	}

	/**
	 * Makes the value cover the given number of seconds from its time on.
	 * @param seconds The length of the range.
	 */
	public void setRange(int seconds)
	{
		// Range 0 covers only the value's own second.
		iRange = seconds;
	}

	private int secondsOfDay()
	{
		return cTime.get(Calendar.HOUR_OF_DAY) * 3600 + cTime.get(Calendar.MINUTE) * 60 + cTime.get(Calendar.SECOND);
	}

	/**
	 * Times compare by time of day; 0 when the ranges they cover overlap.
	 * @see EllaVo.Value.Value#compareTo(EllaVo.Value.ValueType, EllaVo.System.EnvironmentSmall)
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueTime)
		{
			ValueTime other = (ValueTime)cmp;
			int a = secondsOfDay();
			int b = other.secondsOfDay();

			// Each range may run over midnight, so distances are taken around the day.
			if((b - a + DAY_SECONDS) % DAY_SECONDS <= iRange) return 0;
			if((a - b + DAY_SECONDS) % DAY_SECONDS <= other.iRange) return 0;

			// Outside both ranges, times order by second of the day.
			return sign(a, b);
		}

		return incompatible(cmp);
	}

	public String toELLAVO()
	{
		return getValueString();
	}
}
