/*
 * Exercises device gateways end to end: each test runs a small script through the model, plays the
 * device on the far side of a link, and checks the bytes the gateway writes and the lines the
 * script logs. Serial devices sit behind a socat pseudo-terminal pair, the joystick behind a file
 * under /dev/input, speech behind redirected standard input and output, and the remote panel
 * behind a TCP gateway. The static helpers run, await and count are also used by MailGatewayTest.
 * Each test is cut off after 60 s.
 */
package EllaVo.Interface.Gateway;

import static org.junit.jupiter.api.Assertions.*;

import EllaVo.GUI.RemoteControlPanel;
import EllaVo.TestSupport;
import EllaVo.System.SystemModel;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.*;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** CM11A and MR26A over socat pty pairs, the joystick device, the speech stand-in, the remote panel. */
@Timeout(60)
class DeviceGatewayTest
{
	/** A socat pty pair: the gateway opens end A, the test plays the device on end B. */
	static class Pty implements AutoCloseable
	{
		/**
		 * Path of the link the gateway opens; the test keeps end B to itself.
		 */
		final String a;
		final Process socat;
		final OutputStream out;
		/**
		 * Bytes the gateway wrote, queued by the reader thread in arrival order.
		 */
		final LinkedBlockingQueue<Integer> in = new LinkedBlockingQueue<>();

		Pty() throws Exception
		{
			Path dir = Files.createTempDirectory("ellavo-pty");
			a = dir + "/A";
			String b = dir + "/B";
			// Each socat address makes a raw pseudo-terminal with echo off and a symlink at the
			// given path, so bytes written on one end arrive unchanged on the other.
			socat = new ProcessBuilder("/usr/bin/socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b)
				.redirectErrorStream(true).start();
			// Waits up to 250 rounds of 20 ms, about 5 s, for socat to create both links, since
			// opening B before it exists would fail.
			for (int i = 0; i < 250 && !(new File(a).exists() && new File(b).exists()); i++)
				Thread.sleep(20);
			out = new FileOutputStream(b);
			InputStream is = new FileInputStream(b);
			// The reader blocks on B and queues every byte until end of stream or an I/O error
			// ends it; as a daemon it does not keep the JVM alive.
			Thread t = new Thread(() -> {
				try { for (int c; (c = is.read()) >= 0; ) in.add(c); } catch (IOException e) { }
			});
			t.setDaemon(true);
			t.start();
		}

		/**
		 * Takes pairs of hex digits, so "5a" sends the single byte 0x5a.
		 */
		void send(String hex) throws IOException { out.write(HexFormat.of().parseHex(hex)); out.flush(); }

		/** The next n bytes the gateway wrote, as hex (shorter when they do not come in time). */
		String read(int n, long millis) throws InterruptedException
		{
			StringBuilder s = new StringBuilder();
			// Each byte gets its own wait of millis, so read(2, 5000) can wait up to 10 s in all;
			// a late byte stops the loop and the string comes back short, and read(1, 300)
			// returning "" shows that no byte came.
			for (int i = 0; i < n; i++)
			{
				Integer c = in.poll(millis, TimeUnit.MILLISECONDS);
				if (c == null) break;
				// Two lowercase hex digits per byte, so the bytes 0x04 and 0x66 read as "0466".
				s.append(String.format("%02x", c));
			}
			return s.toString();
		}

		/**
		 * Stopping socat removes both links; the wait is bounded at 5 s.
		 */
		public void close() throws Exception { socat.destroy(); socat.waitFor(5, TimeUnit.SECONDS); }
	}

	/**
	 * Starts log capture before parsing so that messages from the script's startup are kept; a
	 * null model means the script did not parse. The model's threads start before its START block
	 * runs.
	 */
	static SystemModel run(String body) throws Exception
	{
		TestSupport.startLog();
		SystemModel model = TestSupport.script(body);
		assertNotNull(model);
		model.startThreads();
		model.startInitCommands();
		return model;
	}

