package EllaVo.System;

import EllaVo.Command.Command;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 *  This is an ELLAVO switch.  It holds the ID values that select it within
 * its control, and the command run when it is selected.
 *
 */
public class Switch {
	private ArrayList vID; //ID values of the switch
	private Command cCommand; //command to run
	/**
	 * A new switch starts active.
	 */
	private boolean bActive = true; //inactive switches ignore their input

	public Switch() {
		vID = new ArrayList();
	}

	public void setID(ArrayList id) {
		if (id != null)
			vID = id;
	}

	public ArrayList getID() {
		return vID;
	}

	public void setCommand(Command command) {
		cCommand = command;
	}

	public Command getCommand() {
		return cCommand;
	}

	public boolean isActive() {
		return bActive;
	}

	public void setActive(boolean active) {
		bActive = active;
	}

	public void toggleActive() {
		// Flips the state, so two calls restore it.
		bActive = !bActive;
	}

	/**
	 * @return the ID list, e.g. "[A1, ON]"
	 */
	public String toString() {
		StringBuffer s = new StringBuffer("[");
		for (int i = 0; i < vID.size(); i++) {
			if (i > 0)
				s.append(", ");
			// Uses the direct-access string of each value, not toELLAVO, giving the form "[A1,
			// ON]".
			s.append(((ValueType) vID.get(i)).string);
		}
		s.append("]");
		return s.toString();
	}

	/**
	 * converts this switch to native form.
	 * @param depth How deep the indent is
	 * @return EllaVo compliant conversion of this Switch.
	 */
	public String toELLAVO(int depth) {
		StringBuffer sBuf = new StringBuffer("");
		sBuf.append(Environment.indent(depth));
		sBuf.append("[");
		// An empty ID is written as "[]".
		for (int i = 0; i < vID.size(); i++) {
			if (i > 0)
				sBuf.append(", ");
			sBuf.append(((ValueType) vID.get(i)).toELLAVO());
		}
		sBuf.append("]");
		// cCommand must be set before conversion, as commandELLAVO calls toELLAVO on it.
		sBuf.append(Environment.commandELLAVO(cCommand, depth));
		return sBuf.toString();
	}
}
