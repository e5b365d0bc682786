/*
 * Runs the current input once under a temporary set of switch values and leaves the control filter
 * unchanged. The previous switch list is saved, a copy of the given items is installed,
 * executeInput runs, and the saved list is restored.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

public class ToswitchCommand extends FuncCommand {

    public ValueType execute(EnvironmentSmall environment) {
        super.execute(environment);
        if (checkNumParams(1)) {
            ValueList values = getListParam(0);
            SystemModel system = environment.getSystemModel();
            if (system != null) {
                ArrayList prev_switch = system.getSwitch();

                Debug.log(1, "\"Forwarding input to switch " + values + ".\"");
                
                system.setSwitch(new ArrayList(values.getItems()));
                system.executeInput();
                system.setSwitch(prev_switch);
            }
        }
        return null;
    }
    
}
