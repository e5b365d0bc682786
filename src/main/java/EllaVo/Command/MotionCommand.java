package EllaVo.Command;

import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueType;

import java.util.HashMap;

/**
 * Implements the motion command: the first detection of an ID runs the start
 * command, every detection restarts the countdown, and when the countdown
 * runs out the finish command runs.
 */
public final class MotionCommand extends Command {
  /**
   * The motion ID, e.g. the X10 address of the sensor.
   */
  private ValueType id;
  /**
   * The countdown in seconds, or null for 60.
   */
  private ValueType time;
  /**
   * The command run on the first detection.
   */
  private Command start;
  /**
   * The command run when the countdown runs out.
   */
  private Command finish;
  /**
   * End of the countdown (milliseconds) for each running ID.
   */
  private final HashMap deadlines = new HashMap();
  /**
   * Sets the motion ID.
   * @param value
   *          the ID
   */
  public void setID(final ValueType value) {
    id = value;
  }
  /**
   * Sets the countdown time in seconds.
   * @param value
   *          the time
   */
  public void setTime(final ValueType value) {
    time = value;
  }
  /**
   * Sets the start command.
   * @param c
   *          the command
   */
  public void setStartCommand(final Command c) {
    start = c;
  }
  /**
   * Sets the finish command.
   * @param c
   *          the command
   */
  public void setFinishCommand(final Command c) {
    finish = c;
  }
  public ValueType execute(final EnvironmentSmall env) {
    // The key is the ID's string form, so IDs with the same text share one countdown.
    final String key = id.getValue(env).getValueString();
    long seconds = 60;
    if (time != null) {
      seconds = time.getValue(env).getNumber();
    }
    boolean first;
    // The check and the new deadline share one lock. A detection either extends the running
    // countdown or, once that countdown has removed the ID, starts a new one. No detection is lost
    // between the two.
    synchronized (deadlines) {
      first = !deadlines.containsKey(key);
      // Example: a 60 s countdown detected at 0 s and again at 30 s ends at 90 s.
      deadlines.put(key, Long.valueOf(System.currentTimeMillis() + seconds * 1000));
    }
    if (first) {
      // start runs on the caller's thread before the countdown begins. finish runs later, on the
      // countdown thread.
      env.executeCommand(start);
      // One countdown thread per ID; it sleeps until the latest deadline has passed.
      Thread t = new Thread(new Runnable() {
        public void run() {
          while (true) {
            long left;
            synchronized (deadlines) {
              // The deadline is read again after each sleep, since later detections move it
              // forward.
              left = ((Long) deadlines.get(key)).longValue() - System.currentTimeMillis();
              if (left <= 0) {
                // The ID is removed under the lock before finish runs, so a detection during
                // finish runs start again.
                deadlines.remove(key);
                break;
              }
            }
            try {
              Thread.sleep(left);
            } catch (InterruptedException e) {
            }
          }
          env.executeCommand(finish);
        }
      });
      t.start();
    }
    return null;
  }
  protected void executionOutput() {
    sBuf.append("motion ");
    sBuf.append(id.string);
    if (time != null) {
      sBuf.append(" ");
      sBuf.append(time.string);
    }
  }
  public String toELLAVO(final int depth) {
    prepareOutputDepth(depth);
    sBuf.append("motion ");
    sBuf.append(id.toELLAVO());
    if (time != null) {
      sBuf.append(" ");
      sBuf.append(time.toELLAVO());
    }
    sBuf.append(";\r\n");
    if (start != null) {
      sBuf.append(sSpaces, 0, depth * 2);
      sBuf.append("start\r\n");
      sBuf.append(start.toELLAVO(depth + 1));
    }
    if (finish != null) {
      sBuf.append(sSpaces, 0, depth * 2);
      sBuf.append("finish\r\n");
      sBuf.append(finish.toELLAVO(depth + 1));
    }
    return sBuf.toString();
  }
}
