package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueItem;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueType;

/**
 * Implements the assignment command: ident = value; or item = value;.
 */
public final class AssignCommand extends Command {
  /**
   * The target: an identifier or a list item / packet tag.
   */
  private ValueType ident;
  /**
   * The value to assign.
   */
  private ValueType assign;
  /**
   * Sets the target.
   * @param target
   *          the identifier or item
   */
  public void setIdent(final ValueType target) {
    ident = target;
  }
  /**
   * Sets the value to assign.
   * @param value
   *          the value
   */
  public void setAssign(final ValueType value) {
    assign = value;
  }
  /**
   * The value is evaluated before the target, so the value expression sees the state before the
   * assignment. The result is always null, so an enclosing block keeps running.
   */
  public ValueType execute(final EnvironmentSmall env) {
    Value v = assign.getValue(env);
    if (ident instanceof ValueItem) {
      ValueItem item = (ValueItem) ident;
      // The list or packet that holds the item is evaluated, and the item is changed in place in
      // that value.
      Value target = item.getList().getValue(env);
      // A member name (kind 2) is taken as written; an index is evaluated.
      Value key;
      if (item.getKind() == 2) {
        key = (Value) item.getKey();
      } else {
        key = item.getKey().getValue(env);
      }
      // A list index is taken from getNumber of the key.
      if (target instanceof ValueList) {
        ((ValueList) target).setItem(key.getNumber(), v);
        // A list that held names is evaluated afresh: its definition now holds the changed list.
        Definition held = item.getList() instanceof ValueIdent
            ? env.findDefinition(((ValueIdent) item.getList()).getIdent()) : null;
        // Only a list reached through an identifier has a definition to update.
        if (held != null) {
          held.setValue(target);
        }
      } else if (target instanceof ValuePacket) {
        // Packet tags are upper case and interned, as ValueItem reads them.
        ((ValuePacket) target).setItem(key.getValueString().toUpperCase().intern(), v);
      } else {
        // No other kind of value can hold items, so error 107 is logged and nothing changes.
        Debug.error(107, "(Runtime) Cannot assign to an item of " + target.string + ".");
      }
    } else if (ident instanceof ValueIdent) {
      // A plain identifier gets a new definition holding the evaluated value.
      env.setDefinition(new Definition(((ValueIdent) ident).getValueString(), v));
    } else {
      Debug.error("(Runtime) Cannot assign to " + ident.string + ".");
    }
    return null;
  }
  protected void executionOutput() {
    sBuf.append(ident.string);
    sBuf.append(" = ");
    sBuf.append(assign.string);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append(ident.toELLAVO());
    sBuf.append(" = ");
    sBuf.append(assign.toELLAVO());
    sBuf.append(";\r\n");
    return sBuf.toString();
  }
}
