package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A list of values, { a, b, c }. Items are numbered from 1.
 */
public final class ValueList extends Value
{
	/**
	 * Holds ValueType items in order; the item at vector position i has list index i + 1.
	 */
	private Vector vItems;

	public ValueList()
	{
		vItems = new Vector();
		// The log text is rebuilt after every change made through this class; edits through
		// getItems() do not rebuild it.
		makeString();
	}

	public ValueList(ArrayList items)
	{
		vItems = new Vector(items);
		makeString();
	}

	/**
	 * Returns the items themselves: changing the vector changes the list.
	 * @return The items.
	 */
	public Vector getItems()
	{
		return vItems;
	}

	public int getSize()
	{
		return vItems.size();
	}

	/**
	 * Returns an item.
	 * @param index The position, from 1.
	 * @return The item, or the null value when there is none at that position.
	 */
	public ValueType getItem(int index)
	{
		// Zero, negative and too-large indexes are logged and give ValueNothing rather than
		// throwing.
		if(index < 1 || index > vItems.size())
		{
			indexError(index);
			return ValueNothing.value;
		}

		return (ValueType)vItems.get(index - 1);
	}

	/**
	 * Replaces an item.
	 * @param index The position, from 1.
	 * @param item The new item.
	 */
	public void setItem(int index, ValueType item)
	{
		if(index < 1 || index > vItems.size())
		{
			indexError(index);
			return;
		}

		vItems.set(index - 1, item);
		makeString();
	}

	public void addItem(ValueType item)
	{
		vItems.add(item);
		makeString();
	}

	private void indexError(int index)
	{
		Debug.error(107, "(Runtime) List index " + index + " out of bounds 1.." + vItems.size() + " : " + toELLAVO()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * A list whose items all evaluate to themselves is returned as it is, so that changes to
	 * the result change this list; otherwise a new list of the evaluated items.
	 * @see EllaVo.Value.ValueType#getValue(EllaVo.System.EnvironmentSmall)
	 */
	public Value getValue(EnvironmentSmall env)
	{
		ArrayList values = new ArrayList(vItems.size());
		boolean same = true;

		for(int i = 0; i < vItems.size(); i++)
		{
			ValueType item = (ValueType)vItems.get(i);
			Value value = item.getValue(env);

			// This compares identity, so the list is reused only when every item evaluates to that
			// same object.
			if(value != item)
				same = false;
			values.add(value);
		}

		if(same)
			return this;

		return new ValueList(values);
	}

	/**
	 * The text of a list is its ELLAVO text, made afresh since the items may be changed in place.
	 * @see EllaVo.Value.Value#getValueString()
	 */
	public String getValueString()
	{
		// Interned, so equal list texts share one String.
		return toELLAVO().intern();
	}

	public String toELLAVO()
	{
		StringBuffer out = new StringBuffer();

		out.append('{');
		for(int i = 0; i < vItems.size(); i++)
		{
			// A separator goes before every item but the first: {a, b, c}. An empty list gives
			// "{}".
			if(i > 0)
				out.append(", "); //$NON-NLS-1$
			// An item the parser could not read is null.
			if(vItems.get(i) != null)
				out.append(((ValueType)vItems.get(i)).toELLAVO());
		}
		out.append('}');

		return out.toString();
	}
}
