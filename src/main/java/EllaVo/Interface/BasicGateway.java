package EllaVo.Interface;

import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;

/**
 * The abstract class <code>EllaVo.Interface.BasicGateway</code> is the root of
 * every gateway: it holds the gateway's name, which is also the source
 * stamped on the packets it sends.
 */
abstract public class BasicGateway
{
	/**
	 * Stays empty until a subclass or setName sets it.
	 */
	protected String sSource = "";

	public void setName(String name)
	{
		sSource = name;
	}

	public String getName()
	{
		return sSource;
	}

	/**
	 * Opens the gateway with its parameter (null when none was given).
	 * @return true when the gateway is ready
	 */
	abstract public boolean initialize(Value v);

	/**
	 * A packet is for this gateway when its destination is empty or equals
	 * the gateway's name, ignoring case.
	 */
	public boolean isDestination(Packet p)
	{
		String dest = p.getDest();
		// getDest must not return null. Example: destination "tcp" matches a gateway named "TCP".
		return dest.length() == 0 || dest.equalsIgnoreCase(sSource);
	}
}
