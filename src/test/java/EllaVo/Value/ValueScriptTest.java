/*
 * Tests values and expressions by running START blocks that log them and comparing the logged
 * text, which checks each value's printed form together with its parsing and arithmetic. Errors
 * are counted by the prefix of their numbered messages; in the cases shown, a failed expression
 * gives NULL or FALSE and the block goes on. A few tests build packets and pass them in with
 * setInputPacket, start the trigger threads, or run a parse in a separate JVM to prove that it
 * ends.
 */
package EllaVo.Value;

import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.System.SystemModel;
import EllaVo.TestSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;
import static EllaVo.TestSupport.*;

/** Values and expressions, driven through parsed scripts. */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ValueScriptTest
{
	/**
	 * run starts a fresh log, so the result holds only this block's lines.
	 */
	private static List<String> start(String statements) throws Exception
	{
		return run("start begin\n" + statements + "\nend");
	}

	@Test
	void literalsOfEveryKind() throws Exception
	{
		// 9:30pm prints as 21:30 and 12:15am as 0:15; Dec prints as DECEMBER; the two-digit year
		// 26 prints as 2026; identifiers and commands print in upper case; nested lists print
		// strings with their quotes.
		has(start("log(\"N \" + 42);"
				+ "log(\"S \" + \"say \\\"hi\\\" \\\\ ok\");"
				+ "log(\"X \" + A1 + \" \" + P16 + \" \" + C);"
				+ "log(\"T \" + 9:30pm + \" \" + 21:30 + \" \" + 12:05:10 + \" \" + 12:15am);"
				+ "log(\"D \" + monday + \" \" + December + \" \" + Dec + \" \" + 25/12/26);"
				+ "log(\"C \" + ON + \" \" + ALLUNITSOFF + \" \" + statusrequest);"
				+ "log(\"B \" + TRUE + \" \" + false);"
				+ "log(\"L \" + {1, \"two\", A3, {ON}});"),
			"N 42", "S say \"hi\" \\ ok", "X A1 P16 C", "T 21:30 21:30 12:05:10 0:15",
			"D MONDAY DECEMBER DECEMBER 25/12/2026", "C ON ALLUNITSOFF STATUSREQUEST", "B TRUE FALSE",
			"L {1, \"two\", A3, {ON}}");
	}

	@Test
	void expressionsAndErrorsThatDoNotStopTheScript() throws Exception
	{
		// (7 - 2) * 3 / 5 is 15 / 5 = 3. TRUE - 1 leaves Z as NULL without stopping the block, the
		// block goes on past 5 / 0 to "end", and an Error 102 line must be logged.
		List<String> log = start("log(\"A \" + ((7 - 2) * 3 / 5) + \" \" + (\"ab\" + \"cd\"));"
				+ "log(\"C \" + (2 < 3) + (3 <= 3) + (3 >= 4) + (4 > 3) + (1 == 1) + (1 <> 1));"
				+ "log(\"L \" + ((1 < 2) AND (2 < 1)) + ((1 < 2) or (2 < 1)));"
				+ "new Z = TRUE - 1;"
				+ "log(\"after \" + Z);"
				+ "new Q = 5 / 0;"
				+ "log(\"end\");");
		has(log, "A 3 abcd", "C TRUETRUEFALSETRUETRUEFALSE", "L FALSETRUE", "after NULL", "end");
		assertTrue(anyStarts(log, "Error 102:"), log.toString());
	}

	@Test
	void itemsReadAndAssignedChangeTheStoredListAndPacket() throws Exception
	{
		TestSupport.startLog();
		// Indices start at 1, so LST[2] = 25 turns {10, 20, 30} into {10, 25, 30}. PK.NAME and
		// PK["LEVEL"] reach the same segments, giving 3 + 1 = 4. In the control section, an
		// assignment through IP changes INPUTPACKET itself, as the final getInputPacket check
		// shows.
		SystemModel model = TestSupport.script("definitions LEVEL = 7; VALS = {1};\nstart begin\n"
				+ "new LST = {10, 20, 30}; LST[2] = 25; log(\"L \" + LST + \" \" + LST[2]);"
				+ "log(\"N \" + packet(T, {LEVEL}, VALS) + \" \" + packet(T, {LEVEL}, {1}));"
				+ "new PK = packet(MYPKT, {NAME, LEVEL}, {\"lamp\", 3});"
				+ "PK.NAME = \"hall\"; PK[\"LEVEL\"] = PK.LEVEL + 1; log(\"P \" + PK.NAME + \" \" + PK[\"LEVEL\"]);\nend\n"
				+ "control <JOYSTICK>\n[DOWN] begin new IP = INPUTPACKET; IP.BUTTON1 = UP;"
				+ " log(\"J \" + INPUTPACKET.BUTTON1 + \" \" + INPUTPACKET.XPOS); end");
		model.startInitCommands();
		Packet in = new Packet();
		in.setType("JOYSTICK");
		in.addSegment("BUTTON1", new ValueIdent("DOWN"));
		in.addSegment("XPOS", new ValueNumber(5));
		// No threads were started and no wait follows, so the expected J line shows the packet is
		// handled within this call.
		model.setInputPacket(in);
		has(TestSupport.logged(), "L {10, 25, 30} 25", "N PACKET(T, {LEVEL}, {1}) PACKET(T, {LEVEL}, {1})", "P hall 4", "J UP 5");
		assertEquals("UP", model.getInputPacket().getValue("BUTTON1").getValueString());
	}

	@Test
	void predefinedClockAndInputValues() throws Exception
	{
		TestSupport.startLog();
		SystemModel model = TestSupport.script("start begin log(\"K \" + DAY + \" \" + MONTH + \" \" + DATE"
				+ " + \" \" + (TIME >= 0:00) + \" \" + (TIME < 0:00)); end\n"
				+ "control <X10>\n[B7, ON] log(\"X \" + ADDRESS + \" \" + COMMAND + \" \" + DEVICE + \" \" + TYPE"
				+ " + \" \" + INPUTPACKET.ADDRESS);\n"
				+ "control <JOYSTICK>\n[DOWN] log(\"S \" + SOURCE + \" \" + TYPE);");
		Calendar now = Calendar.getInstance();
		model.startInitCommands();
		// Calendar counts months from 0, hence the + 1 in the date; day and month are padded to
		// two digits.
		String expect = String.format("K %s %s %02d/%02d/%d TRUE FALSE",
				new ValueDay(now.get(Calendar.DAY_OF_WEEK)), new ValueMonth(now.get(Calendar.MONTH)),
				now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
		// The B7 ON packet should give ADDRESS B7, COMMAND ON, DEVICE 7 and TYPE X10; the joystick
		// packet's source PAD reaches SOURCE.
		Packet x10 = new X10functionPacket(new ValueX10('B', 7), new ValueCommand("ON"), null);
		model.setInputPacket(x10);
		Packet joy = new Packet();
		joy.setType("JOYSTICK");
		joy.setSource("PAD");
		joy.addSegment("BUTTON1", new ValueIdent("DOWN"));
		model.setInputPacket(joy);
		has(TestSupport.logged(), expect, "X B7 ON 7 X10 B7", "S PAD JOYSTICK");
		// A trigger on DATE, DAY or MONTH may fire again from the coming midnight.
		for (String name : new String[] {"DATE", "DAY", "MONTH"})
		{
			Calendar reset = ValueIdent.getPreDefined(name).resetTime(null);
			// The sum of hour, minute and second is 0 only at exactly midnight.
			assertEquals(0, reset.get(Calendar.HOUR_OF_DAY) + reset.get(Calendar.MINUTE) + reset.get(Calendar.SECOND), name);
		}
	}

	@Test
	void writeThenReadGivesBackTheSameNamesAndValues() throws Exception
	{
		File file = File.createTempFile("ellavo", ".pkt");
		file.deleteOnExit();
		String path = file.getAbsolutePath();
		// Escaped text, an X10 address, a time, day, month, date, function code, boolean, nested
		// list and a negative number built as 0 - 5 all survive write and read. The closing
		// comparisons check that the values come back as their original kinds, not only as their
		// text.
		List<String> log = start("new PK = packet(SAVED, {NAME, LEVEL, AT, WHEN, ON_DAY, IN_MONTH, DAYX, FN, OK, ITEMS, LOW},"
				+ " {\"a \\\"q\\\" \\\\\", 3, B12, 9:30pm, friday, Dec, 24/12/2026, ALLUNITSOFF, TRUE, {1, {\"x\", C}}, 0 - 5});"
				+ "write(\"" + path + "\", PK); new R = read(\"" + path + "\");"
				+ "log(\"R \" + R.NAME + \"|\" + R.LEVEL + \"|\" + R.AT + \"|\" + R.WHEN + \"|\" + R.ON_DAY + \"|\" + R.IN_MONTH"
				+ " + \"|\" + R.DAYX + \"|\" + R.FN + \"|\" + R.OK + \"|\" + R.ITEMS + \"|\" + R.LOW"
				+ " + \"|\" + (R.AT == B12) + (R.WHEN == 21:30) + (R.DAYX == 24/12/26) + (R.ITEMS[2][2] == C));");
		has(log, "R a \"q\" \\|3|B12|21:30|FRIDAY|DECEMBER|24/12/2026|ALLUNITSOFF|TRUE|{1, {\"x\", C}}|-5|TRUETRUETRUETRUE");
	}

	@Test
	void comparisonsAcrossAndWithinKinds() throws Exception
	{
		// The six cross-kind comparisons each give FALSE and log one Error 101. Same-kind values
		// order as expected: strings by character, FALSE before TRUE, dates and times by the
		// calendar and clock, sunday before saturday, and jan before Dec.
		List<String> log = start("log(\"K \" + (1 == \"1\") + (1 <> \"1\") + (A1 == 1) + (monday == Dec) + (ON == TRUE) + (9:30pm >= 25/12/26));"
				+ "log(\"O \" + (\"abc\" < \"abd\") + (FALSE < TRUE) + (24/12/26 < 25/12/26) + (1/1/2027 > 31/12/26)"
				+ " + (9:30pm == 21:30) + (9:29pm < 21:30) + (sunday < saturday) + (jan < Dec));");
		has(log, "K FALSEFALSEFALSEFALSEFALSEFALSE", "O TRUETRUETRUETRUETRUETRUETRUETRUE");
		assertEquals(6, log.stream().filter(l -> l.startsWith("Error 101:")).count(), log.toString());
	}

	@Test
	void monthAndDayNames() throws Exception
	{
		// Read as names, (december > jan) and (Sunday < saturday) would be FALSE.
		has(start("log(\"M \" + jan + \" \" + FEB + \" \" + September + \" \" + sep + \" \" + mAy + \" \" + (Dec == december)"
				+ " + (december > jan) + (Sep < oct) + \" \" + saturday + \" \" + SUNDAY + \" \" + Wednesday + \" \" + (Sunday < saturday) + \" \" + SAT);"),
			"M JANUARY FEBRUARY SEPTEMBER SEPTEMBER MAY TRUETRUETRUE SATURDAY SUNDAY WEDNESDAY TRUE SAT");
	}

	@Test
	void listIndexBounds() throws Exception
	{
		// Index 0 and index 4 give NULL, while 3 gives 30. Assigning LST[5] changes nothing,
		// LST[1] becomes 30 + 10 = 40, and the string index gives NULL; four Error 107 lines are
		// logged in all.
		List<String> log = start("new LST = {10, 20, 30};"
				+ "log(\"B0 \" + LST[0]); log(\"B4 \" + LST[4]); log(\"B3 \" + LST[3]);"
				+ "LST[5] = 1; LST[1] = LST[3] + LST[1]; log(\"B \" + LST + \" \" + LST[\"x\"]);");
		has(log, "B0 NULL", "B4 NULL", "B3 30", "B {40, 20, 30} NULL");
		assertEquals(4, log.stream().filter(l -> l.startsWith("Error 107:")).count(), log.toString());
	}

	@Test
	void x10TextFormsAndFunctionCodes() throws Exception
	{
		// Lower-case X10 text reads the same as upper case, and house code C alone is not C1. A16
		// sorts before B1, and the function codes order so that ALLUNITSOFF < ALLLIGHTSON, ON <
		// OFF and STATUSOFF < STATUSREQUEST.
		has(start("log(\"X \" + a1 + \" \" + p16 + \" \" + c + \" \" + {A1, on, Allunitsoff} + \" \" + (a1 == A1) + (C == C1) + (A16 < B1)"
				+ " + (ALLUNITSOFF < ALLLIGHTSON) + (ON < OFF) + (STATUSOFF < STATUSREQUEST));"),
			"X A1 P16 C {A1, ON, ALLUNITSOFF} TRUEFALSETRUETRUETRUETRUE");
	}

	/** The first check spans the seconds since the model was made, so a time strictly inside fires. */
	@Test
	void timeTriggerFiresWhenTheCheckedSpanOverlapsItsTime() throws Exception
	{
		// inside is two seconds ahead and past is half an hour back. After the 3 s sleep inside
		// has also passed, yet the first check still covers it, while past lies before the checked
		// span.
		Calendar inside = Calendar.getInstance();
		inside.add(Calendar.SECOND, 2);
		Calendar past = (Calendar) inside.clone();
		past.add(Calendar.MINUTE, -30);
		TestSupport.startLog();
		SystemModel model = TestSupport.script("triggers\n"
				+ "INSIDE (TIME == " + new ValueTime(inside).toELLAVO() + ") do log(\"fired inside\");\n"
				+ "PAST (TIME == " + new ValueTime(past).toELLAVO() + ") do log(\"fired past\");");
		Thread.sleep(3000);
		model.startThreads();
		assertTrue(TestSupport.waitFor("fired inside", 8000), TestSupport.logged().toString());
		assertFalse(TestSupport.logged().contains("fired past"));
	}

	/** A string, quoted text or block comment that runs to the end of the input must end the parse (with an error), not hang it. */
	@Test
	void unterminatedStringEndsTheParse() throws Exception
	{
		// Parses in a child JVM, so a parse that never ends can be killed after 15 s instead of
		// blocking this JVM.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Unterminated.class.getName())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		boolean ended = p.waitFor(15, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended, "parsing text that runs to the end of the input never ends");
		// Exit value 0 means all three parses returned.
		assertEquals(0, p.exitValue());
	}

	/** Run in a JVM of its own by unterminatedStringEndsTheParse. */
	public static class Unterminated
	{
		public static void main(String[] args)
		{
			// An unclosed double-quoted string, an unclosed single-quoted text and an unclosed
			// block comment, each running to the end of the input.
			TestSupport.script("start begin log(\"open); end");
			TestSupport.script("start begin log('open); end");
			TestSupport.script("start log(1); *< open");
		}
	}
}
