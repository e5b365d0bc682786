package EllaVo.Interface;

import EllaVo.System.Packet.Packet;
import EllaVo.X10.X10Queue;

import java.util.Vector;

/**
 * The abstract class <code>EllaVo.Interface.InputGateway</code> is a gateway
 * that queues received packets and passes them on to its input listeners.
 *
 * @see InputListener
 */

abstract public class InputGateway extends BasicGateway
{
	/**
	 * The listener list is only changed under the object lock. Firing clones it under the lock and
	 * calls listeners outside it, so a listener may add or remove listeners during delivery.
	 */
	private Vector inputListeners = new Vector();
	/**
	 * Received packets are queued here and delivered on the thread from startQueueThread, not on
	 * the caller's thread; the constructor starts that thread.
	 */
	protected X10Queue iQueue = new X10Queue(10);

	public InputGateway()
	{
		startQueueThread();
	}

	// Work with Listeners
	public synchronized void addInputListener(InputListener l)
	{
		if ( !inputListeners.contains( l ) )
		{
			inputListeners.addElement( l );
		}
	}

	public synchronized void removeInputListener(InputListener l)
	{
		if(inputListeners != null)
			{ inputListeners.removeElement(l); }
	}

	public void inputReceived(Packet p)
	{
		iQueue.put(p);
	}

	final void firePacket(Packet packet)
	{
		// Packets that fail isDestination are dropped without reaching any listener.
		if (isDestination(packet) )
		{
			Vector v = null;
			synchronized(this)
			{
				if(inputListeners != null)
					{ v = (Vector) inputListeners.clone(); }
			}
			if(v != null)
			{
				int cnt = v.size();

				for(int i = 0; i < cnt; i++)
				{
					InputListener client = (InputListener)v.elementAt(i);
					client.receivePacket(packet);
				}
			}
		}
	}

	protected void startQueueThread()
	{
		// drains the input queue and hands each packet to the listeners
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// This loop never ends; each get waits until a packet is queued.
				while(true)
				{
					firePacket((Packet)iQueue.get());
				}
			}
		});
		t.start();
	}
}
