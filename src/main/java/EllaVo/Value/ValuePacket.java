package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.Packet;

import java.util.ArrayList;

/**
 * This class is used to represent a packet which has come from some outside source.
 * It holds the packet type, the list of tags and the list of values.
 *
 * When the object is created from a packet, the tag and value lists are
 * cloned, so that adding or replacing entries in this value does not change
 * the packet and vise versa.
 * @see EllaVo.System.Packet.Packet
 */
public final class ValuePacket extends Value
{
	// Specifies the type of the packet.
	private String sType = ""; //$NON-NLS-1$
	
	// Specifies the lookup values for the object.
	private ArrayList vLookup = null;

	// Specifies the values for the object.
	private ArrayList vValues = null;
	
	/**
	 * This constructor is the default which will
	 * create an empty PACKET object.
	 */
	public ValuePacket()
	{
		// Create the lists for storage.
		vLookup = new ArrayList();
		vValues = new ArrayList();
	}

	/**
	 * This constructor allows the user to provide and already
	 * existing packet.  The lists are cloned and stored for later
	 * use, so later changes to the packet's lists are not
	 * reflected in here.
	 * 
	 * @param packet The raw packet object.
	 */
	public ValuePacket(Packet packet)
	{
		// Save the packet type.
		sType = packet.getType();
		
		// Clone the items to ensure that changes are not duplicated.
		vLookup = (ArrayList)packet.getTags().clone();
		vValues = (ArrayList)packet.getValues().clone();
	}
	
	
	/**
	 * Sets the type of the packet.
	 * 
	 * @param type A string representing the type.
	 */
	public void setType(String type)
	{
		sType = type;
		makeString();
	}
	
	/**
	 * Sets the list of identifiers which will need to be added
	 * to this packet.
	 * 
	 * @param items A list of string values to add.
	 */
	public void setLookup(ArrayList items)
	{
		// A null list is ignored and the current one is kept. A non-null list is stored by
		// reference, not copied.
		if(items != null)
			vLookup = items;

		makeString();
	}
	
	/**
	 * Sets all of the identifier values.
	 */
	public void setValues(ArrayList values)
	{
		if(values != null)
			vValues = values;

		makeString();
	}

	/**
	 * Retrieves the type specified by this packet.
	 * 
	 * @return The string of the packet type.
	 */
	public String getType()
	{
		return sType;
	}
	
	/**
	 * Retrieves the list of identifiers which represent
	 * the tagged values in this packet.
	 * 
	 * @return A list of string values.
	 */
	public ArrayList getLookup()
	{
		return vLookup;
	}
	
	/**
	 * Retrieves all the values in the packet.
	 * 
	 * @return A list of ValueType objects.
	 */
	public ArrayList getValues()
	{
		return vValues;
	}
	
	/**
	 * Adds a new value item to the end of the lookup list.
	 * 
	 * @param name The tag name of the item.
	 * @param item The value of the item.
	 */
	public void addItem(String name, ValueType item)
	{
		// Both lists are appended together. Tag i always pairs with value i, so the two lists must
		// stay the same length.
		if(vLookup != null && vValues != null)
		{
			vLookup.add(name);
			vValues.add(item);
		}
	}
	
	/**
	 * Sets the value of an existing lookup item.
	 * 
	 * If the given lookup item doesn't already exist, it will be
	 * appended to the list of lookups.
	 * 
	 * @param lookup The lookup name of the values.
	 * @param val The value of the value to set.
	 */
	public void setItem(String lookup, ValueType val)
	{
		int size = vLookup.size();
		for(int i = 0; i < size; i++)
		{
			String s = (String)vLookup.get(i);
			
			// Tags are matched by reference, not by equals. A name with equal text that is a
			// different String object is not found, so the entry gets appended again as a
			// duplicate.
			if(s == lookup)
			{
				vValues.set(i, val);
				return;
			}
		}
		
		// It wasn't found, so add it.
		addItem(lookup, val);
	}
	
	/**
	 * Gets the value of an existing lookup item.
	 * 
	 * If the given lookup item doesn't exist, an error is reported
	 * and the null value is returned.
	 * 
	 * @param lookup The lookup name of the value to get.
	 * @return The value of the value to return.
	 */
	public ValueType getItem(String lookup)
	{
		int size = vLookup.size();
		for(int i = 0; i < size; i++)
		{
			String s = (String)vLookup.get(i);
			
			// Matching here is also by reference. The first matching tag wins, so a duplicate tag
			// further down is never read.
			if(s == lookup)
				return (ValueType)vValues.get(i);
		}
		
		// It wasn't found!, set the error.
		Debug.error(109, "(Runtime) Attempted to access unknown packet entry."); //$NON-NLS-1$
		
		// Just in case they ignore it, return the null value.
		return ValueNothing.value;
	}


	/* (non-Javadoc)
	 * @see Value.Value#applyArithmetic(String, Value, EnvironmentSmall)
	 */
	public Value applyArithmetic(String op, ValueType val, EnvironmentSmall env)
	{
		Debug.error(102, "(Runtime) Incompatible arithmetic operation for PACKET type."); //$NON-NLS-1$
		return ValueNothing.value;
	}

	/* (non-Javadoc)
	 * @see Value.Value#compareTo(Value.ValueType, EnvironmentSmall)
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Debug.error(101, "(WARNING) Incompatible comparison to PACKET type : " + val.string); //$NON-NLS-1$
		return 100;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// The output is built in the shared buffer sbuf, which is cleared first so that earlier
		// text is not carried over.
		sbuf.setLength(0); // Clear the string buffer.
		sbuf.append("PACKET("); //$NON-NLS-1$
		sbuf.append(sType);
		sbuf.append(", {"); //$NON-NLS-1$

		// Append all the items.
		if(vLookup.size() > 0)
		{
			sbuf.append((String)vLookup.get(0));

			for(int i = 1; i < vLookup.size(); i++)
			{
				sbuf.append(", "); //$NON-NLS-1$
				sbuf.append((String)vLookup.get(i));
			}
		}

		sbuf.append("}, {"); //$NON-NLS-1$

		// Append all the value.
		if(vValues.size() > 0)
		{
			// The output looks like PACKET(TYPE, {A, B}, {1, "two"}), values in ELLAVO form. A null
			// entry in the value list throws here.
			sbuf.append(((ValueType)vValues.get(0)).toELLAVO());

			for(int i = 1; i < vValues.size(); i++)
			{
				sbuf.append(", "); //$NON-NLS-1$
				sbuf.append(((ValueType)vValues.get(i)).toELLAVO());
			}
		}

		sbuf.append("})"); //$NON-NLS-1$

		return sbuf.toString();
	}
	
	/* (non-Javadoc)
	 * @see Value.Value#toELLAVO()
	 */
	public String toELLAVO()
	{
		return toString();
	}
}
