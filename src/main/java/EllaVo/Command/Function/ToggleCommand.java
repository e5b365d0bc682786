/*
 * Flips the active state of the switch that matches a control and a list of switch values. The
 * control is wrapped in the same identifier-and-true filter form that the forwarding commands use.
 * The system then looks up the switch by that filter and by a copy of the values.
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

public class ToggleCommand extends FuncCommand {

    public ValueType execute(EnvironmentSmall environment) {
        super.execute(environment);
        SystemModel system = environment.getSystemModel();
        if (checkNumParams(2)) {
            ValueIdent control = getIdentParam(0);
            ValueList switch_list = getListParam(1);
            if (system != null) {
                ArrayList filter = new ArrayList();
                filter.add(control);
                filter.add(new ValueBoolean(true));
                
                Switch s = system.getSwitch(filter, new ArrayList(switch_list.getItems()));
                // When no switch matches, there is nothing to toggle and no error is logged.
                if (s != null) {
                    s.toggleActive();
                }
            }
        } else {
            Debug.error(100, "(Runtime) Expecting control ID and switch values in "+toString()+".");
        }
        return null;
    }
    
}
