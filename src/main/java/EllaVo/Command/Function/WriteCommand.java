/*
 * Takes a file name and a packet, turns each name and value pair of the packet into a Definition,
 * and writes all their text forms to one file, joined in packet order. The path goes through the
 * import path resolver first, and the raw name is used when that returns null. Write failures are
 * only logged.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.AllImports;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes each entry of a packet as a definition in ELLAVO text form to a file.
 */
public class WriteCommand extends FuncCommand {
        
    public ValueType execute(EnvironmentSmall environment) {
        super.execute(environment);
        SystemModel system = environment.getSystemModel();
        if (checkNumParams(2)) {
            ValueString file = getStringParam(0);
            ValuePacket values = getPacketParam(1);
            if (system != null) {
        		String path = AllImports.resolvePath(file.getValueString());
               	        
		        ArrayList outdefs = new ArrayList();
		        int def_count = values.getValues().size();
		        for (int i = 0; i < def_count; i++) {
		        	// Names and values are matched by index, so the packet's lookup list and value
		        	// list are read as parallel lists; for example, a packet with names a and b
		        	// gives two definitions, a first and then b.
		        	Definition def = new Definition((String)values.getLookup().get(i), (ValueType)values.getValues().get(i));
		        	outdefs.add(def);
		        }
               	        
		        StringBuffer dump = new StringBuffer();
		        for (int i = 0; i < def_count; i++) {
                    dump.append(((Definition)outdefs.get(i)).toELLAVO(0));
                }
               	            	    
               	try {
               	    File outfile;
               	   	if (path != null) {
               	        outfile = new File(path);
                    } else {
               	       	outfile = new File(file.getValueString());
                    }
               		// FileWriter replaces any existing content of the file rather than appending
               		// to it.
               		Writer out = new FileWriter(outfile);
               		out.write(dump.toString());
               		out.close();
               		Debug.log(1, "\"The file " + outfile.getAbsoluteFile() + " was written successfully.\"");
             	} catch(Exception e) {
               	    Debug.error("There was a problem writing the file "+file+"");
                }
            }
        } else {
            Debug.error(100, "(Runtime) Expecting file name and output packet for "+toString()+".");
        }
        return null;
    }
    
}
