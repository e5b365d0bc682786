package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
 * Implements the if ... then ... else command.
 */
public final class IfCommand extends Command {
  /**
   * The condition.
   */
  private ValueType condition;
  /**
   * The command run when the condition is true.
   */
  private Command command;
  /**
   * The else part, which may hold no command.
   */
  private ElseCommand elseCommand;
  /**
   * Sets the condition.
   * @param c
   *          the condition
   */
  public void setCondition(final ValueType c) {
    condition = c;
  }
  /**
   * Sets the command run when the condition is true.
   * @param c
   *          the command
   */
  public void setCommand(final Command c) {
    command = c;
  }
  /**
   * Sets the else part.
   * @param c
   *          the else command
   */
  public void setElseCommand(final ElseCommand c) {
    elseCommand = c;
  }
  /**
   * The condition is evaluated once per run. The chosen branch's result is passed up, so a return
   * in either branch also ends the enclosing block or loop.
   */
  public ValueType execute(final EnvironmentSmall env) {
    if (condition.getValue(env).getBoolean()) {
      return env.executeCommand(command);
    }
    return env.executeCommand(elseCommand);
  }
  protected void executionOutput() {
    sBuf.append("if ");
    sBuf.append(condition.string);
    sBuf.append(" then");
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("if ");
    sBuf.append(condition.toELLAVO());
    sBuf.append(" then\r\n");
    sBuf.append(command.toELLAVO(depth + 1));
    // An if without an else part prints nothing after its command.
    if (elseCommand != null) {
      sBuf.append(elseCommand.toELLAVO(depth));
    }
    return sBuf.toString();
  }
}