	static void await(String text) throws Exception
	{
		// Fails after 5 s without a logged line containing text, and names the text in the
		// failure.
		assertTrue(TestSupport.waitFor(text, 5000), "logged: " + text);
	}

	static long count(String text) throws Exception
	{
		// Counts by substring, so count("joy one ") takes in both the DOWN and the UP lines.
		return TestSupport.logged().stream().filter(l -> l.contains(text)).count();
	}

	@Test
	void cm11aSendsX10switchAfterInputAndWaitsForEachExchange() throws Exception
	{
		try (Pty pty = new Pty())
		{
			String open = "interface(CM11A, \"" + pty.a + "\"); ";
			run("start begin " + open + open + "end\n"       // the second finds the port busy
				+ "control <X10>\n [B2, OFF] begin x10switch(A1); x10switch(A2); end");
			await("Successfully activated CM11A.");
			pty.send("5a");
			assertEquals("c3", pty.read(1, 5000));
			pty.send("0302eee3");                 // B2 address, B OFF
			assertEquals("0466", pty.read(2, 5000));    // A1 address
			pty.send("6a");                       // checksum
			assertEquals("00", pty.read(1, 5000));
			pty.send("55");
			assertEquals("0663", pty.read(2, 5000));    // A OFF, the function of the input
			pty.send("69");
			assertEquals("00", pty.read(1, 5000));
			// After acknowledging with 00, the gateway must hold the next address until the device
			// sends 55; 300 ms of silence is taken as the proof.
			assertEquals("", pty.read(1, 300), "next send waits for 55");
			pty.send("55");
			assertEquals("046e", pty.read(2, 5000));    // A2 address
			// The second interface call on the same port must not have activated a second gateway.
			assertEquals(1, count("Successfully activated CM11A."));
		}
	}

	@Test
	void cm11aReceiveRunsSwitchAndPowerFailDownloadsClock() throws Exception
	{
		try (Pty pty = new Pty())
		{
			run("start begin interface(CM11A, \"" + pty.a + "\"); end\n"
				+ "control <X10>\n [A1, ON] log(\"cm11a A1 on\");");
			await("Successfully activated CM11A.");
			pty.send("5a");
			assertEquals("c3", pty.read(1, 5000));
			pty.send("03026662");                 // A1 address, A ON
			await("cm11a A1 on");

			// The clock is checked against the time both before and after the exchange, so a
			// minute that changes in between still passes.
			Calendar before = Calendar.getInstance();
			pty.send("a5");
			assertEquals("c3", pty.read(1, 5000));
			byte[] clock = HexFormat.of().parseHex(pty.read(7, 5000));
			Calendar after = Calendar.getInstance();
			assertEquals(7, clock.length);
			assertEquals((byte) 0x9b, clock[0]);
			assertTrue(clockMatches(clock, before) || clockMatches(clock, after), HexFormat.of().formatHex(clock));
			assertEquals(0x60, clock[6] & 0xff);  // house A, no flags
			// The checksum is the low byte of the sum of all seven clock bytes; the gateway
			// answers a correct one with 00.
			int sum = 0;
			for (byte b : clock) sum += b & 0xff;
			pty.send(String.format("%02x", sum & 0xff));
			assertEquals("00", pty.read(1, 5000));
			pty.send("55");
			// each exchange above ended: no timeout may fire 4 s later
			Thread.sleep(4600);
			assertEquals(0, count("Timeout waiting for CM11A to handle output [TERMPOLL"), TestSupport.logged().toString());
		}
	}

