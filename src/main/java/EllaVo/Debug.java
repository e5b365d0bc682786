package EllaVo;

import EllaVo.Interface.Gateway.LocalDebugGateway;
import EllaVo.System.Packet.EllavoPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Static logging for the whole program.
 * Levels: 0 master, 1 system, 2 error, 3 user, 4 execution.
 * A line on an enabled level goes to standard output, to that level's file and the master file,
 * and as an ELLAVO LOGMESSAGE packet to every local debug gateway.
 */
public class Debug
{
	/**
	 * Indexed by level 0 to 4. Any other level throws ArrayIndexOutOfBoundsException, which
	 * LocalDebugGateway catches.
	 */
	private static boolean[] levels = new boolean[5];
	private static String[] files = new String[5];
	private static Vector gateways = new Vector();

	public static void onYesLevel(int level)
	{
		levels[level] = true;
	}

	public static void offYesLevel(int level)
	{
		levels[level] = false;
	}

	public static boolean yesLevel(int level)
	{
		return levels[level];
	}

	/**
	 * Sets the file for a level; level 0 is the master file.
	 */
	public static void setLogFile(int level, String file)
	{
		files[level] = file;
	}

	/**
	 * A local debug gateway registers itself here when it is created.
	 */
	public static void addDebugGateway(LocalDebugGateway gateway)
	{
		gateways.add(gateway);
	}

	public static void log(int level, String text)
	{
		if (!levels[level])
			return;
		System.out.println(text);
		// One lock over both writes keeps the level file and the master file in the same line
		// order across threads. Level 0 lines are written only once.
		synchronized (files)
		{
			append(files[level], text);
			if (level != 0)
				append(files[0], text);
		}
		// The packet goes out even when the level has no file.
		EllavoPacket packet = new EllavoPacket(new ValueString("LOGMESSAGE"));
		packet.setSegment("TYPE", new ValueNumber(level));
		packet.setSegment("TEXT", new ValueString(text));
		transmitPacket(packet);
	}

	private static void append(String file, String text)
	{
		if (file == null)
			return;
		try
		{
			// The file is opened in append mode and closed for every line, so a level's file can
			// be changed between lines.
			FileWriter out = new FileWriter(file, true);
			out.write(text + System.lineSeparator());
			out.close();
		}
		catch (Exception e)
		{
			// Printed directly, because logging through log would write to the same failing file
			// again.
			System.out.println("Unable to write log file " + file + ": " + e);
		}
	}

	public static void error(int code, String text)
	{
		log(2, "Error " + code + ": " + text);
	}

	public static void error(String text)
	{
		log(2, text);
	}

	public static void printCallStack(String message, Throwable e)
	{
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		log(2, message + "\r\n" + trace);
	}

	public static String hexByte(byte b)
	{
		// The 0xFF mask keeps negative bytes to two digits: (byte) -1 gives "FF".
		return String.format("%02X", b & 0xFF);
	}

	/**
	 * Hands a packet to every local debug gateway.
	 */
	public static void transmitPacket(Packet packet)
	{
		// Iterates a snapshot, so a gateway added meanwhile does not disturb the loop.
		Object[] all = gateways.toArray();
		for (int i = 0; i < all.length; i++)
			((LocalDebugGateway) all[i]).transmitPacket(packet);
	}
}
