/*
 * Reads a whole file as a list of definitions and returns them as a packet that maps each
 * definition's name to its value. The name is resolved with AllImports.resolvePath, and a Parser
 * set to that file produces the definitions. An unresolved name returns ValueNothing.value after
 * error 0, while a wrong parameter count returns null after error 100.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.Parser;
import EllaVo.System.AllImports;
import EllaVo.System.Definition;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueNothing;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the read function, which reads an entire file.
 */
public class ReadCommand extends FuncCommand
{

	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation
        super.execute(env);
        // Get the contained system model
        SystemModel m=env.getSystemModel();
        if (checkNumParams(1))
        {
            ValueString file=getStringParam(0);
            
            if (m!=null)
            {
            	String path=AllImports.resolvePath(file.getValueString());
        		if (path!=null)
        		{
        			// Parse the file, if we can.
        			Parser parse=new Parser();
        			parse.setInputFile(path);
        			// Definitions are added in parse order under their own names, so a file with
        			// no definitions yields an empty packet.
        			ArrayList defs=parse.productionDefinitionList();
        			ValuePacket packet=new ValuePacket();
        			for (int i=0,size=defs.size();i<size;i++)
        			{
        				Definition d=(Definition)defs.get(i);
        				packet.addItem(d.getName(),d.getValue());
        			}
	            	Debug.log(1,"\"Successfully read file "+path+".\"");
	            	return packet;
        		}
        		else
        		{
        			Debug.error(0,"File "+file+" not found to read.");
        			// Returning ValueNothing rather than null separates a missing file from a bad
        			// call.
        			return ValueNothing.value;
        		}
            }
       }
       else
       {
    	   Debug.error(100,"(Runtime) Expecting file name to read.");
       }

       return null;
	}
}