	static boolean clockMatches(byte[] c, Calendar t)
	{
		// Worked example: at 13:45, minutes is 825, so byte 2 must be 825 % 120 = 105 and byte 3
		// must be 825 / 120 = 6.
		int minutes = t.get(Calendar.HOUR_OF_DAY) * 60 + t.get(Calendar.MINUTE);
		int day = t.get(Calendar.DAY_OF_YEAR) - 1;
		// One bit per weekday, Calendar's Sunday (1) giving 0x01 and Saturday (7) giving 0x40,
		// plus 0x80 when the zero-based day of year is above 255; day 300 puts 300 & 0xff = 44 in
		// byte 4 and sets 0x80 in byte 5.
		int week = (1 << (t.get(Calendar.DAY_OF_WEEK) - 1)) | (day > 255 ? 0x80 : 0);
		// Byte 1 is not compared with the calendar, only required to be below 60.
		return (c[2] & 0xff) == minutes % 120 && (c[3] & 0xff) == minutes / 120
			&& (c[4] & 0xff) == (day & 0xff) && (c[5] & 0xff) == week && (c[1] & 0xff) < 60;
	}

	@Test
	void cm11aDimBytesBothWays() throws Exception
	{
		try (Pty pty = new Pty())
		{
			run("start begin interface(CM11A, \"" + pty.a + "\"); end\n"
				+ "control <X10>\n [A1, DIM] begin log(\"cm11a dims \" + DIMS); x10switch(A3); end");
			await("Successfully activated CM11A.");
			pty.send("5a");
			assertEquals("c3", pty.read(1, 5000));
			pty.send("040266646a");               // A1, A DIM, dim byte 106 = 50 %
			// The switch logs before it calls x10switch, so the log line is awaited first and the
			// address read after it.
			await("cm11a dims 50");
			assertEquals("0462", pty.read(2, 5000));    // A3 address
			pty.send("66");
			assertEquals("00", pty.read(1, 5000));
			pty.send("55");
			assertEquals("5e64", pty.read(2, 5000));    // 50 % = 11 of 22 dim steps, A DIM
		}
	}

	@Test
	void cm11aChecksumMismatchResendsAndNotReadyRequeues() throws Exception
	{
		try (Pty pty = new Pty())
		{
			run("start begin interface(CM11A, \"" + pty.a + "\"); end\n"
				+ "control <X10>\n [A1, ON] x10switch(A3);");
			await("Successfully activated CM11A.");
			pty.send("5a");
			assertEquals("c3", pty.read(1, 5000));
			pty.send("03026662");                 // A1, A ON
			assertEquals("0462", pty.read(2, 5000));    // A3 address
			pty.send("00");                       // wrong checksum: resent
			assertEquals("0462", pty.read(2, 5000));
			pty.send("66");
			assertEquals("00", pty.read(1, 5000));
			pty.send("55");
			assertEquals("0662", pty.read(2, 5000));    // A ON
			pty.send("5a");                       // not ready: the device uploads first
			assertEquals("c3", pty.read(1, 5000));
			pty.send("02006e");                   // A2 address
			assertEquals("0662", pty.read(2, 5000));    // then the function goes again
			pty.send("68");
			assertEquals("00", pty.read(1, 5000));
			pty.send("55");
			Thread.sleep(4300);                   // the requeued function's first timeout is off
			assertEquals(0, count("Timeout waiting for CM11A"), TestSupport.logged().toString());
		}
	}

	/**
	 * Shared by both MR26A tests: two X10 rules on A1 and a media rule on "PLAY", each logging a
	 * distinct line.
	 */
	static final String MR26A_SCRIPT = "control <X10>\n"
		+ " [A1, ON] log(\"mr26a A1 on\");\n [A1, OFF] log(\"mr26a A1 off\");\n"
		+ "control <MEDIACONTROL>\n [\"PLAY\"] log(\"mr26a play\");";

	@Test
	void mr26aFramesRunSwitchesAndRepeatsAreDropped() throws Exception
	{
		try (Pty pty = new Pty())
		{
			String open = "interface(MR26A, \"" + pty.a + "\"); ";
			run("start begin " + open + open + "end\n" + MR26A_SCRIPT);  // the second finds the port busy
			await("Successfully activated MR26A.");
			pty.send("d5aa6000ad");               // A1 ON
			await("mr26a A1 on");
			pty.send("d5aa6000ad");               // the same frame within 750 ms
			Thread.sleep(200);
			pty.send("d5aa6020ad");               // A1 OFF
			await("mr26a A1 off");
			pty.send("d5aaeeb0ad");               // remote key PLAY
			await("mr26a play");
			// Only one "mr26a A1 on" line, so the repeated frame was dropped rather than run
			// again.
			assertEquals(1, count("mr26a A1 on"));
			assertEquals(1, count("Successfully activated MR26A."));
		}
	}

