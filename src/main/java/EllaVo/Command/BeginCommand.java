package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the begin ... end block.
 */
public final class BeginCommand extends Command {
  /**
   * The commands of the block.
   */
  private ArrayList commands = new ArrayList();
  /**
   * Gets the list of commands; the parser fills it.
   * @return	the commands
   */
  public ArrayList getCommands() {
    return commands;
  }
  /**
   * Runs the commands in order. A non-null result ends the block only while the environment also
   * holds a return value.
   */
  public ValueType execute(final EnvironmentSmall env) {
    int size = commands.size();
    for (int i = 0; i < size; i++) {
      ValueType v = env.executeCommand((Command) commands.get(i));
      // A return ends the block; the value of a plain function call does not.
      if ((v != null) && (env.getReturn() != null)) {
        return v;
      }
    }
    return null;
  }
  protected void executionOutput() {
    sBuf.append("begin");
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("begin\r\n");
    int size = commands.size();
    for (int i = 0; i < size; i++) {
      sBuf.append(((Command) commands.get(i)).toELLAVO(depth + 1));
    }
    // The end line is indented like begin, two spaces per depth level, so sSpaces must be at least
    // depth * 2 long.
    sBuf.append(sSpaces, 0, depth * 2);
    sBuf.append("end\r\n");
    return sBuf.toString();
  }
}
