package EllaVo.Value;

import EllaVo.System.EnvironmentSmall;

/**
 * An X10 address: a house code A..P and a unit (device) 1..16, or 0 when only the house code is
 * given.
 */
public final class ValueX10 extends Value
{
	private char cHouse;
	private int iDevice;

	public ValueX10()
	{
		this('A', 0);
	}

	public ValueX10(char house, int device)
	{
		// The house is upper-cased, so "a1" and "A1" make equal addresses.
		cHouse = Character.toUpperCase(house);
		iDevice = device;
		// Device 0 is written as the house alone: ('C', 0) gives "C", and ('A', 1) gives "A1".
		setValueString((iDevice == 0) ? String.valueOf(cHouse) : (String.valueOf(cHouse) + iDevice));
		makeString();
	}

	/**
	 * Creates the address from its text, e.g. "A1", "p16" or "C".
	 * @param value The text.
	 */
	public ValueX10(String value)
	{
		// The text after the first character must be a decimal number, or parseInt throws; empty
		// text throws at charAt.
		this(value.charAt(0), (value.length() > 1) ? Integer.parseInt(value.substring(1)) : 0);
	}

	public char getHouseCode()
	{
		return cHouse;
	}

	public int getDeviceCode()
	{
		return iDevice;
	}

	/**
	 * The number of an address is its device (the predefined DEVICE).
	 * @see EllaVo.Value.Value#getNumber()
	 */
	public int getNumber()
	{
		return iDevice;
	}

	/**
	 * Addresses are equal when house and device are equal; they order by house, then device.
	 * @see EllaVo.Value.Value#compareTo(EllaVo.Value.ValueType, EllaVo.System.EnvironmentSmall)
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);

		if(cmp instanceof ValueX10)
		{
			// The house decides first, so A16 comes before B1.
			if(cHouse != cmp.getHouseCode())
				return sign(cHouse, cmp.getHouseCode());

			return sign(iDevice, cmp.getDeviceCode());
		}

		return incompatible(cmp);
	}

	public String toELLAVO()
	{
		return getValueString();
	}
}
