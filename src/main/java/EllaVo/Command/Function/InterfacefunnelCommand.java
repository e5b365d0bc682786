package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.Interface.BasicGateway;
import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.Interface.InputGateway;
import EllaVo.Interface.InputListener;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.Interface.OutputGateway;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.Packet;
import EllaVo.System.SystemModel;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/**
 * Implements the interfacefunnel function, which connects a new gateway
 * through the existing TCP gateways.
 */
public class InterfacefunnelCommand extends FuncCommand
{
	/**
	 * Forwards packets received by a TCP gateway into the bridged gateway's output side.
	 */
	private class InputOutputBridge implements InputListener
	{
		private BasicGateway bg;
		public InputOutputBridge(BasicGateway bg)
		{
			this.bg=bg;
		}
		
	    /**
	     * Retransmits the incoming packet to the bridged gateway.
	     */
	    public void receivePacket(Packet evt)
	    {
	    	// Transmit the messages to the gateway.
	    	if (bg instanceof OutputGateway)
	    	{
	    		((OutputGateway)bg).transmitPacket(evt);
	    	}
	    	else if (bg instanceof InputOutputGateway)
	    	{
	    		((InputOutputGateway)bg).transmitPacket(evt);
	    	}
	    }
	}

	/*
	 * Returns the class of the named gateway, or null if it can't be loaded.
	 */
	private static Class findInterface(String gateway)
	{
		// Same naming rule as interface, and a missing dependency class is reported the same way.
		String commclass="EllaVo.Interface.Gateway."+gateway+"Gateway";
		try {
			Class cl = Class.forName(commclass);
			return cl;
		} catch (Exception e) {
			Debug.printCallStack("Exception creating external gateway object.",e);
		} catch (NoClassDefFoundError e) {
			Debug.error("An error occurred loading the necessary classes for the interface.");
		}
		return null;
	}

	/**
	 * Returns if a given interface exists.
	 * @param gateway The gateway name to be checked.
	 * @return If the interface exists or not.
	 */
	private static boolean existsInterface(String gateway)
	{
		if (findInterface(gateway)!=null)
			return true;
		return false;
	}

	/**
	 * Connects the given gateway to every TCP gateway among the
	 * model's input gateways.
	 * @param ng The new gateway to connect.
	 * @param m The system model holding the TCP gateways.
	 */
	private void funnelThroughTCP(Object ng, SystemModel m)
	{
		int count=0;
		ArrayList gateways=m.getInputGateways();
		int size=gateways.size();
		for (int i=0;i<size;i++)
		{
			Object o=gateways.get(i);
			
			// If we got a match, make a connection.
			if (o instanceof TCPGateway)
			{
				count++;
				TCPGateway tcp=(TCPGateway)o;
				// Input gateways feed the TCP gateway, output gateways are fed by it, and
				// input-output gateways go both ways.
				if (ng instanceof InputGateway)
				{
					((InputGateway)ng).addInputListener(tcp);
				}
				else if (ng instanceof InputOutputGateway)
				{
					((InputOutputGateway)ng).addInputListener(tcp);
					// The bridge is needed because the TCP gateway's listener can only call
					// receivePacket, while the gateway only offers transmitPacket.
					tcp.addInputListener(new InputOutputBridge((BasicGateway)ng));
				}
				else if (ng instanceof OutputGateway)
				{
					tcp.addInputListener(new InputOutputBridge((BasicGateway)ng));
				}
			}
		}
		// A gateway that runs on a thread of its own (UDP, TCP) is started, as interface does.
		if (ng instanceof Runnable)
			new Thread((Runnable)ng).start();
		// If we never actually found a TCP gateway, tell the user.
		if (count==0)
		{
			Debug.error(302,"No TCP gateway exists to funnel gateway connection.");
		}
	}

	/**
	 * Executes the function.
	 * @param env The environment to use.
	 * @return The return value, if any.
	 */
	public ValueType execute(EnvironmentSmall env)
	{
        // Get all the parameters.
        prepareParams();
        // Takes the same parameters as interface, and the steps match except that the connection
        // runs through TCP gateways.
        if ((getNumParams()<1)||(getNumParams()>3))
        {
           	Debug.error(103,"(Runtime) Expecting interface identifier and paramter in "+this.toString()+".");
            return null;
        }

        ValueType param1=getParam(0);
        
        SystemModel m=env.getSystemModel();
		if ((m!=null)&&(param1 instanceof ValueIdent))
		{
			Class c=findInterface(((ValueIdent)param1).getValueString());
			if (c!=null)
			{
				try
				{
					BasicGateway g=(BasicGateway)c.newInstance();
			        // With two or three parameters the second one initializes the gateway.
			        if (getNumParams()>=2)
			        {
			            ValueType param2=getParam(1);
			            if (param2 instanceof Value)
			            {
			            	// If we got a null parameter (this is valid),
			            	// we'll initialize without one.
			            	if (((Value)param2).getValueString()=="NULL")
			            	{
			    	            if (g.initialize(null))
			    	            	funnelThroughTCP(g,m);
			            	}
			            	else
			            	{
					            if (g.initialize((Value)param2))
					            	funnelThroughTCP(g,m);
					            else
					            {
					           		Debug.error(303,"(Runtime) Unable to initialize inferface in "+this.toString()+".");
					            }
			            	}
			            }
			            else
			            {
			           		Debug.error(303,"(Runtime) Unable to initialize inferface in "+this.toString()+".");
			            }
			        }
			        else
			        {
			        	// If we got no parameter, probably will be an
			        	// interface that doesn't need any initialization.
			            if (g.initialize(null))
			            	funnelThroughTCP(g,m);
			            else
			            {
			           		Debug.error(303,"(Runtime) Unable to initialize inferface in "+this.toString()+" with no parameters.");
			            }
		        	}
			        // Now let's get the configured name, if there is anything
					if (getNumParams()==3)
					{
				        ValueIdent s=getIdentParam(2);
				        g.setName(s.getValueString());
					}
			        // This early return skips the two errors below, which otherwise both print on
			        // a failure.
			        return null;
				}
				catch (Exception e)
				{
					// Report any errors with the interface.
					Debug.printCallStack("Exception in interface funnel call.",e);
				}
			}
           	Debug.error(108,"(Runtime) Unable to find interface class in "+this.toString()+".");
		}
       	Debug.error(103,"(Runtime) Expecting interface identifier and paramter in "+this.toString()+".");
		return null;
	}
}
