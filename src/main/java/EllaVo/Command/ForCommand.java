package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueType;

/**
 * Implements the for command.
 */
public final class ForCommand extends Command {
  /**
   * The identifier to set for each iteration.
   */
  private String id = "loop";
  /**
   * The low range.
   */
  private ValueType low;
  /**
   * The high range.
   */
  private ValueType high;
  /**
   * The command to execute for each iteration.
   */
  private Command command;
  /**
   * Sets the identifier for the group.
   * @param identifier
   *          the identifier for the group
   */
  public void setIdentifier(final String identifier) {
    id = identifier.toUpperCase().intern();
  }
  /**
   * Sets the low value of the range.
   * @param lowValue
   *          the range identifier
   */
  public void setLowValue(final ValueType lowValue) {
    low = lowValue;
  }
  /**
   * Sets the high value of the range.
   * @param highValue
   *          the range identifier
   */
  public void setHighValue(final ValueType highValue) {
    high = highValue;
  }
  /**
   * Sets the command to execute for each iteration.
   * @param c
   *          the command
   */
  public void setCommand(final Command c) {
    command = c;
  }
  /**
   * Gets the for identifier.
   * @return	the identifier
   */
  public String getIdentifier() {
    return id;
  }
  /**
   * Gets the low value defined for the range.
   * @return	the low value
   */
  public ValueType getLowValue() {
    return low;
  }
  /**
   * Gets the high value defined for the range.
   * @return	the high value
   */
  public ValueType getHighValue() {
    return high;
  }
  /**
   * Gets the command to be executed for each iteration.
   * @return	the command
   */
  public Command getCommand() {
    return command;
  }
  public ValueType execute(final EnvironmentSmall env) {
    if (env != null) {
      // The loop variable lives in a spawned child environment, so it does not leak into or
      // overwrite the caller's scope.
      EnvironmentSmall exe = env.spawnEnvironment();
      // Bounds are read once before the loop; changes the body makes to them do not alter the
      // iteration count.
      Value lowVal = low.getValue(env);
      Value highVal = high.getValue(env);
      if ((lowVal instanceof ValueNumber)
          && (highVal instanceof ValueNumber)) {
        Definition definition = new Definition(id, null);
        exe.addDefinition(definition);
        int lnum = lowVal.getNumber();
        int hnum = highVal.getNumber();
        int temp;
        // Reversed bounds are swapped, so 5 to 2 runs 2, 3, 4, 5 rather than nothing.
        if (lnum > hnum) {
          temp = lnum;
          lnum = hnum;
          hnum = temp;
        }
        // Both bounds are inclusive: 1 to 3 runs three times, and equal bounds run once.
        for (int i = lnum; i <= hnum; i++) {
          // A fresh number each pass means a body that reassigns the variable cannot change the
          // next index.
          definition.setValue(new ValueNumber(i));
          exe.setDefinition(definition);
          exe.executeCommand(command);
        }
      } else {
        Debug.error("(Runtime) The range values do not evaluate to numbers.");
      }
    }
    return null;
  }
  protected void executionOutput() {
    sBuf.append("for ");
    sBuf.append(id);
    sBuf.append(" = ");
    sBuf.append(low.string);
    sBuf.append(" to ");
    sBuf.append(high.string);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("for ");
    sBuf.append(id);
    sBuf.append(" = ");
    sBuf.append(low.toELLAVO());
    sBuf.append(" to ");
    sBuf.append(high.toELLAVO());
    sBuf.append(" do\r\n");
    sBuf.append(command.toELLAVO(depth + 1));
    return sBuf.toString();
  }
}
