package EllaVo.Interface;

import EllaVo.System.Packet.Packet;
import EllaVo.X10.X10Queue;

/**
 * The abstract class <code>EllaVo.Interface.OutputGateway</code> is a gateway
 * that queues transmitted packets and sends them on a thread of its own.
 */
abstract public class OutputGateway extends BasicGateway
{
	X10Queue oQueue = new X10Queue(10);

	public OutputGateway()
	{
		// Starts one thread for the gateway's whole life, which sends queued packets one at a
		// time, in order.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				while(true)
				{
					sendPacket((Packet)oQueue.get());
				}
			}
		});
		t.start();
	}

	public void transmitPacket(Packet p)
	{
		// Only queues the packet; the sending happens on that thread.
		oQueue.put(p);
	}

	protected abstract void sendPacket(Packet p);
}
