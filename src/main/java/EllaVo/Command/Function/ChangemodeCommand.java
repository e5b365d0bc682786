/*
 * Switches the system model to the mode named by the single identifier parameter.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Mode;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueType;

/**
 * Implements the changemode function.
 */
public class ChangemodeCommand extends FuncCommand
{

	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation
        super.execute(env);
        if ((checkNumParams(1))&&(env!=null))
        {
            ValueIdent ident=getIdentParam(0);

            SystemModel m=env.getSystemModel();
           
        	if (m!=null)
        	{
        		Mode mode=m.findMode(ident.getValueString());
        		// An unknown name still calls changeMode, passing null, so whenever a model exists
        		// it is told to change mode.
        		if (mode!=null)
        			m.changeMode(mode);
        		else
        			m.changeMode((Mode)null);
        	}
        }
		return null;
	}
}
