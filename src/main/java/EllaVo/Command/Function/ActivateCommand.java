/*
 * Looks up a switch in the system model and marks it active. The lookup uses a control key made
 * from the identifier parameter and the listed switch values. Any parameter count other than two
 * reports error 100. A missing model or an unmatched switch changes nothing.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Switch;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the activate function.
 */
public class ActivateCommand extends FuncCommand
{

	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation
        super.execute(env);
        // Get the contained system model
        SystemModel m=env.getSystemModel();
        if (checkNumParams(2))
        {
            ValueIdent id=getIdentParam(0);
            ValueList values=getListParam(1);
            
            if (m!=null)
            {
            	// The control key is a two-item list, the identifier followed by a true boolean,
            	// and it goes to getSwitch with a fresh copy of the switch values.
            	ArrayList control=new ArrayList();
            	control.add(id);
            	control.add(new ValueBoolean(true));
            	Switch s=m.getSwitch(control,new ArrayList(values.getItems()));
            	// A null switch means nothing matched, so nothing is activated.
            	if (s!=null)
            		s.setActive(true);
            }
       }
       else
       {
    	   Debug.error(100,"(Runtime) Expecting control ID and switch values in "+this.toString()+".");
       }
            
		return null;
	}
}
