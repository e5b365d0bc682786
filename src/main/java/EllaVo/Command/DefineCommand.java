package EllaVo.Command;

import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
 * Implements the define command: sets the definition in the nearest full
 * environment, so it is seen program-wide.
 */
public final class DefineCommand extends Command {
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
   * The value is evaluated once, when define runs, in the current environment. The full
   * environment stores the result, not the expression.
   */
  public ValueType execute(final EnvironmentSmall env) {
    ValueType v = def.getValue().getValue(env);
    env.getFullEnvironment().setDefinition(new Definition(def.getName(), v));
    return null;
  }
  protected void executionOutput() {
    sBuf.append("define ");
    sBuf.append(def.getName());
    sBuf.append(" = ");
    sBuf.append(def.getValue().string);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("define ");
    sBuf.append(def.toELLAVO(0));
    return sBuf.toString();
  }
}
