package EllaVo.System;

import EllaVo.Command.Command;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 *  This is an ELLAVO user function: a name, the identifiers its
 * parameters are bound to, and the command it runs.
 *
 */
public class Function {
	private String sName; //upper-case, interned name
	private ArrayList vIdents; //ValueIdent parameter names
	private Command cCommand; //body

	public Function() {
		sName = "";
		vIdents = new ArrayList();
	}

	public void setName(String name) {
		// Upper-cased and interned so lookups ignore the case used in the source; a null name
		// throws here.
		sName = name.toUpperCase().intern();
	}

	public void setIdents(ArrayList idents) {
		if (idents != null)
			vIdents = idents;
	}

	public void setCommand(Command command) {
		cCommand = command;
	}

	public String getName() {
		return sName;
	}

	public ArrayList getIdents() {
		return vIdents;
	}

	public Command getCommand() {
		return cCommand;
	}

	/**
	 * converts this function to native form.
	 * @param depth How deep the indent is
	 * @return EllaVo compliant conversion of this Function.
	 */
	public String toELLAVO(int depth) {
		StringBuffer sBuf = new StringBuffer("");
		sBuf.append(Environment.indent(depth));
		sBuf.append(sName);
		sBuf.append("(");
		for (int i = 0; i < vIdents.size(); i++) {
			if (i > 0)
				sBuf.append(", ");
			sBuf.append(((ValueType) vIdents.get(i)).toELLAVO());
		}
		sBuf.append(")");
		// cCommand must be set before conversion, as commandELLAVO calls toELLAVO on it.
		sBuf.append(Environment.commandELLAVO(cCommand, depth));
		return sBuf.toString();
	}
}
