package EllaVo.System;

import EllaVo.Command.BeginCommand;
import EllaVo.Command.Command;
import EllaVo.Command.MotionCommand;
import EllaVo.Command.TriggerCommand;
import EllaVo.Value.ValueType;

import java.util.Calendar;

/**
* This is an ELLAVO trigger.  It is essentially an event
* object.  Triggers keep track of if / when they are triggered,
* and when the time has come, the command chunk is triggered.
*/
public class Trigger {
	private String sName; //name of trigger
	private ValueType ctTriggerCase; //event case.
	private Command cCommand; //command to execute when event goes off.
	private boolean bTriggered = false; //has this trigger been triggered before?
	private Calendar timeActive;

	/**
	 * This creates a blank trigger, with nothing for the event.
	 * The members are set afterwards.
	 */
	public Trigger() {
		timeActive = Calendar.getInstance();
		sName = "";
	}

	/**
	 * this sets the trigger name.
	 * A null name is ignored.
	 * @param name Trigger name
	*/
	public void setName(String name) {
		if (name != null)
			sName = name.toUpperCase().intern();
	}

	/**
	 * sets the case for this trigger.
	 * @param eventcase
	 */
	public void setCase(ValueType eventcase) {
		ctTriggerCase = eventcase;
	}

	/**
	 * sets the command to execute for this trigger.
	 * @param command Single command to set to execute when
	 * trigger is triggered.
	 */
	public void setCommand(Command command) {
		cCommand = command;
	}

	/**
	 * gets the name of this trigger.  returns "" for
	 * a trigger with no name.
	 * @return The name of the trigger.
	 */
	public String getName() {
		return sName;
	}

	/**
	 * gets the event case for this trigger.
	 * @return The event case
	 */
	public ValueType getCase() {
		return ctTriggerCase;
	}

	/**
	 * gets the command to execute for this trigger.
	 * @return The command
	 */
	public Command getCommand() {
		return cCommand;
	}

	/**
	 * this makes sure that the trigger will only
	 * get triggered once until it is reset.
	 * @param env environment to evaluate the case in
	 * @return true if it's gone off and hasn't been triggered.
	 */
	public boolean isTriggered(EnvironmentSmall env) {
		// The trigger fires at most once until reset, and only after its active time has passed.
		if (bTriggered == false && timeActive.before(Calendar.getInstance())) {
			if (ctTriggerCase.getValue(env).getBoolean()==true)
				bTriggered = true;
			return bTriggered;
		} else
			return false;
	}

	/**
	 * this resets the trigger for the next time around, sets
	 * the 'triggered' flag to false, so it'll actually do it's
	 * thing.
	 * @param env environment to evaluate the case in
	 */
	public void reset(EnvironmentSmall env) {
		// The case supplies the next active time, so the trigger stays quiet until then.
		timeActive = ctTriggerCase.resetTime(env);
		bTriggered = false;
	}

	/**
	 * converts this trigger to native form.
	 * @param depth How deep the indent was, for pretty printing (assumes this is at the commandchunk level)
	 * @return EllaVo compliant conversion of this Trigger.
	 */
	public String toELLAVO(int depth) {
		char[] sSpaces = new char[15];
		for (int i = 0; i < 15; i++) {
			sSpaces[i] = ' ';
		}
		StringBuffer sBuf = new StringBuffer("");
		int indent = (depth) * 2; //*2 to make an indentlevel = pad 2 spaces.
		sBuf.append(sSpaces, 0, indent);
		if (sName != null) {
			sBuf.append(sName);
			sBuf.append(" ");
		}
		sBuf.append("(");
		sBuf.append(ctTriggerCase.toELLAVO());
		sBuf.append(") do");
		// Block-style commands start on a new line one level deeper; the rest stay on the same
		// line.
		if (((cCommand instanceof BeginCommand) == false)
			&& ((cCommand instanceof MotionCommand) == false)
			&& ((cCommand instanceof TriggerCommand) == false)) {
			sBuf.append(" ");
			sBuf.append(cCommand.toELLAVO(0));
		} else {
			sBuf.append("\r\n");
			sBuf.append(cCommand.toELLAVO(depth + 1));
		}
		return sBuf.toString();
	}
}
