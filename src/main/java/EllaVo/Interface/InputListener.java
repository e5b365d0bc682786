package EllaVo.Interface;

import EllaVo.System.Packet.Packet;

/**
 * Receives the packets an input gateway delivers.
 */
public interface InputListener
{
	/**
	 * Called once for each packet a gateway delivers to this listener.
	 */
	public void receivePacket(Packet p);
}