	@Test
	void mr26aBadFramesAreIgnored() throws Exception
	{
		try (Pty pty = new Pty())
		{
			run("start begin interface(MR26A, \"" + pty.a + "\"); end\n" + MR26A_SCRIPT);
			await("Successfully activated MR26A.");
			// wrong header, wrong trailer, then a whole frame of no known kind
			pty.send("d5ab6000ad" + "d5aa6000ac" + "d5aa6a00ad");
			// Gives the gateway time to take in the bad bytes before the good frame follows.
			Thread.sleep(300);
			pty.send("d5aa6020ad");
			await("mr26a A1 off");
			// None of the three rejected frames ran the A1 ON rule, and the good frame after them
			// was still recognised.
			assertEquals(0, count("mr26a A1 on"));
		}
	}

	@Test
	void joystickButtonChangesRunSwitches() throws Exception
	{
		File dir = new File("/dev/input");
		// made is true only when the test created /dev/input itself, so the finally block removes
		// only a directory it made.
		boolean made = !dir.exists() && dir.mkdir();
		// Picks a name from js90 to js98 by process id, so separate test processes seldom pick the
		// same file; the assumption skips the test rather than touch an existing file.
		int n = 90 + (int) (ProcessHandle.current().pid() % 9);
		File js = new File(dir, "js" + n);
		Assumptions.assumeTrue(dir.canWrite() && !js.exists(), "cannot create " + js);
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		try
		{
			// The file holds one event before the gateway opens it, and no switch may run for that
			// event.
			Files.write(js.toPath(), event(1, 2, 0));        // an axis moves: no packet
			// Collects exceptions that escape any thread, so a gateway thread that dies shows up
			// in the last assertion; the finally block clears the handler.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
			// interface(JOY, "1") passes the port as a string, and the test expects that gateway
			// to log errors and stay inactive.
			run("start begin interface(JOY, \"1\"); interface(JOY, " + n + "); end\n"
				+ "control <JOYSTICK>\n [INPUTPACKET.BUTTON1] log(\"joy one \" + INPUTPACKET.BUTTON1);");
			await("Successfully activated gateway for joystick port " + n);
			Files.write(js.toPath(), event(1, 1, 0), StandardOpenOption.APPEND);  // button 1 pressed
			await("joy one DOWN");
			Files.write(js.toPath(), event(0, 1, 0), StandardOpenOption.APPEND);  // released
			await("joy one UP");
			// Exactly two lines, the press and the release, and none for the first event.
			assertEquals(2, count("joy one "));
			// the gateway that failed to initialize logs its errors, and its polling thread does not fail
			assertTrue(count("Error 100:") == 1 && count("Error 303:") == 1, TestSupport.logged().toString());
			assertEquals(List.of(), uncaught);
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(null);
			js.delete();
			if (made) dir.delete();
		}
	}

	/** One Linux joystick event: time u32, value s16, type u8, number u8, little-endian. */
	static byte[] event(int value, int type, int number)
	{
		// The first four bytes are a fixed little-endian time of 1, and the value takes two bytes,
		// low first; event(1, 1, 0) is 01 00 00 00 01 00 01 00.
		return new byte[] { 1, 0, 0, 0, (byte) value, (byte) (value >> 8), (byte) type, (byte) number };
	}

