package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

/**
 * An item of a list or packet: kind 1 is list[key] (a list index from 1, or a packet tag), kind 2
 * is list.NAME (a packet tag, e.g. INPUTPACKET.BUTTON1).
 */
public class ValueItem extends ValueType
{
	private ValueType vList;
	private ValueType vKey;
	private int iKind;

	public ValueItem(ValueType list, ValueType key, int kind)
	{
		vList = list;
		vKey = key;
		iKind = kind;
		// The log text joins the sides' own texts, "." for kind 2 and brackets otherwise, and a
		// null side adds nothing: list L, key 3, kind 1 gives "L[3]".
		string = (list == null ? "" : list.string) + ((kind == 2) ? "." : "[") + (key == null ? "" : key.string) + ((kind == 2) ? "" : "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	public ValueType getList()
	{
		return vList;
	}

	public ValueType getKey()
	{
		return vKey;
	}

	public int getKind()
	{
		return iKind;
	}

	/**
	 * Returns the tag that the key names in a packet: kind 2 takes the name as written, kind 1
	 * the text of the key's value.
	 */
	private String tag(EnvironmentSmall env)
	{
		// Kind 2 with a literal key uses it as it stands; any other key is evaluated in env first.
		Value key = (iKind == 2 && vKey instanceof Value) ? (Value)vKey : vKey.getValue(env);

		// Packet tags are upper case and interned.
		return key.getValueString().toUpperCase().intern();
	}

	// Index of a key that is no number.
	private static final int NO_INDEX = Integer.MIN_VALUE;

	/**
	 * Returns the index that the key gives in a list, or NO_INDEX when it is no number.
	 */
	private int index(EnvironmentSmall env)
	{
		// Only kind 1 yields an index, so a kind-2 item on a list is reported as a key that is no
		// number.
		if(iKind == 1)
		{
			Value key = vKey.getValue(env);

			if(key instanceof ValueNumber)
				return key.getNumber();
		}

		Debug.error(107, "(Runtime) List index must be a number : " + string); //$NON-NLS-1$
		return NO_INDEX;
	}

	/**
	 * The value of the item.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		Value list = vList.getValue(env);
		ValueType item = null;

		if(list instanceof ValueList)
		{
			int index = index(env);

			// On NO_INDEX the error is already logged and item stays null, giving ValueNothing
			// below.
			if(index != NO_INDEX)
				item = ((ValueList)list).getItem(index);
		}
		else if(list instanceof ValuePacket)
			item = ((ValuePacket)list).getItem(tag(env));
		else
			Debug.error(107, "(Runtime) Item of a value that is no list or packet : " + string); //$NON-NLS-1$

		// A missing item has been reported already.
		if(item == null || item == ValueNothing.value)
			return ValueNothing.value;

		// The stored item may be an expression, so it is evaluated once more here.
		return item.getValue(env);
	}

	/**
	 * A list base that the parser would not read with an item after it is written in
	 * parentheses.
	 * @see EllaVo.Value.ValueType#toELLAVO()
	 */
	public String toELLAVO()
	{
		String list = vList.toELLAVO();

		if(!(vList instanceof ValueIdent || vList instanceof ValueList || vList instanceof ValueItem))
			list = "(" + list + ")"; //$NON-NLS-1$ //$NON-NLS-2$

		if(iKind == 2)
			return list + "." + vKey.toELLAVO(); //$NON-NLS-1$

		return list + "[" + vKey.toELLAVO() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
