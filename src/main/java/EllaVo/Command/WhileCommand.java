package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
 * Implements the while command.
 */
public final class WhileCommand extends Command {
  /**
   * The condition.
   */
  private ValueType condition;
  /**
   * The command run while the condition is true.
   */
  private Command command;
  /**
   * Sets the condition.
   * @param c
   *          the condition
   */
  public void setCondition(final ValueType c) {
    condition = c;
  }
  /**
   * Sets the body.
   * @param c
   *          the command
   */
  public void setCommand(final Command c) {
    command = c;
  }
  public ValueType execute(final EnvironmentSmall env) {
    // The condition is evaluated before every pass, so a false condition skips the body entirely.
    // There is no limit on passes.
    while (condition.getValue(env).getBoolean()) {
      ValueType v = env.executeCommand(command);
      // A return in the body ends the loop.
      if ((v != null) && (env.getReturn() != null)) {
        return v;
      }
    }
    return null;
  }
  protected void executionOutput() {
    sBuf.append("while ");
    sBuf.append(condition.string);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("while ");
    sBuf.append(condition.toELLAVO());
    sBuf.append(" do\r\n");
    sBuf.append(command.toELLAVO(depth + 1));
    return sBuf.toString();
  }
}
