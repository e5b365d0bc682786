package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.Interface.BasicGateway;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueType;

/**
 * Implements the interface function.
 */
public class InterfaceCommand extends FuncCommand
{
	/*
	 * Returns the class of the named gateway, or null if it can't be loaded.
	 */
	private static Class findInterface(String gateway)
	{
		// The gateway name maps directly to a class name, so a name "X" loads class
		// EllaVo.Interface.Gateway.XGateway.
		String commclass="EllaVo.Interface.Gateway."+gateway+"Gateway";
		try {
			Class cl = Class.forName(commclass);
			return cl;
		} catch (Exception e) {
			Debug.printCallStack("Exception creating external gateway object.",e);
		} catch (NoClassDefFoundError e) {
			Debug.error("An error occurred loading the necessary classes for the interface.");
		}
		return null;
	}

	/**
	 * Returns if a given interface exists.
	 * @param gateway The gateway name to be checked.
	 * @return If the interface exists or not.
	 */
	private static boolean existsInterface(String gateway)
	{
		if (findInterface(gateway)!=null)
			return true;
		return false;
	}

	/**
	 * Executes the function.
	 * @param env The environment to use.
	 * @return The return value, if any.
	 */
	public ValueType execute(EnvironmentSmall env)
	{
        // Get all the parameters.
        prepareParams();
        // Only the count is checked here, and the type of each parameter is checked further on.
        if ((getNumParams()<1)||(getNumParams()>3))
        {
           	Debug.error(103,"(Runtime) Expecting interface identifier and paramter in "+this.toString()+".");
            return null;
        }

        ValueType param1=getParam(0);
        
        SystemModel m=env.getSystemModel();
		// A first parameter that is not an identifier falls through to the final error.
		if ((m!=null)&&(param1 instanceof ValueIdent))
		{
			Class c=findInterface(((ValueIdent)param1).getValueString());
			if (c!=null)
			{
				try
				{
					// Creating the gateway needs a public no-argument constructor, and a failure
					// is caught below.
					BasicGateway g=(BasicGateway)c.newInstance();
			        // With two or three parameters the second one initializes the gateway.
			        if (getNumParams()>=2)
			        {
			            ValueType param2=getParam(1);
			            // The word NULL given as the value selects initialization with no
			            // argument.
			            if (param2 instanceof Value)
			            {
			            	// If we got a null parameter (this is valid),
			            	// we'll initialize without one.
			            	if (((Value)param2).getValueString()=="NULL")
			            	{
			    	            if (g.initialize(null))
				    	            m.addConnection(g);
			            	}
			            	else
			            	{
					            if (g.initialize((Value)param2))
					            	m.addConnection(g);
					            else
					            {
					           		Debug.error(303,"(Runtime) Unable to initialize inferface in "+this.toString()+".");
					            }
			            	}
			            }
			            else
			            {
			           		Debug.error(303,"(Runtime) Unable to initialize inferface in "+this.toString()+".");
			            }
			        }
			        else
			        {
			        	// If we got no parameter, probably will be an
			        	// interface that doesn't need any initialization.
			            if (g.initialize(null))
			            	m.addConnection(g);
			            else
			            {
			           		Debug.error(303,"(Runtime) Unable to initialize inferface in "+this.toString()+" with no parameters.");
			            }
		        	}
			        // Now let's get the configured name, if there is anything
					if (getNumParams()==3)
					{
				        ValueIdent s=getIdentParam(2);
				        g.setName(s.getValueString());
					}
			        // This early return skips the two error messages below, which otherwise both
			        // print on a failure.
			        return null;
				}
				catch (Exception e)
				{
					// Report any errors with the interface.
					Debug.printCallStack("Exception in interface function call.",e);
				}
			}
           	Debug.error(108,"(Runtime) Unable to find interface class in "+this.toString()+".");
		}
       	Debug.error(103,"(Runtime) Expecting interface identifier and paramter in "+this.toString()+".");
		return null;
	}
}
