/*
 * Deletes the file named by the single string parameter after resolving the name with
 * AllImports.resolvePath. Success is logged at level 1. An unresolved name, a failed delete or an
 * exception reports error 0, and a wrong parameter count reports error 100.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.AllImports;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

import java.io.File;

/**
 * Implements the delete function.
 */
public class DeleteCommand extends FuncCommand
{

	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation
        super.execute(env);
        // Get the contained system model
        SystemModel m=env.getSystemModel();
        if (checkNumParams(1))
        {
            ValueString file=getStringParam(0);
            
            if (m!=null)
            {
            	// A null path means the name could not be resolved, so that error quotes the
            	// original string rather than a path.
            	String path=AllImports.resolvePath(file.getValueString());
        		if (path!=null)
        		{
	            	try
	            	{
			    		// Delete the resolved file.
			    		File inFile = new File(path);
			    		// File.delete reports failure by returning false rather than throwing, so
			    		// the else branch and the catch give the same message.
			    		if (inFile.delete())
			    		{
			    			Debug.log(1,"\"Deleted file '"+path+"'...\"");
			    		}
			    		else
			    		{
			    			Debug.error(0,"(Runtime) Unable to delete file '"+path+"'.");
			    		}
	            	}
	            	catch (Exception e)
	            	{
	            		Debug.error(0,"(Runtime) Unable to delete file '"+path+"'.");
	            	}
        		}
        		else
        		{
        			Debug.error(0,"(Runtime) Unable to delete file '"+file+"'.");
        		}
            }
       }
       else
       {
    	   Debug.error(100,"(Runtime) Expecting string to perform "+this.toString()+".");
       }
            
		return null;
	}
}
