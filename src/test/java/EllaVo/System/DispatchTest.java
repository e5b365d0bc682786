/*
 * Drives a running SystemModel: a script is parsed, its START block is run and its threads are
 * started, and packets are then fed in through receivePacket the way a gateway does. Each test
 * polls the shared log file and checks the order and count of the lines that carry its own prefix,
 * covering control switches, matching rules, triggers, modes and motion. Timing is checked against
 * the wall clock, so several tests sleep past a second or minute boundary before they assert. The
 * last test runs the whole launcher in a child JVM and stops it with a TCP packet.
 */
package EllaVo.System;

import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.System.Packet.EllavoPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.TestSupport;
import EllaVo.Value.Value;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The runtime with input and time: models started with startThreads, packets through receivePacket. */
@Timeout(20)
class DispatchTest
{
	/**
	 * startLog comes first so the START block's lines land in the fresh log, and startInitCommands
	 * runs that block before startThreads is called.
	 */
	private static SystemModel started(String sections) throws Exception
	{
		TestSupport.startLog();
		SystemModel model = TestSupport.script(sections);
		model.startInitCommands();
		model.startThreads();
		return model;
	}

	/** Hands the model a packet of the given type, as a gateway does; strings become ValueStrings. */
	private static void send(SystemModel model, String type, Object... values)
	{
		// Values become segments named V0, V1 and so on in argument order; an argument that is not
		// a Value must be a String, or the cast throws.
		Packet packet = new Packet();
		packet.setType(type);
		for (int i = 0; i < values.length; i++)
			packet.addSegment("V" + i, values[i] instanceof Value v ? v : new ValueString((String) values[i]));
		model.receivePacket(packet);
	}

	/** The logged lines that start with the prefix, in order. */
	private static List<String> lines(String prefix) throws Exception
	{
		return TestSupport.logged().stream().filter(l -> l.startsWith(prefix)).toList();
	}

