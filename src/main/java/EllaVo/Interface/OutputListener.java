package EllaVo.Interface;

import EllaVo.System.Packet.Packet;

/**
 * Is told of each packet an input-output gateway sends.
 */
public interface OutputListener
{
	/**
	 * Told of each packet as the gateway sends it.
	 */
	public void transmitPacket(Packet p);
}
