package EllaVo.System;

import EllaVo.Value.Value;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 *  This is an ELLAVO control.  It groups the switches that handle one
 * kind of input, named by its ID values (e.g. the packet type).
 *
 */
public class Control {
	private ArrayList vID; //ID values of the control
	private ArrayList vSwitches; //Switch objects

	public Control() {
		vID = new ArrayList();
		vSwitches = new ArrayList();
	}

	public void setID(ArrayList id) {
		if (id != null)
			vID = id;
	}

	public ArrayList getID() {
		return vID;
	}

	public void setSwitches(ArrayList switches) {
		if (switches != null)
			vSwitches = switches;
	}

	/**
	 *  Finds the switches whose ID matches the key.
	 *@param key switch key, e.g. the packet's values and TRUE
	 *@param env environment to evaluate the switch IDs in
	 *@return the matching switches in order, or null when none matches
	 */
	public ArrayList getSwitches(ArrayList key, EnvironmentSmall env) {
		ArrayList found = new ArrayList();
		for (int i = 0; i < vSwitches.size(); i++) {
			Switch s = (Switch) vSwitches.get(i);
			if (matches(s.getID(), key, env))
				found.add(s);
		}
		// Returns null rather than an empty list, unlike Environment.findControls, so callers must
		// check.
		if (found.size() == 0)
			return null;
		return found;
	}

	/**
	 *  The matching rule for controls and switches: every value of the ID,
	 * evaluated in the environment, equals some value of the key.  Values
	 * of different classes never match, and nothing is logged.
	 */
	static boolean matches(ArrayList id, ArrayList key, EnvironmentSmall env) {
		// An empty ID matches every key; the order and duplicates of the key do not matter.
		for (int i = 0; i < id.size(); i++) {
			// IDs are evaluated on every call, so an identifier in an ID matches what it holds at
			// that moment.
			Value v = ((ValueType) id.get(i)).getValue(env);
			boolean found = false;
			for (int j = 0; j < key.size() && !found; j++) {
				Object k = key.get(j);
				// The class check keeps compareTo from running across kinds, where it would log a
				// warning and return 100.
				if (v != null && k != null && v.getClass() == k.getClass()) {
					String s = v.getValueString();
					// Equal texts match at once; otherwise the kind's own compareTo decides.
					found = (s != null && s.equals(((Value) k).getValueString()))
						|| v.compareTo((Value) k, env) == 0;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	/**
	 * converts this control to native form.
	 * @param depth indent level of the control line; switches go one deeper
	 * @return EllaVo compliant conversion of this Control.
	 */
	public String toELLAVO(int depth) {
		StringBuffer sBuf = new StringBuffer("");
		sBuf.append(Environment.indent(depth));
		sBuf.append("control <");
		for (int i = 0; i < vID.size(); i++) {
			if (i > 0)
				sBuf.append(", ");
			sBuf.append(((ValueType) vID.get(i)).toELLAVO());
		}
		sBuf.append(">\r\n");
		for (int i = 0; i < vSwitches.size(); i++)
			sBuf.append(((Switch) vSwitches.get(i)).toELLAVO(depth + 1));
		return sBuf.toString();
	}
}
