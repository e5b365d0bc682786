/*
 * Queues incoming and outgoing packets and handles each queue on its own background thread.
 * Incoming packets reach input listeners only when isDestination accepts them. Outgoing packets
 * are sent through the subclass's sendPacket and then passed to output listeners. The constructor
 * starts both threads, so packets are handled from the moment an instance exists.
 */
package EllaVo.Interface;

import EllaVo.System.Packet.Packet;
import EllaVo.X10.X10Queue;

import java.util.Vector;

/**
 * The abstract class <code>EllaVo.Interface.InputOutputGateway</code> is a
 * gateway that queues received and transmitted packets and passes them on to
 * its input and output listeners.
 *
 * @see InputListener
 * @see OutputListener
 */

abstract public class InputOutputGateway extends BasicGateway
{
	private Vector inputListeners = new Vector();
	/**
	 * iQueue is filled by inputReceived and oQueue by transmitPacket; each is drained by one
	 * thread from startQueueThread.
	 */
	X10Queue iQueue = new X10Queue(10);
	X10Queue oQueue = new X10Queue(10);
	private Vector outputListeners = new Vector();

	public InputOutputGateway()
	{
		startQueueThread();
	}

	// Work with Listeners
	public synchronized void addInputListener(InputListener l)
	{
		// Adding a listener that is already present does nothing, so no listener gets a packet
		// twice.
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

	public synchronized void addOutputListener(OutputListener l)
	{
		if ( !outputListeners.contains( l ) )
		{
			outputListeners.addElement( l );
		}
	}

	public synchronized void removeOutputListener(OutputListener l)
	{
		if(outputListeners != null)
			{ outputListeners.removeElement(l); }
	}

	public void inputReceived(Packet p)
	{
		iQueue.put(p);
	}

	final void firePacket(Packet packet)
	{
		if (isDestination(packet) )
		{
			Vector v = null;
			// The list is copied under the lock, so listeners added or removed during delivery do
			// not change the current loop.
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

	final void fireOutPacket(Packet packet)
	{
		// An empty source is filled with this gateway's sSource before the packet is sent.
		if(packet.getSource().length() == 0 )
			{ packet.setSource(sSource); }

		// The packet goes out before any output listener sees it.
		sendPacket(packet);

		Vector v = null;
		synchronized(this)
		{
			if(outputListeners != null)
				{ v = (Vector) outputListeners.clone(); }
		}
		if(v != null)
		{
			int cnt = v.size();

			for(int i = 0; i < cnt; i++)
			{
				OutputListener client = (OutputListener)v.elementAt(i);
				client.transmitPacket(packet);
			}
		}
	}

	protected abstract void sendPacket(Packet p);

	public void transmitPacket(Packet evt)
	{
		// Empty packet text only prints a stack trace; the packet is still queued.
		if ( evt.toString().equals("") )
		{
			new Exception().printStackTrace();
		}
		oQueue.put(evt);
	}

	protected void startQueueThread()
	{
		// one thread drains the input queue, the other the output queue
		Thread t1 = new Thread(new Runnable()
		{
			public void run()
			{
				while(true)
				{
					firePacket((Packet)iQueue.get());
				}
			}
		});
		t1.start();

		Thread t2 = new Thread(new Runnable()
		{
			public void run()
			{
				while(true)
				{
					fireOutPacket((Packet)oQueue.get());
				}
			}
		});
		t2.start();
	}
}