	@Test
	void speechSpeaksListensForRulesAndStops() throws Exception
	{
		PipedOutputStream voice = new PipedOutputStream();
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		// The gateway reads what is said from System.in and speaks through System.out, so both are
		// swapped here and restored in finally.
		System.setIn(new PipedInputStream(voice));
		// Every byte goes both to the real console and to the buffer said.
		System.setOut(new PrintStream(new OutputStream() {
			public synchronized void write(int c) { stdout.write(c); said.write(c); }
		}, true));
		try
		{
			run("start begin interface(SPEECH);\n"
				+ " sendpacket(packet(SPEECH, {\"COMMAND\", \"TEXT\"}, {\"TTS\", \"Good evening\"}));\n"
				+ " sendpacket(packet(SPEECH, {\"COMMAND\", \"RULE\"}, {\"ADDRULE\", \"lights on | lights off\"}));\n"
				+ " sendpacket(packet(SPEECH, {\"COMMAND\"}, {\"START\"})); end\n"
				+ "control <SPEECH>\n [\"lights on\"] begin log(\"heard lights on\");\n"
				+ "   sendpacket(packet(SPEECH, {\"COMMAND\"}, {\"STOP\"}));\n"
				+ "   sendpacket(packet(SPEECH, {\"COMMAND\", \"TEXT\"}, {\"TTS\", \"Stopped listening\"})); end\n"
				+ " [\"lights off\"] log(\"heard lights off\");");
			// Up to 25 rounds of 200 ms: the lines are sent again until the rule fires, because
			// the gateway may not be listening yet; "lights  on" carries two spaces yet is
			// expected to fire the rule.
			for (int i = 0; i < 25 && !TestSupport.waitFor("heard lights on", 200); i++)
			{	voice.write("open the door\nlights  on\n".getBytes());  // lines before START are not heard
				voice.flush(); }
			await("heard lights on");
			// The text to speak comes out after the rule's log line, so the buffer is polled for
			// up to about 5 s.
			for (int i = 0; i < 100 && !said.toString().contains("Stopped listening"); i++)
				Thread.sleep(50);
			assertTrue(said.toString().contains("Good evening\n"), said.toString());
			assertTrue(said.toString().contains("Stopped listening\n"), said.toString());
			voice.write("lights off\n".getBytes());
			voice.flush();
			// After STOP, "lights off" must draw no response within 700 ms.
			Thread.sleep(700);
			assertEquals(0, count("heard lights off"));
			assertEquals(0, count("open the door"));
		}
		finally
		{
			System.setOut(stdout);
			System.setIn(stdin);
		}
	}

	@Test
	void remoteControlButtonsSendTheirPacketsThroughAGateway() throws Exception
	{
		int port;
		// Closing the probe socket at once leaves its port free for the gateway to bind.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		run("start begin interface(TCP, " + port + "); end\n"
			+ "control <REMOTE>\n [A2, OFF] log(\"remote A2 off\");\n [\"VOLUP\"] log(\"remote volume up\");");
		await("Successfully activated TCP gateway on port " + port);
		// This second TCP gateway, given no port, serves only as a client link to the model's
		// listening one.
		TCPGateway link = new TCPGateway();
		link.initialize(null);
		link.connect(InetAddress.getLoopbackAddress(), port);
		RemoteControlPanel panel = new RemoteControlPanel(link);
		panel.setButtonsX10('A', 1, 2);       // A1 ON, A1 OFF, A2 ON, A2 OFF, DIM, BRIGHT
		((AbstractButton) buttons(panel)[3]).doClick();
		await("remote A2 off");
		panel.setButtonsMediaControl();
		for (java.awt.Component c : buttons(panel))
			if (((AbstractButton) c).getText().contains("VOLUP")) ((AbstractButton) c).doClick();
		await("remote volume up");
	}

	/**
	 * Returns the children of the first JPanel directly inside the panel, where the buttons sit,
	 * or null when there is none.
	 */
	static java.awt.Component[] buttons(RemoteControlPanel panel)
	{
		for (java.awt.Component c : panel.getComponents())
			if (c instanceof JPanel) return ((JPanel) c).getComponents();
		return null;
	}
}
