/*
 * Tests the log viewer's tabbed panel fed by a local debug gateway and by TCP gateways. The first
 * test logs at several levels in this JVM and checks that each line reaches only the tabs of its
 * level, on both a local and a remote panel. It then checks that a tab's button switches that
 * Debug level. The second test runs a script in a child JVM and drives it over TCP with packets.
 * It toggles the child's user log from the viewer and finally shuts the child down with a packet.
 * Log text arrives on other threads, so the checks poll with until.
 */
package EllaVo.GUI;

import EllaVo.Debug;
import EllaVo.Interface.Gateway.LocalDebugGateway;
import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.System.Packet.EllavoPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.System.SystemModel;
import EllaVo.TestSupport;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.swing.JButton;

import static org.junit.jupiter.api.Assertions.*;

/** The log viewer's parts, joined to gateways as LogViewer joins them; no window. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LogPanelTest
{
	/**
	 * Binding port 0 makes the system choose an unused port; the socket closes on return so the
	 * program under test can bind that port.
	 */
	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * indexOfTab gives -1 for an unknown title, and getComponentAt then throws, so a misspelt
	 * title fails loudly.
	 */
	private static LogPanel tab(TabbedLogPanel tabs, String title)
	{
		return (LogPanel) tabs.getComponentAt(tabs.indexOfTab(title));
	}

	private static String text(TabbedLogPanel tabs, String title)
	{
		return tab(tabs, title).textareaLog.getText();
	}

	/**
	 * Clicks every button on the tab, which the tests use as that tab's on/off toggle.
	 */
	private static void toggle(TabbedLogPanel tabs, String title)
	{
		for (Component c : tab(tabs, title).getComponents())
			if (c instanceof JButton)
				((JButton) c).doClick();
	}

	/**
	 * Checks the condition every 50 ms until it holds or the time runs out, e.g. about 100 checks
	 * for 5000 ms. It returns false on timeout so the caller's assertion message is shown.
	 */
	private static boolean until(BooleanSupplier done, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			if (done.getAsBoolean())
				return true;
			else
				Thread.sleep(50);
		return false;
	}

	/**
	 * Keeps only this test's "user line " lines, each ending in CRLF, so lines from other programs
	 * in the same JVM cannot break the comparison.
	 */
	private static String mine(String text)
	{
		StringBuilder b = new StringBuilder();
		for (String line : text.split("\r\n"))
			if (line.startsWith("user line "))
				b.append(line).append("\r\n");
		return b.toString();
	}

	/**
	 * The limit -1 keeps trailing empty strings, so a match at the very end still counts: "xAyA"
	 * split on "A" gives three pieces, which is 2 occurrences.
	 */
	private static long occurrences(String text, String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** As with -l: the viewer's local gateway made first, then the program, here also seen by a remote viewer. */
	@Test
	void localViewerTabsShowTheirLevelAndToggleSwitchesIt() throws Exception
	{
		TestSupport.startLog();
		// The execution level starts off, so the Execution tab must stay empty until its toggle
		// turns the level on.
		Debug.offYesLevel(4);
		TabbedLogPanel tabs = new TabbedLogPanel();
		tabs.setGateway(new LocalDebugGateway());
		int port = freePort();
		SystemModel program = TestSupport.script("start interface(TCP, " + port + ");");
		program.startThreads();
		program.startInitCommands();
		TCPGateway tcp = new TCPGateway();
		tcp.initialize(null);
		TabbedLogPanel remote = new TabbedLogPanel();
		remote.setGateway(tcp);
		tcp.connect(InetAddress.getLoopbackAddress(), port);
		// Waiting for the accepted connection before logging ensures the remote panel can receive
		// every user line.
		assertTrue(until(() -> text(remote, "System").contains("Accepted TCP connection"), 5000));
		Debug.log(1, "sys line");
		Debug.error(7, "err line");
		Debug.log(4, "exec line");
		// Builds the expected User text with CRLF endings, the same form that mine returns.
		String lines = "";
		for (int i = 0; i < 20; i++)
		{
			Debug.log(3, "user line " + i);
			lines += "user line " + i + "\r\n";
		}
		assertTrue(until(() -> text(tabs, "User").contains("line 19") && text(remote, "User").contains("line 19"), 5000));
		// other tests' programs may still be logging in this JVM: look at this test's lines only
		assertEquals(lines, mine(text(tabs, "User")));
		assertEquals(lines, mine(text(remote, "User")), "every line also reaches the program's remote viewer");
		// Level 1 lines go only to System and error lines only to Error (prefixed "Error 7: "),
		// while Master receives all of them.
		assertTrue(mine(text(tabs, "System") + text(tabs, "Error")).isEmpty());
		assertFalse(text(tabs, "System").contains("err line") || text(tabs, "Error").contains("sys line"));
		assertTrue(text(tabs, "System").contains("sys line") && text(tabs, "Error").contains("Error 7: err line\r\n"));
		assertTrue(text(tabs, "Master").contains("sys line") && text(tabs, "Master").contains("err line")
			&& mine(text(tabs, "Master")).equals(lines), text(tabs, "Master"));
		// Execution is empty because level 4 is off, and Packets is empty because no packet was
		// sent.
		assertEquals("", text(tabs, "Execution") + text(tabs, "Packets"));
		try
		{
			toggle(tabs, "User");
			// The toggle acts through the gateway, so the level is polled rather than read once.
			assertTrue(until(() -> !Debug.yesLevel(3), 5000), "toggle turns the level off");
			Debug.log(3, "hidden");
			toggle(tabs, "Packets"); // no level of its own: nothing to switch, the gateway goes on
			toggle(tabs, "Execution");
			assertTrue(until(() -> Debug.yesLevel(4), 5000), "toggle turns the level on");
			Debug.log(4, "exec shown");
			assertTrue(until(() -> text(tabs, "Execution").contains("exec shown"), 5000));
			assertFalse(text(tabs, "User").contains("hidden"));
		}
		finally
		{
			// These levels are restored even when an assertion fails: user on, execution off.
			Debug.onYesLevel(3);
			Debug.offYesLevel(4);
		}
	}

	/** A program of its own listening with interface(TCP, port); the viewer's parts on a TCPGateway. */
	@Test
	void remoteViewerShowsLinesAndPacketsTogglesAndStopsTheProgram(@TempDir Path dir) throws Exception
	{
		int port = freePort();
		// The start block listens on TCP; a TEST packet with value 1 logs a line and sends back a
		// REPLY packet with NUM 2; finish logs on shutdown.
		Files.writeString(dir.resolve("remote.GIM"), "ellavo Remote;\nstart begin interface(TCP, " + port + "); log(\"child up\"); end\n"
			+ "control <TEST> [1] begin log(\"child got 1\"); sendpacket(packet(REPLY, {NUM}, {2})); end\n"
			+ "finish log(\"child finished\");\nend ellavo.\n");
		Files.writeString(dir.resolve("remote.ELLAVO"), "SOURCE=remote.GIM\nSYSTEM_LOG=TRUE\nUSER_LOG=TRUE\nERROR_LOG=TRUE\n");
		Path out = dir.resolve("out.txt");
		// The child uses the same java and class path, runs in the temp directory, and merges
		// stderr with stdout into out.txt.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"EllaVo.EllaVoLaunch", "remote").directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		try
		{
			TCPGateway tcp = new TCPGateway();
			tcp.initialize(null);
			TabbedLogPanel tabs = new TabbedLogPanel();
			tabs.setGateway(tcp);
			// Connecting is retried for up to 15 s because the child JVM needs time to start
			// listening.
			assertTrue(until(() -> {
				try { tcp.connect(InetAddress.getLoopbackAddress(), port); return true; }
				catch (Exception e) { return false; }
			}, 15000), "the program listens");
			assertTrue(until(() -> text(tabs, "System").contains("Accepted TCP connection"), 5000));
			Packet test = new Packet();
			test.setType("TEST");
			test.addSegment("NUM", new ValueNumber(1));
			tcp.transmitPacket(test);
			assertTrue(until(() -> text(tabs, "User").contains("child got 1") && text(tabs, "Packets").contains("PACKET REPLY"), 5000),
				text(tabs, "Master"));
			toggle(tabs, "User");
			// The packet is rebuilt from the first one's bytes, so an identical TEST packet is
			// sent a second time.
			Packet again = new Packet(test.getBytes());
			tcp.transmitPacket(again);
			// Two replies and two switch lines show that the second packet was handled while the
			// user log was off.
			assertTrue(until(() -> occurrences(text(tabs, "Packets"), "PACKET REPLY") == 2
				&& occurrences(text(tabs, "System"), "Handling TEST switch") == 2, 5000), text(tabs, "Master"));
			// This pause gives any late user line time to arrive before the count is taken.
			Thread.sleep(300);
			assertEquals(1, occurrences(text(tabs, "User"), "child got 1"), "the toggle turned the program's user log off");
			assertFalse(text(tabs, "Packets").contains("PACKET ELLAVO"), "the toggle is not sent back");
			toggle(tabs, "User"); // back on, so FINISH's line is printed
			tcp.transmitPacket(new EllavoPacket(new ValueString("SHUTDOWN")));
			assertTrue(child.waitFor(10, TimeUnit.SECONDS), "Stop ELLAVO ends the program");
			assertEquals(0, child.exitValue());
			assertTrue(Files.readString(out).contains("child finished"), Files.readString(out));
		}
		finally
		{
			// Kills the child if it is still running; waitFor returns at once if it has already
			// ended.
			child.destroyForcibly().waitFor();
		}
	}
}
