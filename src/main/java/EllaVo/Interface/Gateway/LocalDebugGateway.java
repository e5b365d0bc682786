package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;

import java.util.ArrayList;

/**
 * The gateway between Debug and the log panels of this process: Debug hands it
 * each log line as an ELLAVO LOGMESSAGE packet, which it passes on to its input
 * listeners (the LogPanels) and, as output, to the SystemModel (which sends it on
 * to remote viewers). An ELLAVO LOG_TOGGLE packet switches the Debug level named
 * by its LOG segment.
 */
public class LocalDebugGateway extends InputOutputGateway
{
	public LocalDebugGateway()
	{
		super();
		sSource = "DEBUG";
		// Registered in the constructor, so it receives log lines from the moment it exists.
		Debug.addDebugGateway(this);
	}

	/**
	 * Needs no parameter; any value is accepted.
	 */
	public boolean initialize(Value v)
	{
		return true;
	}

	/**
	 * A packet that already carries a source came from another process (or
	 * through this one's gateways) and is only handled here, not passed on to
	 * the output listeners, so two linked programs do not bounce it between
	 * them for ever. Packets made in this process go the normal way.
	 */
	public void transmitPacket(Packet p)
	{
		if (p.getSource().length() > 0)
			sendPacket(p);
		else
			super.transmitPacket(copy(p));
	}

	/**
	 * Debug hands the same packet to every local gateway, and sending stamps
	 * the source on it: each gateway queues a copy of its own, or the next
	 * one would take the stamped packet for one from another process.
	 */
	private static Packet copy(Packet p)
	{
		// The tag and value lists are new, but the values in them are shared. The source is not
		// copied.
		Packet c = new Packet(new ArrayList(p.getTags()), new ArrayList(p.getValues()));
		c.setType(p.getType());
		c.setDest(p.getDest());
		c.setFlags(p.getFlags());
		return c;
	}

	protected void sendPacket(Packet p)
	{
		// Only ELLAVO packets with a COMMAND segment are handled; all others are dropped.
		if (!p.getType().equals("ELLAVO") || p.getValue("COMMAND") == null)
			return;
		String command = p.getValue("COMMAND").getValueString();
		if (command.equals("LOGMESSAGE"))
		{
			// Log lines go to the input listeners only and are not sent on from here.
			inputReceived(p);
		}
		else if (command.equals("LOG_TOGGLE") && p.getValue("LOG") != null)
		{
			// The LOG segment's number selects the Debug level, so the same toggle sent twice
			// restores the former state.
			int level = p.getValue("LOG").getNumber();
			try
			{
				if (Debug.yesLevel(level))
					Debug.offYesLevel(level);
				else
					Debug.onYesLevel(level);
			}
			// A tab without a Debug level of its own (Packets) has nothing to switch.
			catch (ArrayIndexOutOfBoundsException e) { }
		}
	}
}
