package EllaVo.System;

import java.util.ArrayList;

/**
 *  This is the ELLAVO mode object.  It lists everything that makes up
 * a mode object in the EllaVo configuration file.
 *
 */
public class Mode extends Environment {
	private String sName;

	/**
	 *  This creates an empty mode object.  The members are set
	 * afterwards.
	 */
	public Mode() {
	}

	public void setName(String name) {
		// Upper-cased and interned so findMode can match mode names with ==.
		sName = name.toUpperCase().intern();
	}

	public ArrayList getSwitches(ArrayList control, ArrayList id) {
		//get all of the controls
		ArrayList con = findControls(control);
		// The first control that yields switches wins, so control order decides which switch runs.
		int size = con.size();
		for (int i = 0; i < size; i++) {
			Control c = (Control) con.get(i);
			ArrayList s = c.getSwitches(id, this);
			if (s != null)
				return s;
		}
		return null;
	}
	
	public void setEnvironment(Environment env) {
		// These lists are shared with the source environment, not copied, so later edits to either
		// one show up in both.
		setImports( env.getImports());
		setControls( env.getControls());
		setFinishCommand( env.getFinishCommand());
		setStartCommand( env.getStartCommand());
		setFunctions( env.getFunctions());
		setDefinitions( env.getDefinitions());
		setTriggers( env.getTriggers());
	}

	public String getName() {
		return sName;
	}

	public String toELLAVO() {
		StringBuffer sBuf = new StringBuffer("");
		sBuf.append("mode ");
		sBuf.append(sName);
		sBuf.append("\r\n");
		// Mode contents are indented one level beneath their header line.
		sBuf.append(super.toELLAVO(1));
		return sBuf.toString();
	}
	
}
