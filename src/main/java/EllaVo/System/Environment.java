package EllaVo.System;

import EllaVo.Command.Command;
import EllaVo.Debug;
import EllaVo.Value.ValueString;

import java.util.ArrayList;

/**
 *  This is a full EllaVo environment.  Besides the definitions of a scope,
 * it holds the imports, functions, triggers, controls and the start and
 * finish commands of a program or a mode.
 *
 */
public class Environment extends EnvironmentSmall {
	private ArrayList vImports; //names of the imported files
	private ArrayList vFunctions; //Function objects
	private ArrayList vTriggers; //Trigger objects
	private ArrayList vControls; //Control objects
	private Command cStart; //command run at startup, or null
	private Command cFinish; //command run at the end, or null

	public Environment() {
		vImports = new ArrayList();
		vFunctions = new ArrayList();
		vTriggers = new ArrayList();
		vControls = new ArrayList();
	}

	// A null list is ignored, so the lists are never null.
	public void setImports(ArrayList imports) {
		if (imports != null)
			vImports = imports;
	}

	public void setFunctions(ArrayList functions) {
		if (functions != null)
			vFunctions = functions;
	}

	public void setTriggers(ArrayList triggers) {
		if (triggers != null)
			vTriggers = triggers;
	}

	public void setControls(ArrayList controls) {
		if (controls != null)
			vControls = controls;
	}

	public void setStartCommand(Command command) {
		cStart = command;
	}

	public void setFinishCommand(Command command) {
		cFinish = command;
	}

	public ArrayList getImports() {
		return vImports;
	}

	public ArrayList getFunctions() {
		return vFunctions;
	}

	public ArrayList getTriggers() {
		return vTriggers;
	}

	public ArrayList getControls() {
		return vControls;
	}

	public Command getStartCommand() {
		return cStart;
	}

	public Command getFinishCommand() {
		return cFinish;
	}

	/**
	 *  Finds the controls whose ID matches the key: every value of the ID,
	 * evaluated in this environment, equals some value of the key.
	 *@param key control key, e.g. the packet type and TRUE
	 *@return the matching controls, in order (never null)
	 */
	public ArrayList findControls(ArrayList key) {
		ArrayList found = new ArrayList();
		for (int i = 0; i < vControls.size(); i++) {
			Control c = (Control) vControls.get(i);
			if (Control.matches(c.getID(), key, this))
				found.add(c);
		}
		return found;
	}

	/**
	 *  Returns the triggers that have gone off, each reset for its next time.
	 *@return the fired triggers (never null)
	 */
	public ArrayList checkTriggers() {
		ArrayList fired = new ArrayList();
		for (int i = 0; i < vTriggers.size(); i++) {
			Trigger t = (Trigger) vTriggers.get(i);
			// A case that fails to evaluate is skipped: the exception would
			// otherwise end the thread that checks every trigger.
			try {
				if (t.isTriggered(this)) {
					fired.add(t);
					// Reset is inside the same try: if it throws, the trigger is already in fired
					// and the error is logged.
					t.reset(this);
				}
			} catch (Exception e) {
				Debug.error("(Runtime) Unable to check trigger " + t.getName() + ": " + e);
			}
		}
		return fired;
	}

	/**
	 *  Finds a user function: own functions first, then those of the imported
	 * models, then the parent's.
	 *@param name upper-case function name
	 *@return the function or null
	 */
	public Function findFunction(String name) {
		return findFunction(name, new ArrayList());
	}

	// searched holds the environments already looked at, so imports that
	// import each other do not loop.
	private Function findFunction(String name, ArrayList searched) {
		if (searched.contains(this))
			return null;
		searched.add(this);
		for (int i = 0; i < vFunctions.size(); i++) {
			Function f = (Function) vFunctions.get(i);
			// Names are stored upper-cased, so a lower-case name never matches.
			if (name.equals(f.getName()))
				return f;
		}
		for (int i = 0; i < vImports.size(); i++) {
			SystemModel m = AllImports.findImport((String) vImports.get(i));
			if (m != null) {
				// The same searched list is passed on, so the loop guard also covers imports of
				// imports.
				Function f = ((Environment) m).findFunction(name, searched);
				if (f != null)
					return f;
			}
		}
		// The parent is searched last, so an own or imported function hides a parent's one of the
		// same name.
		if (getParent() != null && getParent().getFullEnvironment() != null)
			return getParent().getFullEnvironment().findFunction(name, searched);
		return null;
	}

	/**
	 *  Spaces for the given depth, two per level.
	 */
	static String indent(int depth) {
		StringBuffer s = new StringBuffer();
		// Example: depth 3 gives six spaces.
		for (int i = 0; i < depth * 2; i++)
			s.append(' ');
		return s.toString();
	}

	/**
	 *  A command after its header: a one-line command stays on the header's
	 * line; a longer one starts on a new line one level deeper.
	 */
	static String commandELLAVO(Command command, int depth) {
		// trim drops the trailing line end, so a one-line command ending in "\r\n" still stays on
		// the header line.
		if (command.toELLAVO(0).trim().indexOf('\n') < 0)
			return " " + command.toELLAVO(0);
		return "\r\n" + command.toELLAVO(depth + 1);
	}

	/**
	 *  Converts the environment to ELLAVO source, in parser order: imports,
	 * definitions, functions, triggers, start, controls, finish.  Empty
	 * sections are left out.
	 *@param depth indent level of the section keywords
	 *@return EllaVo compliant text of this environment
	 */
	public String toELLAVO(int depth) {
		// Sections must keep this order for the text to parse back.
		StringBuffer sBuf = new StringBuffer("");
		String ind = indent(depth);
		if (vImports.size() > 0) {
			sBuf.append(ind).append("imports\r\n");
			for (int i = 0; i < vImports.size(); i++) {
				sBuf.append(indent(depth + 1));
				// Written in string literal form through ValueString.
				sBuf.append(new ValueString((String) vImports.get(i)).toELLAVO());
				sBuf.append(";\r\n");
			}
			sBuf.append("\r\n");
		}
		if (getDefinitions().size() > 0) {
			sBuf.append(ind).append("definitions\r\n");
			for (int i = 0; i < getDefinitions().size(); i++)
				sBuf.append(((Definition) getDefinitions().get(i)).toELLAVO(depth + 1));
			sBuf.append("\r\n");
		}
		if (vFunctions.size() > 0) {
			sBuf.append(ind).append("functions\r\n");
			for (int i = 0; i < vFunctions.size(); i++)
				sBuf.append(((Function) vFunctions.get(i)).toELLAVO(depth + 1));
			sBuf.append("\r\n");
		}
		if (vTriggers.size() > 0) {
			sBuf.append(ind).append("triggers\r\n");
			for (int i = 0; i < vTriggers.size(); i++)
				sBuf.append(((Trigger) vTriggers.get(i)).toELLAVO(depth + 1));
			sBuf.append("\r\n");
		}
		if (cStart != null) {
			sBuf.append(ind).append("start\r\n");
			sBuf.append(cStart.toELLAVO(depth + 1));
			sBuf.append("\r\n");
		}
		// Controls have no section keyword; each writes its own "control" line at this depth.
		for (int i = 0; i < vControls.size(); i++) {
			sBuf.append(((Control) vControls.get(i)).toELLAVO(depth));
			sBuf.append("\r\n");
		}
		if (cFinish != null) {
			sBuf.append(ind).append("finish\r\n");
			sBuf.append(cFinish.toELLAVO(depth + 1));
			sBuf.append("\r\n");
		}
		return sBuf.toString();
	}
}
