package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.Packet;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

/**
 * Implements the sendpacket function.
 */
public class SendpacketCommand extends FuncCommand
{

	/**
	 * Takes either a packet, or a destination string and a packet, and sends it without waiting
	 * for a reply.
	 */
	public ValueType execute(EnvironmentSmall env)
	{
        // Do the default parameter preparation
        super.execute(env);
        // Get system model                
        SystemModel m=env.getSystemModel();
        // A missing model is reported with the same parameter-count error.
        if (((getNumParams()!=1)&&(getNumParams()!=2))||(m==null))
        {
    		Debug.error(100,"(Runtime) Expecting 1 or 2 parameters for "+this.toString()+".");
        }
        // With just the packet, we'll just send it as we would
        // anywhere else
        else if (getNumParams()==1)
        {
            ValuePacket packet=getPacketParam(0);

        	// Create the packet object to transmit
            Packet p=new Packet();
            // An empty destination marks a packet that is not sent to one specific address.
            p.setDest("");
            p.setType(packet.getType());
            p.setTags(packet.getLookup());
            p.setValues(packet.getValues());

            // Transmit the packet.
            m.transmitPacket(p);
        }
        // Here, we'll send to only the given address, if it exists.
        else if (getNumParams()==2)
        {
            // With two parameters the destination comes first and the packet second.
            ValueString dest=getStringParam(0);
            ValuePacket packet=getPacketParam(1);
        		
        	// Create the packet object to transmit
            Packet p=new Packet();
            p.setDest(dest.getValueString());
            p.setType(packet.getType());
            p.setTags(packet.getLookup());
            p.setValues(packet.getValues());

            // Transmit the packet.
            m.transmitPacket(p);
        }
            
		return null;
	}
}
