/*
 * Works like forwarding to a control, but also overrides the active switch values. For one
 * executeInput call, the control filter becomes the control identifier paired with true and the
 * switch becomes the given list's items. Both are then restored in the reverse order they were
 * set. Without a system model nothing happens.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

public class TocontrolswitchCommand extends FuncCommand {

    public ValueType execute(EnvironmentSmall environment) {
        super.execute(environment);
        if (checkNumParams(2)) {
            ValueIdent control = getIdentParam(0);
            ValueList switch_list = getListParam(1);
            SystemModel system = environment.getSystemModel();
            if (system != null) {
                ArrayList prev_switch = system.getSwitch();
                ArrayList prev_control = system.getControl();
                
                ArrayList filter = new ArrayList();
                filter.add(control);
                filter.add(new ValueBoolean(true));
                
                Debug.log(1, "\"Forwarding input to control " + filter + " switch " + switch_list + ".\"");
                
                system.getInputPacket().setType(control.getValueString());
                system.setControl(filter);
                // A fresh ArrayList built from the list items is installed, so the system works on
                // its own list rather than on the parameter's.
                system.setSwitch(new ArrayList(switch_list.getItems()));
                system.executeInput();
                system.setSwitch(prev_switch);
                system.setControl(prev_control);
            }
        }
        return null;
    }
    
}