	private static void await(String text, long millis) throws Exception
	{
		assertTrue(TestSupport.waitFor(text, millis), "no <" + text + "> in " + TestSupport.logged());
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the array
	 * index; on a Wednesday, 4 gives "wednesday", a day literal that scripts compare with DAY.
	 */
	private static String today()
	{
		return new String[] {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}
			[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	@Test
	void inputRunsTheFirstMatchingSwitch() throws Exception
	{
		SystemModel model = started("control <TEST>\n [\"go\"] log(\"dsp go\");\n [\"go\"] log(\"dsp second\");\n"
				+ " [\"off\"] deactivate(TEST, {\"go\"});\n [\"on\"] activate(TEST, {\"go\"});\n"
				+ " [\"flip\"] toggle(TEST, {\"go\"});\n [\"sw\"] toswitch({\"go\"});\n"
				+ " [\"ctl\"] tocontrolswitch(OTHER, {\"hop\"});\n [\"ping\"] log(\"dsp ping\");\n"
				+ " [\"end\"] log(\"dsp end\");\n"
				+ "control <OTHER>\n [\"hop\"] log(\"dsp hop\");\n [\"ping\"] tocontrol(TEST);\n");
		// Traced: go logs; off disables it, so the next go is reported as disabled; on re-enables
		// it and go logs; flip disables, go is rejected, flip enables, go logs; sw logs go through
		// toswitch; ctl runs OTHER's hop; nope matches nothing; the last go logs. The duplicate
		// second ["go"] switch never runs.
		for (String v : new String[] {"go", "off", "go", "on", "go", "flip", "go", "flip", "go", "sw", "ctl", "nope", "go"})
			send(model, "TEST", v);
		// OTHER's ping hands control to TEST, and the expected list shows TEST's own ping switch
		// running.
		send(model, "OTHER", "ping");
		send(model, "TEST", "end");
		// Packets are handled off the test thread, so the test waits for the final marker before
		// reading the log.
		await("dsp end", 5000);
		assertEquals(List.of("dsp go", "dsp go", "dsp go", "dsp go", "dsp hop", "dsp go", "dsp ping", "dsp end"),
			lines("dsp "));
		List<String> log = TestSupport.logged();
		assertTrue(log.stream().anyMatch(l -> l.contains("is disabled")), log.toString());
		// A packet that matches no switch is reported with its values rather than dropped without
		// a trace.
		assertTrue(log.stream().anyMatch(l -> l.contains("[nope, TRUE] doesn't exist")), log.toString());
	}

	@Test
	void matchingRule() throws Exception
	{
		SystemModel model = started("definitions WANTED = \"w\";\n"
				+ "control <TEST, EXTRA>\n [\"one\"] log(\"mr two-id control\");\n"
				+ "control <TEST>\n [1] log(\"mr number\");\n [\"a\", \"b\"] log(\"mr both\");\n"
				+ " [WANTED] log(\"mr evaluated\");\n [\"one\"] log(\"mr one\");\n [\"end\"] log(\"mr end\");\n");
		// Traced: the string "1" misses [1] while the number 1 hits it; "a" alone misses ["a",
		// "b"] while "b", "a" hits it; "w" matches the value of WANTED; "one" reaches TEST's own
		// switch and not the two-id control.
		send(model, "TEST", "1");
		send(model, "TEST", new ValueNumber(1));
		send(model, "TEST", "a");
		send(model, "TEST", "b", "a");
		send(model, "TEST", "w");
		send(model, "TEST", "one");
		send(model, "TEST", "end");
		await("mr end", 5000);
		assertEquals(List.of("mr number", "mr both", "mr evaluated", "mr one", "mr end"), lines("mr "));
		assertFalse(TestSupport.logged().stream().anyMatch(l -> l.startsWith("Error")), TestSupport.logged().toString());
	}

	@Test
	void triggersFireOnceUntilResetAndCanBeAddedAtRunTime() throws Exception
	{
		String day = today();
		// ONCE logs a single "tr day", AGAIN fires until HITS reaches 3, and of the two LATE
		// triggers defined in START only the second one stays.
		started("definitions HITS = 0;\ntriggers\n X10CMD (COMMAND == ON) do log(\"tr x10\");\n ONCE (DAY == " + day + ") do log(\"tr day\");\n"
				+ " AGAIN (HITS < 3) do begin HITS = HITS + 1; log(\"tr hit \" + HITS); end\n"
				+ "start begin trigger LATE (DAY == " + day + ") do log(\"tr late first\");"
				+ " trigger LATE (DAY == " + day + ") do log(\"tr late\"); end\n");
		await("tr hit 3", 10000);
		// The extra wait gives any repeated firing time to appear before the counts are checked.
		Thread.sleep(2500);
		assertEquals(List.of("tr day"), lines("tr day"));
		assertEquals(List.of("tr hit 1", "tr hit 2", "tr hit 3"), lines("tr hit"));
		assertEquals(List.of("tr late"), lines("tr late"));
	}

	/** A batch fired while the trigger thread still runs an earlier command waits for it, and runs. */
	@Test
	void everyFiredTriggerRunsOnceInOrder() throws Exception
	{
		// DUE falls due two seconds from now, while SLOW's delay(3000) is still running.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.SECOND, 2);
		started("triggers\n SLOW (DAY == " + today() + ") do begin log(\"fo slow begins\"); delay(3000); log(\"fo slow ends\"); end\n"
				+ " DUE (TIME == " + new ValueTime(due).toELLAVO() + ") do log(\"fo due ran\");\n");
		await("fo due ran", 8000);
		Thread.sleep(1500);
		// DUE's line comes after SLOW ends, so the fired commands ran one after the other and did
		// not overlap.
		assertEquals(List.of("fo slow begins", "fo slow ends", "fo due ran"), lines("fo "));
	}

	@Test
	@Timeout(75)
	void timeTriggerFiresInItsMinuteAndNotEarlier() throws Exception
	{
		// Near the end of a minute the setup could cross the boundary, so the test waits into the
		// next minute first.
		if (Calendar.getInstance().get(Calendar.SECOND) >= 57)
			Thread.sleep(4000);
		// next is the start of the coming minute and after is the start of the one following it;
		// at 10:41:20 they are 10:42:00 and 10:43:00, written as "10:42" and "10:43".
		Calendar next = Calendar.getInstance();
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, 1);
		Calendar after = (Calendar) next.clone();
		after.add(Calendar.MINUTE, 1);
		String at = next.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", next.get(Calendar.MINUTE));
		String later = after.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", after.get(Calendar.MINUTE));
		started("triggers\n (TIME == " + at + ") do log(\"tt minute\");\n (TIME == " + later + ") do log(\"tt later\");\n");
		long fired = -1;
		// Polls every 50 ms until the line appears or until 5 s after the minute starts, and
		// records when the line was first seen.
		while (fired < 0 && System.currentTimeMillis() < next.getTimeInMillis() + 5000)
		{
			if (!lines("tt minute").isEmpty())
				fired = System.currentTimeMillis();
			Thread.sleep(50);
		}
		// The trigger must fire inside its own minute: for 10:42 the window is from 10:42:00 up
		// to, but not including, 10:43:00.
		assertTrue(fired >= next.getTimeInMillis() && fired < after.getTimeInMillis(), "fired at " + fired
			+ ", minute starts " + next.getTimeInMillis() + ": " + TestSupport.logged());
		Thread.sleep(2500);
		assertEquals(1, lines("tt minute").size());
		assertTrue(lines("tt later").isEmpty(), "the next minute's trigger fired early");
	}

	@Test
	void modesSwapControlsAndTriggers() throws Exception
	{
		Calendar passed = Calendar.getInstance();
		// This time passes during the 2.5 s sleep, before NIGHT is entered, and the final list
		// shows "md night passed time" never logged.
		passed.add(Calendar.SECOND, 1);
		SystemModel model = started("definitions ARMED = 0; LABEL = \"program\";\ntriggers (ARMED == 1) do log(\"md main armed\");\n"
				+ "control <TEST>\n [\"go\"] log(\"md main go\");\n [\"night\"] changemode(NIGHT);\n"
				+ " [\"stop\"] ARMED = 2;\n"
				+ "finish log(\"md main finish\");\n"
				+ "mode NIGHT\n definitions LABEL = \"night\";\n triggers (ARMED == 1) do log(\"md night armed \" + LABEL);\n"
				+ " (TIME == " + new ValueTime(passed).toELLAVO() + ") do log(\"md night passed time\");\n"
				+ " start log(\"md night start\");\n"
				+ " control <TEST>\n [\"go\"] log(\"md night go\");\n [\"arm\"] ARMED = 1;\n [\"back\"] changemode(NOSUCH);\n"
				+ " finish log(\"md night finish\");\n");
		send(model, "TEST", "go");
		Thread.sleep(2500);
		for (String v : new String[] {"night", "go", "arm"})
			send(model, "TEST", v);
		await("md night armed", 5000);
		assertEquals(List.of("md night armed night"), lines("md night armed"), "a mode's trigger runs in the mode");
		assertTrue(lines("md main armed").isEmpty(), "the program's trigger ran in a mode");
		// changemode to an undefined name leaves NIGHT: its finish runs, and the program's own
		// switches and trigger apply again.
		send(model, "TEST", "back");
		send(model, "TEST", "go");
		await("md main armed", 5000);
		// ARMED becomes 2, so the program's trigger condition no longer holds.
		send(model, "TEST", "stop");
		// The armed lines were checked separately above, so they are filtered out here; "md main
		// finish" must not appear.
		assertEquals(List.of("md main go", "md night start", "md night go", "md night finish", "md main go"),
			lines("md ").stream().filter(l -> !l.contains("armed")).toList());
	}

	@Test
	void motionRunsStartOnceAndFinishAfterTheLastDetection() throws Exception
	{
		// Per the checks below, a second detection while motion is active does not run start
		// again, and finish comes at least 900 ms after the last detection.
		SystemModel model = started("control <TEST>\n [\"move\"] motion A1 1;\n start log(\"mo start\");\n"
				+ " finish log(\"mo finish\");\n [\"x\"] log(\"mo x\");\n");
		send(model, "TEST", "move");
		await("mo start", 3000);
		Thread.sleep(600);
		send(model, "TEST", "move");
		long last = System.currentTimeMillis();
		await("mo finish", 4000);
		assertTrue(System.currentTimeMillis() - last >= 900, "finish came before the countdown of the last detection");
		assertEquals(List.of("mo start", "mo finish"), lines("mo "));
	}

	@Test
	@Timeout(40)
	void shutdownPacketRunsFinishAndEndsTheProgram() throws Exception
	{
		Path dir = Files.createTempDirectory("ellavo-shutdown");
		int port;
		// Port 0 lets the operating system pick a free port, which is released at once so the
		// script's TCP interface can bind it.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		// START opens a TCP interface on that port, and FINISH logs the line the test waits for.
		Files.writeString(dir.resolve("down.GIM"), "ellavo Down;\nstart begin interface(TCP, " + port + ");"
				+ " log(\"listening\"); end\nfinish log(\"finish ran\");\nend ellavo.\n");
		Files.writeString(dir.resolve("down.ELLAVO"), "SOURCE=down.GIM\nUSER_LOG=TRUE\nERROR_LOG=TRUE\n");
		Path out = dir.resolve("out.txt");
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "EllaVo.EllaVoLaunch", "down.ELLAVO")
			.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		try
		{
			TCPGateway tcp = new TCPGateway();
			tcp.initialize(null);
			long end = System.currentTimeMillis() + 15000;
			// Retries every 200 ms for up to 15 s while the child starts and opens its port; on
			// timeout, the child's output becomes the failure message.
			while (true)
				try { tcp.connect(InetAddress.getLoopbackAddress(), port); break; }
				catch (Exception e) { assertTrue(System.currentTimeMillis() < end, Files.readString(out)); Thread.sleep(200); }
			// A SHUTDOWN packet must make the child run FINISH and exit with status 0.
			tcp.transmitPacket(new EllavoPacket(new ValueString("SHUTDOWN")));
			assertTrue(child.waitFor(15, TimeUnit.SECONDS), "still running: " + Files.readString(out));
			assertEquals(0, child.exitValue());
			assertTrue(Files.readString(out).contains("finish ran"), Files.readString(out));
		}
		finally
		{
			// Runs whether or not an assertion failed, so no child process outlives the test.
			child.destroyForcibly();
		}
	}
}
