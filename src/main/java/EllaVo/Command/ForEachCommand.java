package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueType;

import java.util.Vector;

/**
 * Implements the for-each command.
 */
public final class ForEachCommand extends Command {
  /**
   * The identifier to set for each iteration.
   */
  private String id = "loop";
  /**
   * The value to use a range.
   */
  private ValueType val;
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
   * Sets the range value of the group.
   * @param value
   *          the range value
   */
  public void setValue(final ValueType value) {
    val = value;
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
   * @return the identifier
   */
  public String getIdentifier() {
    return id;
  }
  /**
   * Gets the value/range defined for the group.
   * @return	the range value
   */
  public ValueType getValue() {
    return val;
  }
  /**
   * Gets the command to be executed for each iteration.
   * @return the command
   */
  public Command getCommand() {
    return command;
  }
  public ValueType execute(final EnvironmentSmall env) {
    if (env != null) {
      EnvironmentSmall exe = env.spawnEnvironment();
      Value listValue = val.getValue(env);
      if (listValue instanceof ValueList) {
        Vector items = ((ValueList) listValue).getItems();
        // The element is bound in a child environment so the name does not clash with the caller's
        // scope.
        Definition definition = new Definition(id, null);
        exe.addDefinition(definition);
        // Size is taken once, so the body must not shrink the list or later passes would index
        // past its end.
        int size = items.size();
        for (int i = 0; i < size; i++) {
          definition.setValue((Value) items.elementAt(i));
          exe.setDefinition(definition);
          exe.executeCommand(command);
          // Re-reading the definition after the body picks up any new value the body assigned to
          // the variable.
          definition = exe.findDefinition(id);
          // Writes the possibly changed element back, so assignments to the loop variable modify
          // the list in place.
          items.setElementAt(definition.getValue(), i);
        }
      } else {
        Debug.error("(Runtime) The range value must evaluate to a list.");
      }
    }
    return null;
  }
  protected void executionOutput() {
    sBuf.append("foreach ");
    sBuf.append(id);
    sBuf.append(" of ");
    sBuf.append(val.string);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("foreach ");
    sBuf.append(id);
    sBuf.append(" of ");
    sBuf.append(val.toELLAVO());
    sBuf.append(" do\r\n");
    sBuf.append(command.toELLAVO(depth + 1));
    return sBuf.toString();
  }
}
