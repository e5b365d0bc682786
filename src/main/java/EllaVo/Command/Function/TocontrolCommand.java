/*
 * Runs the current input once as if it came from one named control. The system's control filter is
 * swapped for a two-item list of the control identifier and true, the input packet's type is set
 * to the control's name, and executeInput is called. The previous filter is put back afterwards,
 * so later input is filtered by the old control again.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

public class TocontrolCommand extends FuncCommand {

    public ValueType execute(EnvironmentSmall environment) {
        super.execute(environment);
        if (checkNumParams(1)) {
            ValueIdent control = getIdentParam(0);
            SystemModel system = environment.getSystemModel();
            if (system != null) {
                ArrayList previous = system.getControl();
                
                ArrayList filter = new ArrayList();
                filter.add(control);
                filter.add(new ValueBoolean(true));
                
                Debug.log(1, "\"Forwarding input to control " + filter + ".\"");
                
                system.getInputPacket().setType(control.getValueString());
                system.setControl(filter);
                system.executeInput();
                system.setControl(previous);
            }
        }
        return null;
    }
    
}
