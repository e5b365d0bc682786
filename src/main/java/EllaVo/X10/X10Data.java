package EllaVo.X10;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Tables and conversions of the X10 protocol: the 4-bit codes of house codes A..P and unit codes
 * 1..16, and the 4-bit function codes.
 */
public class X10Data
{
	// 4-bit code of house A..P and of unit 1..16, in the same order.
	private static final int[] CODES =
	{
		0x6, 0xE, 0x2, 0xA, 0x1, 0x9, 0x5, 0xD, 0x7, 0xF, 0x3, 0xB, 0x0, 0x8, 0x4, 0xC
	};

	// Names of the X10 functions, indexed by their 4-bit function code.
	private static final String[] FUNCTIONS =
	{
		"ALLUNITSOFF", "ALLLIGHTSON", "ON", "OFF", "DIM", "BRIGHT", "ALLLIGHTSOFF", "EXTENDEDCODE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		"HAILREQUEST", "HAILACK", "PRESETDIM1", "PRESETDIM2", "EXTENDEDDATA", "STATUSON", "STATUSOFF", "STATUSREQUEST" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	};

	/**
	 * Returns the 4-bit code of a house code.
	 * @param house The house code 'A'..'P' (either case).
	 * @return The code, or 0 for a character that is no house code.
	 */
	public static int houseCodeToByte(char house)
	{
		// Either case works; a character outside A..P gives 0.
		int i = Character.toUpperCase(house) - 'A';

		if(i < 0 || i >= 16)
			return 0;

		return CODES[i];
	}

	/**
	 * Returns the 4-bit code of a unit (device) code.
	 * @param device The unit 1..16.
	 * @return The code, or 0 for a number that is no unit.
	 */
	public static int deviceCodeToByte(int device)
	{
		if(device < 1 || device > 16)
			return 0;

		// Unit n takes the same table entry as the nth house letter, so they share a code.
		return CODES[device - 1];
	}

	/**
	 * Returns the house code of a 4-bit code (the low nibble of the byte).
	 * @param b The code.
	 * @return The house code 'A'..'P'.
	 */
	public static char byteToHouseCode(byte b)
	{
		return (char)('A' + indexOf(b));
	}

	/**
	 * Returns the unit code of a 4-bit code (the low nibble of the byte).
	 * @param b The code.
	 * @return The unit 1..16.
	 */
	public static int byteToDeviceCode(byte b)
	{
		return indexOf(b) + 1;
	}

	private static int indexOf(byte b)
	{
		// Only the low four bits count; the upper nibble is ignored.
		int code = b & 0xF;

		// The table holds each of the sixteen nibble values once, so every nibble finds exactly
		// one position, and this inverts houseCodeToByte and deviceCodeToByte.
		for(int i = 0; i < 16; i++)
			if(CODES[i] == code)
				return i;

		return 0;
	}

	/**
	 * Returns the day of the current year of a date, January 1st being 0.
	 * @param month The month, 0-based as in Calendar.MONTH.
	 * @param day The day of the month.
	 * @return The day of the year.
	 */
	public static int dayOfYear(int month, int day)
	{
		// The current year is used, so a day after February counts one more in a leap year.
		// GregorianCalendar is lenient, so an out-of-range day rolls into the next month. Month 0,
		// day 1 gives 0; month 1, day 1 gives 31.
		Calendar c = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), month, day);

		return c.get(Calendar.DAY_OF_YEAR) - 1;
	}

	/**
	 * Tells whether a word is an X10 function. The result is the 4-bit function code plus one,
	 * so that ALLUNITSOFF (code 0) is non-zero too.
	 * @param name The upper-case word.
	 * @return The function code plus one, or 0 for a word that is no X10 function.
	 */
	public static int stringToFunctionCode(String name)
	{
		// The match is exact and case-sensitive, so the caller upper-cases first. A null name
		// matches nothing and gives 0.
		for(int i = 0; i < FUNCTIONS.length; i++)
			if(FUNCTIONS[i].equals(name))
				return i + 1;

		return 0;
	}

	/**
	 * Returns the name of a 4-bit X10 function code.
	 * @param code The function code 0..15.
	 * @return The name, or "" for a number that is no function code.
	 */
	public static String functionCodeToString(int code)
	{
		if(code < 0 || code >= FUNCTIONS.length)
			return ""; //$NON-NLS-1$

		return FUNCTIONS[code];
	}
}
