package EllaVo.Command;

import EllaVo.Debug;
import EllaVo.Parser;
import EllaVo.System.Environment;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

/**
 * Implementation of the base command class.
 */
public abstract class Command {
  /**
   * Space buffer for output.
   */
  protected static char[] sSpaces;
  static {
    // Indentation is copied from this array, so depth * 2 must stay at or below 500; depth 251 or
    // more would overrun it.
    sSpaces = new char[500];
    for (int i = 0; i < 500; i++) {
      sSpaces[i] = ' ';
    }
  }
  /**
   * Output Stringbuffer.
   */
  protected StringBuffer sBuf;
  /**
   * Create the output buffer.
   */
  public Command() {
    // The buffer starts as 500 spaces; every use resets or truncates it before appending, so the
    // spaces only set the initial capacity.
    sBuf = new StringBuffer(new String(sSpaces));
  }
  /**
   * Logs the command's output indented for the depth of the environment.
   * @param env
   *          the environment giving the output depth
   */
  public void doOutput(final EnvironmentSmall env) {
    prepareOutput(env);
    executionOutput();
    Debug.log(4, sBuf.toString());
  }
  /**
   * Setup the output for the specified depth.
   * @param depth
   *          the nesting depth
   */
  protected void prepareOutputDepth(final int depth) {
    // Depth 3 gives 6 leading spaces.
    int indent = depth * 2;
    sBuf.setLength(0);
    sBuf.append(sSpaces, 0, indent);
  }
  /**
   * Setup the output for the depth of the specified env.
   * @param env
   *          the environment for output
   */
  protected void prepareOutput(final EnvironmentSmall env) {
    prepareOutputDepth(env.depth());
  }
  /**
   * Appends the command's description to the output buffer.
   */
  protected abstract void executionOutput();
  /**
   * Executes the command with the specified environment.
   * @param env
   *          the environment to execute the command with
   * @return	a value for a return statement, null otherwise
   */
  public abstract ValueType execute(final EnvironmentSmall env);
  public String toString() {
    // Clearing first means toString carries no indentation, unlike doOutput which indents by env
    // depth.
    sBuf.setLength(0);
    executionOutput();
    return sBuf.toString();
  }
  /**
   * Returns the cominand as an ELLAVO statement.
   * @param depth
   *          the depth of nesting in statement blocks
   * @return	String of the command
   */
  public abstract String toELLAVO(final int depth);
  /**
   * Wrapper to execute commands in strings.
   * @param commandString
   *          the command string to execute
   * @param env
   *          the environment to use, or null if a new one should be created
   * @return	the result of the command execution
   */
  public static ValueType executeString(final String commandString,
                                        final Environment env) {
    Parser parser = new Parser();
    parser.setInputString(commandString);
    Command input = parser.productionCommand();
    EnvironmentSmall exe;
    // A given environment is not run in directly; a child is spawned so definitions made by the
    // command stay out of the caller's scope.
    if (env != null) {
      exe = env.spawnEnvironment();
    } else {
      exe = new Environment();
    }
    return exe.executeCommand(input);
  }
}
