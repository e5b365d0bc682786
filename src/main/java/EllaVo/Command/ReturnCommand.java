package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueType;

/**
 * Implements the return command.
 */
public final class ReturnCommand extends Command {
  /**
   * The value to return.
   */
  private ValueType val;
  /**
   * Sets the value to return.
   * @param value
   *          the value
   */
  public void setValue(final ValueType value) {
    val = value;
  }
  /**
   * Both steps are needed. Blocks and loops stop only on a non-null result while the environment
   * also holds a return value.
   */
  public ValueType execute(final EnvironmentSmall env) {
    Value v = val.getValue(env);
    env.setReturn(v);
    return v;
  }
  protected void executionOutput() {
    sBuf.append("return ");
    sBuf.append(val.string);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("return ");
    sBuf.append(val.toELLAVO());
    sBuf.append(";\r\n");
    return sBuf.toString();
  }
}
