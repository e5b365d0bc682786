package EllaVo.Command;

import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the new command: a local definition in the current environment.
 */
public final class NewCommand extends Command {
  /**
   * The definition, its value not yet evaluated.
   */
  private Definition def;
  /**
   * Sets the definition.
   * @param definition
   *          the definition
   */
  public void setDefinition(final Definition definition) {
    def = definition;
  }
  /**
   * The value is evaluated before the search, so it reads the name as it resolved before this
   * command.
   */
  public ValueType execute(final EnvironmentSmall env) {
    ValueType v = def.getValue().getValue(env);
    // A second new of the same name in this environment replaces the value,
    // so the name never resolves to an older local.
    ArrayList defs = env.getDefinitions();
    int size = defs.size();
    for (int i = 0; i < size; i++) {
      Definition d = (Definition) defs.get(i);
      // Names are matched by reference, so both must be the same String instance. Only this
      // environment's own list is searched, and a definition of the same name further out is left
      // unchanged.
      if (d.getName() == def.getName()) {
        d.setValue(v);
        return null;
      }
    }
    env.addDefinition(new Definition(def.getName(), v));
    return null;
  }
  protected void executionOutput() {
    sBuf.append("new ");
    sBuf.append(def.getName());
    sBuf.append(" = ");
    sBuf.append(def.getValue().string);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("new ");
    sBuf.append(def.toELLAVO(0));
    return sBuf.toString();
  }
}
