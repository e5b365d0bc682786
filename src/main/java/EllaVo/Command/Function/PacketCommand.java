package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the packet function.
 */
public class PacketCommand extends FuncCommand
{
	/**
	 * Returns a list of values made by a list of other values.
	 */
	private ValueList interpretValues(ValueList l, EnvironmentSmall env)
	{
		ValueList list=new ValueList();
		// ValueList positions start at 1, so the loop runs from 1 to size.
		for (int i=1;i<=l.getSize();i++)
		{
			ValueType val=l.getItem(i);
			list.addItem(val.getValue(env));
		}
		return list;
	}

	/**
	 * Returns a list of identifiers independent of where the
	 * identifiers came from.
	 */
	private ValueList identifierValues(ValueList l, EnvironmentSmall env)
	{
		ValueList list=new ValueList();
		for (int i=1;i<=l.getSize();i++)
		{
			ValueType val=l.getItem(i);
			if ((val instanceof ValueIdent)||(val instanceof ValueString))
				val=new ValueIdent(((Value)val).getValueString());
			else
				val=val.getValue(env);
			// Create the equivalent value identifier
			list.addItem(new ValueIdent(val.toString()));
		}
		return list;
	}

	/**
	 * Takes a type identifier, a list of lookup names and a list of values of equal length, and
	 * builds a packet from them.
	 */
	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation, as we don't
		// want to resolve values yet of the list.
        prepareParams();
        // Now check number of parameters.
        if (checkNumParams(3)&&(env!=null))
        {
            ValuePacket packet=new ValuePacket();

            ValueIdent ident=getIdentParam(0);

            // Okay, so now, we'll actually try and evaluate the lists. A written lookup list is
            // left as written, whatever the values parameter is: a lookup name such as COMMAND
            // stays a name, and interpretValues evaluates each value.
            ValueType names=getParam(1);
            if (!(names instanceof ValueList) || !(getParam(2) instanceof ValueList))
                prepareParams(env);
            
            ValueList lookup=identifierValues(names instanceof ValueList ? (ValueList)names : getListParam(1),env);
            ValueList value=interpretValues(getListParam(2),env);

            // Make sure the sizes are the same...
            if (lookup.getItems().size()==value.getItems().size())
            {
            	// Actually, I want this to be a String list;
            	// so, let's create it as such.
            	ArrayList lookupstrings=new ArrayList();
            	for (int i=0;i<lookup.getItems().size();i++)
            	{
            		lookupstrings.add(((Value)lookup.getItems().elementAt(i)).getValueString());
            	}
            	// Create the return packet object
    			// A missing full environment returns null even though nothing of it is used.
    			if (env.getFullEnvironment()!=null)
    			{
    	            packet.setType(ident.getValueString());
    	            packet.setLookup(lookupstrings);
    	            packet.setValues(new ArrayList(value.getItems()));
    
    				return packet;
    			}
            }
            else
            {
            	Debug.error(106,"(Runtime) "+this.toString()+" lookup and value lists must be equal lengths.");
            }
            	
        }
		return null;
	}
}
