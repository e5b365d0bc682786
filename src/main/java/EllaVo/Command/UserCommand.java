package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.Environment;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Function;
import EllaVo.Value.Value;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Calls a user function from the FUNCTIONS section, of this script, of an
 * imported one or of the program a mode belongs to.
 */
public class UserCommand extends FuncCommand {

  public ValueType execute(final EnvironmentSmall env) {
    super.execute(env);
    // Kept here, since a recursive call through this same command prepares
    // its parameters again.
    ArrayList params = getParams();
    Environment full = env.getFullEnvironment();
    Function function = null;
    if (full != null) {
      // The lookup needs a full environment; without one the call fails as an unknown function.
      function = full.findFunction(getCommand());
    }
    if (function == null) {
      Debug.error(110, "(Runtime) Unknown function " + toString() + ".");
      return null;
    }
    ArrayList idents = function.getIdents();
    // A wrong number of arguments ends the call with null before anything is bound.
    if (!checkNumParams(idents.size())) {
      return null;
    }
    // The parameters are bound as locals of a spawned environment.
    EnvironmentSmall exe = env.spawnEnvironment();
    // Parameters are bound by position: the i-th name gets the i-th argument.
    for (int i = 0; i < idents.size(); i++) {
      exe.addDefinition(new Definition(((Value) idents.get(i)).getValueString(),
                                       (ValueType) params.get(i)));
    }
    ValueType result = exe.executeCommand(function.getCommand());
    // When the body yields null, the return value left in the spawned environment is used instead.
    if (result == null) {
      result = exe.getReturn();
    }
    return result;
  }
}
