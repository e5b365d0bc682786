package EllaVo.X10;

import java.util.LinkedList;

/**
 * First-in first-out queue shared between threads. put never waits: the capacity is only the
 * expected size and the queue grows past it, so a thread that logs while another drains can not
 * deadlock. get waits while the queue is empty.
 */
public class X10Queue
{
	private LinkedList items = new LinkedList();
	
	public X10Queue()
	{
	}
	
	public X10Queue(int capacity)
	{
	}
	
	public synchronized void put(Object o)
	{
		this.items.addLast(o);
		// notifyAll wakes every waiting get; each one re-checks in its loop, so each item is taken
		// once.
		this.notifyAll();
	}
	
	/**
	 * Waits until an item is queued, then removes and returns the oldest one.
	 */
	public synchronized Object get()
	{
		while(this.items.isEmpty())
		{
			// An interrupt does not end the wait; get returns only with an item.
			try { this.wait(); }
			catch(InterruptedException e) { }
		}
		return this.items.removeFirst();
	}
	
	public synchronized boolean isEmpty()
	{
		return this.items.isEmpty();
	}
}
