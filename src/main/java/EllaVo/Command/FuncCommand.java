package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueDay;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueMonth;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;
import EllaVo.Value.ValueType;
import EllaVo.Value.ValueX10;

import java.util.ArrayList;

/**
 * Function comand to execute native or external functions.
 */
public class FuncCommand extends Command {
  /**
   * The name of the command.
   */
  private String sComm;
  /**
   * The ValueTypes for the parameters.
   */
  private ArrayList vParams;
  /**
   * The prepared parameter Value objects.
   */
  private ArrayList vPreparedParams;
  /**
   * The most recently retrieved parameter.
   */
  private ValueType vParam;
  /**
   * Output for the parameter string.
   */
  private String sParamString;
  /**
   * Creates the default object.
   */
  public FuncCommand() {
    vParams = new ArrayList();
    // Before setParams or prepareParams, prepared and raw parameters are the same list.
    vPreparedParams = vParams;
  }
  /**
   * Creates the function object for the command.
   * @param command
   *          the function string
   * @param params
   *          the ValueTypes parameter list
   */
  public FuncCommand(final String command,
                     final ArrayList params) {
    setCommand(command);
    setParams(params);
  }
  /**
   * Finds the function class
   * @param command
   *          the name of the function
   * @return	the class of the function
   */
  public static Class findCommand(final String command) {
    Class cls;
    // Name mapping example: "beep" or "BEEP" becomes EllaVo.Command.Function.BeepCommand. An
    // empty name would throw on substring.
    String commclass = command.toLowerCase();
    commclass = "EllaVo.Command.Function."
        + commclass.substring(0, 1).toUpperCase()
        + commclass.substring(1, commclass.length()) + "Command";
    try {
      cls = Class.forName(commclass);
    } catch (ClassNotFoundException ex) {
      cls = null;
    } catch (Exception ex) {
      cls = null;
      Debug.printCallStack("Exception creating external command object.", ex);
    } catch (NoClassDefFoundError ex) {
      cls = null;
      Debug.error("An error occurred loading the necessary classes for the"
                  + " function.");
    }
    return cls;
  }
  /**
   * Returns true if an external command exists.
   * @param command
   *          the string of the command
   * @return	boolean indicating a function handler exists
   */
  public static boolean existsCommand(final String command) {
    if (findCommand(command) != null) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Creates the function object.
   * @param command
   *          the name of the function
   * @param params
   *          the ValueTypes
   * @return	FuncCommand the new object to execute
   */
  public static FuncCommand InitCommand(final String command,
                                        final ArrayList params) {
    Class cls = findCommand(command);
    if (cls != null) {
      try {
        // The found class must subclass FuncCommand and have a no-argument constructor; otherwise
        // the error is logged and a plain FuncCommand is returned.
        FuncCommand func = (FuncCommand) cls.newInstance();
        func.setCommand(command);
        func.setParams(params);
        return func;
      } catch (Exception ex) {
        Debug.printCallStack("Problem generating FuncCommand object.", ex);
      }
    }
    // A plain FuncCommand only resolves its parameters and returns null, so unknown functions run
    // as no-ops.
    return new FuncCommand(command, params);
  }
  /**
   * Sets the command.
   * @param command
   *          the name of the command
   */
  public void setCommand(final String command) {
    sComm = command.toUpperCase().intern();
  }
  /**
   * Sets the parameters.
   * @param params
   *          the ValueTypes
   */
  public void setParams(final ArrayList params) {
    // A null list keeps the current parameters instead of clearing them.
    if (params != null) {
      vParams = params;
    }
    // Resets prepared parameters to the raw ones, dropping any values resolved by an earlier
    // prepareParams.
    vPreparedParams = vParams;
    // The output string is built here only, so edits made to the list after this call do not show
    // in toString.
    makeParamString();
  }
  /**
   * Gets the name of the command.
   * @return	the command
   */
  public String getCommand() {
    return sComm;
  }
  /**
   * Gets the actual parameters.
   * @return	the parameters
   */
  protected ArrayList getActualParams() {
    return vParams;
  }
  /**
   * Gets the prepared parameters.
   * @return	the parameters
   */
  public ArrayList getParams() {
    return vPreparedParams;
  }
  /**
   * Prepares the parameters for environment free use.
   */
  public void prepareParams() {
    // Copies the raw list unresolved, so later changes to the copy do not touch vParams.
    vPreparedParams = new ArrayList();
    int size = vParams.size();
    for (int i = 0; i < size; i++) {
      vPreparedParams.add(vParams.get(i));
    }
  }
  /**
   * Resolves the parameters for execution.
   * @param env
   *          the environment for resolving the parameter values
   */
  public void prepareParams(final EnvironmentSmall env) {
    // Each parameter is evaluated against env; results become the prepared list that the typed
    // getters read.
    vPreparedParams = new ArrayList();
    int size = vParams.size();
    for (int i = 0; i < size; i++) {
      vPreparedParams.add(((ValueType) vParams.get(i)).getValue(env));
    }
  }
  /**
   * Get the number of parameters.
   * @return	the number of parameters
   */
  protected int getNumParams() {
    // Counts prepared parameters, so it is meaningful after prepareParams has run.
    return vPreparedParams.size();
  }
  /**
   * Returns true if the number of parameters is correct.
   * @param num
   *          integer number of expected parameters
   * @return boolean true if number matches
   */
  protected boolean checkNumParams(final int num) {
    if (getNumParams() == num) {
      return true;
    }
    Debug.error(103, "(Runtime) Expecting "
                      + num
                      + " parameters for "
                      + toString()
                      + ".");
    return false;
  }
  /**
   * Retrieves the specified parameter.
   * @param index
   *          index of the parameter
   * @return	the ValueType of the parameter
   */
  protected ValueType getParam(final int index) {
    // Out-of-range or negative indexes give null, which fails every instanceof test below so
    // callers get the default value.
    vParam = null;
    if ((vPreparedParams.size() > index) && (index >= 0)) {
      vParam = (ValueType) vPreparedParams.get(index);
    }
    return vParam;
  }
  /**
   * Retrieves the specified parameter as a identifier. Supplies a default if
   * not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueIdent the parameter
   */
  protected ValueIdent getIdentParam(final int index) {
    if (getParam(index) instanceof ValueIdent) {
      // Returns the value cached by getParam rather than fetching it again.
      return (ValueIdent) vParam;
    }
    Debug.error(103, "(Runtime) Expecting identifier as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    // A wrong type or missing parameter logs an error and yields a default object so execution
    // continues.
    return new ValueIdent();
  }
  /**
   * Retrieves the specified parameter as a number supplies a default if not
   * of correct type.
   * @param index
   *          index of the parameter
   * @return ValueNumber the parameter
   */
  protected ValueNumber getNumberParam(final int index) {
    if (getParam(index) instanceof ValueNumber) {
      return (ValueNumber) vParam;
    }
    Debug.error(103, "(Runtime) Expecting number as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueNumber();
  }
  /**
   * Retrieves the specified parameter as a X10 address, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueX10 the parameter
   */
  protected ValueX10 getX10Param(final int index) {
    if (getParam(index) instanceof ValueX10) {
      return (ValueX10) vParam;
    }
    Debug.error(103, "(Runtime) Expecting X10 address as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueX10();
  }
  /**
   * Retrieves the specified parameter as a string, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueString the parameter
   */
  protected ValueString getStringParam(final int index) {
    if (getParam(index) instanceof ValueString) {
      return (ValueString) vParam;
    }
    Debug.error(103, "(Runtime) Expecting string as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueString();
  }
  /**
   * Retrieves the specified parameter as a time, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueTime the parameter
   */
  protected ValueTime getTimeParam(final int index) {
    if (getParam(index) instanceof ValueTime) {
      return (ValueTime) vParam;
    }
    Debug.error(103, "(Runtime) Expecting time as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueTime();
  }
  /**
   * Retrieves the specified parameter as a day of the week, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueDay the parameter
   */
  protected ValueDay getDayParam(final int index) {
    if (getParam(index) instanceof ValueDay) {
      return (ValueDay) vParam;
    }
    Debug.error(103, "(Runtime) Expecting day as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueDay();
  }
  /**
   * Retrieves the specified parameter as a month, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueMonth the parameter
   */
  protected ValueMonth getMonthParam(final int index) {
    if (getParam(index) instanceof ValueMonth) {
      return (ValueMonth) vParam;
    }
    Debug.error(103, "(Runtime) Expecting month as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueMonth();

  }
  /**
   * Retrieves the specified parameter as a X10 command, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueCommand the parameter
   */
  protected ValueCommand getCommandParam(final int index) {
    if (getParam(index) instanceof ValueCommand) {
      return (ValueCommand) vParam;
    }
    Debug.error(103, "(Runtime) Expecting X10 command as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueCommand();
  }
  /**
   * Retrieves the specified parameter as a date, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueDate the parameter
   */
  protected ValueDate getDateParam(final int index) {
    if (getParam(index) instanceof ValueDate) {
      return (ValueDate) vParam;
    }
    Debug.error(103, "(Runtime) Expecting date as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueDate();
  }
  /**
   * Retrieves the specified parameter as a list, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValueList the parameter
   */
  protected ValueList getListParam(final int index) {
    if (getParam(index) instanceof ValueList) {
      return (ValueList) vParam;
    }
    Debug.error(103, "(Runtime) Expecting list as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValueList();
  }
  /**
   * Retrieves the specified parameter as a packet, supplies a default
   * if not of correct type.
   * @param index
   *          index of the parameter
   * @return ValuePacket the parameter
   */
  protected ValuePacket getPacketParam(final int index) {
    if (getParam(index) instanceof ValuePacket) {
      return (ValuePacket) vParam;
    }
    Debug.error(103, "(Runtime) Expecting packet as parameter "
                      + (index + 1)
                      + " of "
                      + toString()
                      + ".");
    return new ValuePacket();
  }
  /**
   * Executes the function of the object.
   * @param env
   *          the environment for parameter resolution
   * @return	a value for a return statement, null otherwise
   */
  public ValueType execute(final EnvironmentSmall env) {
    // Subclasses are expected to call this first, then read parameters through the typed getters.
    prepareParams(env);
    return null;
  }
  /**
   * Makes the parameter string for output purposes.
   */
  private void makeParamString() {
    StringBuffer s = new StringBuffer(50);
    s.append("(");
    if (vParams.size() > 0) {
      s.append(((ValueType) vParams.get(0)).string);
      for (int i = 1; i < vParams.size(); i++) {
        s.append(", ");
        s.append(((ValueType) vParams.get(i)).string);
      }
    }
    s.append(")");
    sParamString = s.toString();
  }
  protected void executionOutput() {
    sBuf.append(getCommand());
    sBuf.append(sParamString);
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append(getCommand());
    sBuf.append("(");
    if (vParams.size() > 0) {
      sBuf.append(((ValueType) vParams.get(0)).toELLAVO());
      for (int i = 1; i < vParams.size(); i++) {
        sBuf.append(", ");
        sBuf.append(((ValueType) vParams.get(i)).toELLAVO());
      }
    }
    sBuf.append(")");
    // Function statements end in a semicolon and a bare newline, unlike block commands, which use
    // CRLF.
    sBuf.append(";\n");
    return sBuf.toString();
  }
}
