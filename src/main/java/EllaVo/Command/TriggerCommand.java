package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Trigger;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the trigger command: adds a trigger at run time.
 */
public final class TriggerCommand extends Command {
  /**
   * The trigger to add.
   */
  private Trigger trigger;
  /**
   * Sets the trigger.
   * @param t
   *          the trigger
   */
  public void setTrigger(final Trigger t) {
    trigger = t;
  }
  public ValueType execute(final EnvironmentSmall env) {
    // Triggers go into the full environment's list, not a local one.
    ArrayList triggers = env.getFullEnvironment().getTriggers();
    // A named trigger replaces the one of the same name.
    if (trigger.getName().length() > 0) {
      int size = triggers.size();
      for (int i = 0; i < size; i++) {
        // Names are compared by reference, so both must be the same String instance. A replaced
        // trigger keeps its place in the list.
        if (((Trigger) triggers.get(i)).getName() == trigger.getName()) {
          triggers.set(i, trigger);
          return null;
        }
      }
    }
    triggers.add(trigger);
    return null;
  }
  protected void executionOutput() {
    sBuf.append("trigger ");
    sBuf.append(trigger.getName());
    sBuf.append(" (");
    sBuf.append(trigger.getCase().string);
    sBuf.append(")");
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("trigger\r\n");
    sBuf.append(trigger.toELLAVO(depth + 1));
    return sBuf.toString();
  }
}
