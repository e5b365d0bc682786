package EllaVo.Value;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;

/**
 * This class is used to represent a single identifier during
 * runtime.  New identifier defintions are as follows:
 * <pre>
 * Identifiers can be predefined through a native language
 * through a class call
 *		EllaVo.Value.PreDefined.Value???
 *
 * Example, to add the datetime identifier the class
 * EllaVo.Value.PreDefined.ValueDatetime.class
 * must be created.
 * </pre>
 * @see ValueType 
 * @see ValueScope
 */
public class ValueIdent extends Value
{
	public ValueIdent()
	{
	}
	
	public ValueIdent(String name)
	{
		// A null string is treated as empty, so callers may pass null and still get an identifier
		// with an empty name.
		if(name == null)
			name = ""; //$NON-NLS-1$
		
		if(name.length() > 0)
		{
			// A leading quote marks a quoted identifier, and the first and last characters are
			// both dropped. For example "'abc'" becomes "ABC". The last character is dropped
			// whether or not it is a quote, and a lone "'" makes substring(1, 0) throw.
			if(name.charAt(0) == '\'')
				setValueString(name.substring(1, name.length() - 1).toUpperCase());
			else
				setValueString(name.toUpperCase());
		}
		else
			setValueString(""); //$NON-NLS-1$
		
		// Update direct access string.
		makeString();
	}

	public String getIdent()
	{
		return getValueString();
	}
	
	/**
	 * Finds the class implementing the specified predefined value.
	 * @param predefined The string to check for being predefined.
	 * @return The class representing the predefined value, or null if there is none.
	 */
	public static Class findPreDefined(String predefined)
	{
		// The name maps to a class by capitalising its first letter and lower-casing the rest. For
		// example "DATE" maps to EllaVo.Value.PreDefined.ValueDate. An empty string makes
		// substring(0, 1) throw before the lookup is tried.
		predefined = predefined.toLowerCase();
		
		String valclass = 
			"EllaVo.Value.PreDefined.Value" + //$NON-NLS-1$
			predefined.substring(0, 1).toUpperCase() + 
			predefined.substring(1, predefined.length());
		
		try
		{
			return Class.forName(valclass);
		}
		catch (ClassNotFoundException cnfe)
		{
		}
		catch (Exception e)
		{
			Debug.printCallStack("Exception creaing external identifier object.", e); //$NON-NLS-1$
		}
		catch(NoClassDefFoundError e)
		{
			Debug.error("An error occurred loading the necessary classes for the predefined identifier."); //$NON-NLS-1$
		}

		return null;
	}
	
	/**
	 * This function returns true if the specified string is a predefined value.
	 * @param predefined The string to check for being predefined.
	 * @return True if a class exists for the predefined value.
	 */
	public static boolean existsPreDefined(String predefined)
	{
		if(findPreDefined(predefined) != null)
			return true;

		return false;
	}
	
	/**
	 * Retrieves the predefined ValueIdent object for the supplied string.
	 * This instantiates a new object of the appropriate class, sets its
	 * string and returns it to the user directly.
	 *  
	 * @param predefined A string representing the predefined to fetch.
	 * @return The ValueIdent object.
	 */
	public static ValueIdent getPreDefined(String predefined)
	{
		Class predefinedClass = findPreDefined(predefined);

		if(predefinedClass != null)
		{
			try
			{
				// Get the appropriate ValueIdent object.
				ValueIdent val = (ValueIdent)predefinedClass.newInstance();

				// Update the string.
				val.setValueString(predefined);

				// Update direct access string.
				val.makeString();
				
				// Return the new object.
				return val;
			}
			catch (Exception e)
			{
				Debug.printCallStack("Exception while creating identifier object.", e); //$NON-NLS-1$
			}
		}
		
		// Not a predefined identifier, so fall back to a plain one.
		return new ValueIdent(predefined);
	}
	
	/**
	 * Returns the Value of the identifier in the specified environment.
	 * @param env The environment to get the identifier in.
	 * @return The identifier's value.
	 */
	public Value getValue(EnvironmentSmall env)
	{
		if(env != null)
		{
			SystemModel model = env.getSystemModel();
			
			// A definition in the environment takes precedence over a tagged value from the system
			// model.
			Definition definition = env.findDefinition(getValueString());
			if(definition == null)
			{
				if(model != null)
				{
					Value val = model.getTaggedValue(getValueString());
					
					if(val != null)
						return val;
				}
				
				// An unresolved identifier evaluates to itself, so it can be used as a bare
				// symbol.
				return this;
			}
			
			if(definition.getValue() != null)
				return definition.getValue().getValue(env);
		}
		
		return this;
	}

	/* (non-Javadoc)
	 * @see Value.Value#applyArithmetic(String, ValueType, EnvironmentSmall)
	 */
	public Value applyArithmetic(String op, ValueType val, EnvironmentSmall env)
	{
		val = val.getValue(env);
		
		if
		(
			(val instanceof ValueIdent) ||
			(val instanceof ValueNumber) ||
			(val instanceof ValueX10) ||
			(val instanceof ValueDay) ||
			(val instanceof ValueMonth) ||
			(val instanceof ValueCommand)
		)
		{
			// The operator is compared by reference, so only an interned "+" matches. Appending
			// re-evaluates the result, so the joined name may resolve to a definition.
			if(op == "+") //$NON-NLS-1$
				return new ValueIdent(toString() + val.toString()).getValue(env);
		}
		
		Debug.error(102, "(Runtime) Incompatible arithmetic operation for IDENT type."); //$NON-NLS-1$
		return ValueNothing.value;
	}

	/* (non-Javadoc)
	 * @see Value.Value#compareTo(Value.ValueType, EnvironmentSmall)
	 */
	public int compareTo(ValueType val, EnvironmentSmall env)
	{
		Value cmp = val.getValue(env);
		
		if(cmp instanceof ValueIdent)
		{
			if(getValueString().compareTo(cmp.getValueString()) > 0)
				return 1;
			else if(getValueString().compareTo(cmp.getValueString()) < 0)
				return -1;
			else if(getValueString().compareTo(cmp.getValueString()) == 0)
				return 0;

			// 100 is the "not comparable" result that all value types here return. In practice the
			// three branches above always return first.
			return 100;
		}

		Debug.error(101, "(WARNING) Incompatible comparison to IDENT type : " + cmp.string); //$NON-NLS-1$
		return 100;
	}

	/**
	 * Returns a string representation of the identifier.
	 * @return The identifier's string.
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getValueString();
	}
	
	public String toELLAVO()
	{
		return toString();
	}
}
