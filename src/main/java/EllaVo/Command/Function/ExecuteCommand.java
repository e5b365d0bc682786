package EllaVo.Command.Function;

import EllaVo.Command.Command;
import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.Parser;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

/**
 * Implements the execute function.
 */
public class ExecuteCommand extends FuncCommand
{

	/**
	 * Runs a string of source code in a child environment and returns whatever that code returned.
	 */
	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation
        super.execute(env);
        // Get the contained system model
        SystemModel m=env.getSystemModel();
        if (checkNumParams(1))
        {
        	// Get the specified code to execute
            ValueString code=getStringParam(0);
            
            // Ensure we've got a model
            if (m!=null)
            {
            	// Construct the new command, now as a code block.
            	String commstring="begin "+code.getValueString()+" end";
        		// The text is wrapped in begin/end so that several statements parse as one block
        		// command.
        		Parser parse=new Parser();
        		parse.setInputString(commstring);
        		Command command=parse.productionCommand();
        		// A spawned environment keeps the executed code's state apart from the caller's.
        		EnvironmentSmall envnew=env.spawnEnvironment();
        		envnew.executeCommand(command);
       			return envnew.getReturn();
            }
       }
       else
       {
    	   Debug.error(100,"(Runtime) Expecting string to perform "+this.toString()+".");
       }
            
		return null;
	}
}
