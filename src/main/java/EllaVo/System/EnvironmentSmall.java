package EllaVo.System;

import EllaVo.Command.Command;
import EllaVo.Debug;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *  This EllaVo environment object.  Each Environment keeps track of each
 * scope level in the EllaVo system.  They all have the same basic variables
 * that are stored, since they are all variable scopes.
 *
 */
public class EnvironmentSmall {
	private Calendar calTime;
	private Calendar calLastTime;

	//this is an array of Definition objects, which define things in this environment.
	private ArrayList vDefinitions;

	//This is the environment that this environment inherits variables from
	private EnvironmentSmall eParent;

	// this is the return value for this environment.
	private ValueType vReturn;

	public EnvironmentSmall() {
		// Start and end times begin as the same instant, so before the first setTime the interval
		// they span is empty.
		calTime = Calendar.getInstance();
		calLastTime = calTime;
		vDefinitions = new ArrayList();
	}

	public EnvironmentSmall(EnvironmentSmall parent) {
		this();
		setParent(parent);

		//clear the parent's return value before running in the new scope.
		parent.setReturn(null);
	}

	/**
	 *  This function should return how many environments deep we are.
	 *@return integer representing how deep we are.
	 */
	public int depth() {
		// The root environment counts as depth 1, so a child of the root reports 2.
		if (getParent() == null)
			return 1;
		else
			return getParent().depth() + 1;
	}

	/**
	 *  Remembers the previous time and takes the current time.
	 */
	public void setTime() {
		calLastTime = calTime;
		calTime = Calendar.getInstance();
	}

	/**
	 *  This function finds the closest full environment.  (ie:
	 * follows the parent links until it finds an Environment.)
	 *@return the enviroment full
	 */
	public Environment getFullEnvironment() {
		if (this instanceof Environment)
			return (Environment) this;
		else if (eParent != null)
			return eParent.getFullEnvironment();
		return null;
	}

	/**
	 *  This goes through the given commands and performs each one in turn.
	 * Any exception thrown while doing so is printed.
	 *
	 *@param vCommands the commands that we should be running
	 *@return the return value of this environment.
	 */
	public ValueType executeCommands(java.util.ArrayList vCommands) {
		// One failing command ends the whole list: the catch sits outside the loop, so later
		// commands are skipped.
		try {
			int iLen = vCommands.size();

			for (int i = 0; i < iLen; i++) {
				executeCommand((Command) vCommands.get(i));
			}

		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		// The return value comes from this environment, not from the last command, so it is null
		// unless a command set it.
		return getReturn();
	}
	public ValueType executeCommand(Command command) {
		// A null command is a no-op returning null, and a failing command is logged and also
		// yields null, so callers cannot tell the two apart.
		if (command != null) {
			try {
				if (Debug.yesLevel(4))
					command.doOutput(this);
				ValueType v = command.execute(this);
				return v;

			} catch (Exception e) {
				Debug.printCallStack("Problem executing command.",e);
			}
		}
		return null;
	}
	public Calendar getStartTime() {
		return calLastTime;
	}

	public Calendar getEndTime() {
		return calTime;
	}

	public void setDefinitions(ArrayList defs) {
		// A null list is ignored so the definitions list is never null; a non-null list is shared
		// with the caller rather than copied.
		if (defs != null)
			vDefinitions = defs;
	}

	public void setParent(EnvironmentSmall parent) {
		eParent = parent;
	}

	public void setReturn(ValueType val) {
		vReturn = val;
	}

	public ArrayList getDefinitions() {
		return vDefinitions;
	}

	public EnvironmentSmall getParent() {
		return eParent;
	}

	public ValueType getReturn() {
		return vReturn;
	}

	public EnvironmentSmall spawnEnvironment() {
		return new EnvironmentSmall(this);
	}
	public SystemModel getSystemModel() {
		if (this instanceof SystemModel)
			return (SystemModel)this;
		if (eParent != null)
			return eParent.getSystemModel();
		return null;
	}
	/**
	 *  This sets the definition for this environment.  If the definition with that
	 * name is already in the environment, the value of that definition is replaced
	 * with the new value.  If not, a new definition is added.
	 *@param def EllaVo definition to add / change.
	 */
	public void setDefinition(Definition def) {
		// The lookup also searches parent scopes, so an existing parent definition gets its value
		// replaced there instead of being shadowed here.
		Definition finddef = findDefinition(def.getName());
		if (finddef != null) {
			finddef.setValue(def.getValue());
		} else {
			addDefinition(def);
		}
	}

	/**
	 *  This adds a definition with the given key / value set.
	 *@param def EllaVo definition to add.
	 */
	public void addDefinition(Definition def) {
		// A fresh Definition is stored so later setName or setValue calls on the argument do not
		// change this environment.
		vDefinitions.add(new Definition(def.getName(), def.getValue()));
	}

	/**
	 *  This finds a definition in this environment or its parents.
	 *@param name EllaVo definition name to find.
	 *@return found EllaVo definition or null.
	 */
	public Definition findDefinition(String name) {
		int size = vDefinitions.size();
		for (int i = 0; i < size; i++) {
			Definition d = (Definition) vDefinitions.get(i);
			// Identity comparison only matches interned names, so the name passed in must already
			// be upper-cased and interned or nothing is found.
			if (d.getName() == name) {
				return d;
			}
		}
		if (eParent != null) {
			return eParent.findDefinition(name);
		}
		return null;
	}

	/**
	 *  Get the value of the definition named by this value, if it's an identifier.
	 *@param val
	 *@return the value of the definition, or the value if no definition is found.
	 */
	public ValueType getDefinition(ValueType val) {
		Value realval = val.getValue(this);
		if (realval instanceof ValueIdent) {
			// Identifiers with no matching definition fall through and return the original value
			// unchanged.
			Definition def = findDefinition(realval.getValueString());
			if (def != null) {
				return def.getValue();
			}
		}
		return val;
	}
	
}
