/*
 * Pauses the calling thread for the number of milliseconds given as the one parameter.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueType;

/**
 * Implements the delay function.
 */
public class DelayCommand extends FuncCommand
{

	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation
        super.execute(env);
        if (checkNumParams(1))
        {
            ValueNumber num=getNumberParam(0);
            
            // Just sleep the thread
            try {
				// Thread.sleep throws on interruption or a negative duration; that is logged with
				// its call stack and the command still returns null.
				Thread.sleep(num.getNumber());
			} catch (Exception e) {
				Debug.printCallStack("Exception during sleep of Delay function.",e);
			}
        }
		return null;
	}
}
