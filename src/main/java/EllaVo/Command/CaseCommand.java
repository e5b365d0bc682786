package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the case command.
 */
public final class CaseCommand extends Command {
  /**
   * The cases defined.
   */
  private ArrayList cases = new ArrayList();
  /**
   * The commands associated with the cases.
   */
  private ArrayList commands = new ArrayList();
  /**
   * The value to compare against.
   */
  private ValueType val;
  /**
   * Initializes the element with the condition.
   * @param value
   *          the value for the case
   */
  public void setValue(final ValueType value) {
    val = value;
  }
  /**
   * Return the case value.
   * @return	the comparison value
   */
  public ValueType getValue() {
    return val;
  }
  /**
   * Sets the cases and their commands.
   * @param caseList the list of cases
   * @param commandList the list of case commands
   */
  public void setCases(final ArrayList caseList,
                       final ArrayList commandList) {
    // A null for either list leaves both current lists in place, so cases and commands always stay
    // paired by index.
    if ((caseList != null) && (commandList != null)) {
      cases = caseList;
      commands = commandList;
    }
  }
  /**
   * Adds the case to the list of cases.
   * @param caseValue the value to compare to
   * @param command the command executed if the case evaluates true
   */
  public void addCase(final ValueType caseValue,
                      final Command command) {
    cases.add(caseValue);
    commands.add(command);
  }
  public ValueType execute(final EnvironmentSmall env) {
    if (env != null) {
      int size = cases.size();
      for (int i = 0; i < size; i++) {
        // Only the first case whose value equals val runs; later cases with an equal value are
        // never reached, and no case matching runs nothing.
        if ((val.applyCondition("==", (ValueType) cases.get(i), env)).
            getBoolean()) {
          env.executeCommand((Command) commands.get(i));
          break;
        }
      }
    }
    // A case never yields a return value, even if the chosen command produced one.
    return null;
  }
  protected void executionOutput() {
    sBuf.append("case ");
    sBuf.append(val.string);
  }
  public String toELLAVO(int depth) {
    prepareOutputDepth(depth);
    sBuf.append("case ");
    sBuf.append(val.toELLAVO());
    sBuf.append(" of\r\n");
    // Case lines sit one level deeper than the header, e.g. depth 1 gives 4 spaces for cases and 2
    // for the closing end.
    int indent = (depth + 1) * 2;
    int size = cases.size();
    for (int i = 0; i < size; i++) {
      sBuf.append(sSpaces, 0, indent);
      sBuf.append(((ValueType) cases.get(i)).toELLAVO());
      sBuf.append(" : ");
      sBuf.append(((Command) commands.get(i)).toELLAVO(depth + 2));
      sBuf.append("\r\n");
    }
    sBuf.append(sSpaces, 0, indent - 2);
    sBuf.append("end\r\n");
    return sBuf.toString();
  }
}
