package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
 * Implements the else part of an if command; it may hold no command.
 */
public final class ElseCommand extends Command {
  /**
   * The command run, or null.
   */
  private Command command;
  /**
   * Sets the command.
   * @param c
   *          the command
   */
  public void setCommand(final Command c) {
    command = c;
  }
  /**
   * The result is passed up, so a return inside the else also ends the enclosing block.
   */
  public ValueType execute(final EnvironmentSmall env) {
    return env.executeCommand(command);
  }
  protected void executionOutput() {
    sBuf.append("else");
  }
  /**
   * Returns nothing when there is no command.
   * @param depth
   *          the depth of the if this else belongs to
   * @return	String of the command
   */
  public String toELLAVO(final int depth) {
    if (command == null) {
      return "";
    }
    // Printed at the if's depth so else lines up with it. Its command is indented one level more.
    prepareOutputDepth(depth);
    sBuf.append("else\r\n");
    sBuf.append(command.toELLAVO(depth + 1));
    return sBuf.toString();
  }
}
