/*
 * Parses scripts and runs only their START blocks, with no threads and no input, then checks the
 * logged lines and which definitions remain in the model. The run helper keeps the parsed model in
 * a static field, so a test can look up definitions after the block has finished. Other tests load
 * files through AllImports search paths, check that malformed scripts are reported as numbered
 * parser errors, and print a parsed model back to source to confirm that it parses to the same
 * text.
 */
package EllaVo.System;

import EllaVo.TestSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static EllaVo.TestSupport.*;

/** The runtime without input: scripts parsed by the Parser and run by their START block. */
@Timeout(20)
class RuntimeScriptTest
{
	/**
	 * Holds the model from the latest run, so the calling test can query its definitions
	 * afterwards.
	 */
	private static SystemModel model;

	private static List<String> run(String sections) throws Exception
	{
		TestSupport.startLog();
		model = TestSupport.script(sections);
		model.startInitCommands();
		return TestSupport.logged();
	}

	@Test
	void controlFlow() throws Exception
	{
		// foreach assigns through ITEM back into the list, so LST becomes {10, 20, 30} and NAMED
		// goes from {9, 2} to {90, 20}. case 2 picks the "2 :" branch, and execute runs its string
		// as a block that returns 21 * 2 = 42.
		List<String> log = run("definitions COUNT = 0; BASE = 5; NAMED = {BASE, 2};\nstart begin\n"
				+ "if COUNT == 0 then log(\"then ran\"); else log(\"bad\");\n"
				+ "if COUNT == 1 then log(\"bad\"); else log(\"else ran\");\n"
				+ "while COUNT < 3 do COUNT = COUNT + 1;\n log(\"while \" + COUNT);\n"
				+ "new ORDER = \"\";\n for IDX = 1 to 3 do ORDER = ORDER + IDX;\n"
				+ "for IDX = 3 to 1 do ORDER = ORDER + IDX;\n log(\"for \" + ORDER);\n"
				+ "new LST = {1, 2, 3};\n foreach ITEM of LST do ITEM = ITEM * 10;\n log(\"foreach \" + LST);\n"
				+ "NAMED[1] = 9; log(\"named \" + NAMED); foreach ITEM of NAMED do ITEM = ITEM * 10; log(\"named \" + NAMED);\n"
				+ "case 2 of 1 : log(\"case one\"); 2 : log(\"case two\"); end\n"
				+ "log(\"exec \" + execute(\"new HALF = 21; return HALF * 2;\"));\n"
				+ "new WORD = 2;\n case WORD of 2 : log(\"case variable\"); end\n"
				+ "end");
		has(log, "then ran", "else ran", "while 3", "for 123123", "foreach {10, 20, 30}", "named {9, 2}", "named {90, 20}", "case two", "exec 42");
		assertFalse(log.contains("bad") || log.contains("case one"), log.toString());
		assertNull(model.findDefinition("HALF"), "execute's local leaked");
		has(log, "case variable");
	}

	@Test
	void returnPropagationAndScoping() throws Exception
	{
		// FIND returns NUM * 10 from inside an if nested in a while, so FIND(3) gives 30 and
		// neither line after the return runs. In SCOPE(4), define makes GLOBALDEF = 5 global and
		// SHARED becomes 1 + 4 = 5, while LOCAL and FRESH stay inside the call.
		List<String> log = run("definitions SHARED = 1;\nfunctions\n"
				+ "FIND (LIMIT) begin new NUM = 0; while TRUE do begin NUM = NUM + 1;"
				+ " if NUM == LIMIT then begin if TRUE then return NUM * 10; else log(\"bad\");"
				+ " log(\"after return\"); end end log(\"after loop\"); end\n"
				+ "SCOPE (ARG) begin new LOCAL = ARG; define GLOBALDEF = ARG + 1;"
				+ " SHARED = SHARED + ARG; FRESH = 5; return LOCAL; end\n"
				+ "start begin log(\"find \" + FIND(3)); FIND(2); log(\"after call\");"
				+ " log(\"scope \" + SCOPE(4)); log(\"shared \" + SHARED + \" \" + GLOBALDEF); end");
		has(log, "find 30", "after call", "scope 4", "shared 5 5");
		assertFalse(log.contains("after return") || log.contains("after loop") || log.contains("bad"), log.toString());
		assertNotNull(model.findDefinition("GLOBALDEF"));
		assertNull(model.findDefinition("LOCAL"), "new leaked out of the function");
		assertNull(model.findDefinition("FRESH"), "assignment to a new name leaked out of the function");
	}

	@Test
	void userFunctionsRecursionAndImports() throws Exception
	{
		TestSupport.startLog();
		Path dir = Files.createTempDirectory("ellavo-imports");
		// nanoTime makes the file names unique, so the search paths added to AllImports find only
		// this test's files.
		String lib = "rtlib" + System.nanoTime() + ".GIM";
		Files.writeString(dir.resolve(lib), "ellavo Lib;\nfunctions\n TRIPLE (NUM) return NUM * 3;\n"
				+ " SAME (NUM) return \"lib\";\nstart log(\"lib start\");\nend ellavo.\n");
		Path main = dir.resolve("rtmain" + System.nanoTime() + ".GIM");
		// Main's own SAME wins over the library's, FACT(6) recurses to 720, and TRIPLE(FACT(3))
		// gives 18. The unknown NOSUCHFN and the two-argument TRIPLE call are logged as errors,
		// and the block still goes on to "main done".
		Files.writeString(main, "ellavo Main;\nimports \"" + lib + "\";\nfunctions\n"
				+ " FACT (NUM) begin if NUM <= 1 then return 1; return NUM * FACT(NUM - 1); end\n"
				+ " SAME (NUM) return \"own\";\n"
				+ "start begin log(\"fact \" + FACT(6)); log(\"triple \" + TRIPLE(FACT(3)));"
				+ " log(\"same \" + SAME(1)); NOSUCHFN(1); log(\"count \" + TRIPLE(1, 2)); log(\"main done\"); end\n"
				+ "end ellavo.\n");
		AllImports.addPaths(new ArrayList(List.of(dir.toString())));
		assertNotNull(AllImports.loadImport(main.toString()));
		// The expected "lib start" shows that the imported library's START block runs as well.
		AllImports.startupAll();
		List<String> log = TestSupport.logged();
		has(log, "fact 720", "triple 18", "same own", "main done", "lib start");
		assertTrue(anyStarts(log, "Error 110:") && anyStarts(log, "Error 103:"), log.toString());
		// A file that does not exist loads as null.
		assertNull(AllImports.loadImport(dir.resolve("nosuchfile.GIM").toString()));
	}

	@Test
	void filesPacketsLogAndDelayFromScripts() throws Exception
	{
		TestSupport.startLog();
		Path dir = Files.createTempDirectory("ellavo-paths");
		String name = "rtdata" + System.nanoTime() + ".dat";
		// The file holds AGE = 1, and read turns it into a packet whose AGE is 1.
		Files.writeString(dir.resolve(name), "AGE = 1;\n");
		AllImports.addPaths(new ArrayList(List.of(dir.toString())));
		long begun = System.currentTimeMillis();
		// write replaces the file with the PERSON packet, so read returns NAME bob and AGE 42;
		// after delete, the last read logs "not found to read" and the block still reaches "done".
		List<String> log = run("start begin new OLD = read(\"" + name + "\"); log(\"old \" + OLD.AGE);\n"
				+ "write(\"" + name + "\", packet(PERSON, {NAME, AGE}, {\"bob\", 40 + 2}));\n"
				+ "new PKT = read(\"" + name + "\"); log(\"read \" + PKT.NAME + \" \" + PKT.AGE);\n"
				+ "delay(300); delete(\"" + name + "\"); read(\"" + name + "\"); log(\"done\"); end");
		assertTrue(System.currentTimeMillis() - begun >= 300, "delay did not wait");
		has(log, "old 1", "read bob 42", "done");
		// The bare file name resolved through the added directory for both delete and write.
		assertFalse(Files.exists(dir.resolve(name)), "delete did not resolve through the path");
		assertFalse(new File(name).exists(), "write went to the raw name");
		assertTrue(log.stream().anyMatch(l -> l.contains("not found to read")), log.toString());
	}

	@Test
	void malformedScriptsAreReportedAsParseErrors() throws Exception
	{
		TestSupport.startLog();
		// Each script breaks one rule: a control header without its opening or closing angle
		// bracket, a dot with no segment name, a case label that is only a semicolon, and a script
		// with no END before the end of input.
		TestSupport.script("control X10> [A1, ON] log(\"on\");");
		TestSupport.script("control <X10 [A1, ON] log(\"on\");");
		TestSupport.script("start begin new VAL = 1; log(VAL.); end");
		TestSupport.script("start case 2 of ; : log(\"x\"); end");
		TestSupport.parse("ellavo T;\nstart log(1);\n** no end\n");
		List<String> log = TestSupport.logged();
		assertTrue(anyStarts(log, "Error 215:") && anyStarts(log, "Error 216:"), log.toString());
		// The missing END is reported at the end of input, not at the closing comment.
		assertTrue(anyStarts(log, "Error 205:") && log.stream().noneMatch(l -> l.contains("no end")), log.toString());
	}

	@Test
	void modelBackToSource() throws Exception
	{
		TestSupport.startLog();
		String source = "ellavo Rich;\nimports \"lib.GIM\";\ndefinitions COUNT = 0; NAMES = {\"a\", 2, A3};\n"
				+ "functions FACT (NUM) begin if NUM <= 1 then return 1; else return NUM * FACT(NUM - 1); end\n"
				+ "triggers NOON (TIME == 12:00) do log(\"noon\"); (DAY == monday) do COUNT = 0;\n"
				+ "start begin new TOTAL = 0; define SEEN = TRUE; while COUNT < 2 do COUNT = COUNT + 1;"
				+ " for IDX = 1 to 3 do TOTAL = TOTAL + IDX; foreach ITEM of NAMES do log(\"\" + ITEM);"
				+ " case COUNT of 1 : log(\"one\"); 2 : begin log(\"two\"); end end"
				+ " trigger LATE (TIME == 9:30pm) do log(\"late\"); NAMES[2] = 5; end\n"
				+ "control <X10> [A1, ON] log(\"on\"); [A2] motion A2 5; start log(\"moving\"); finish log(\"still\");\n"
				+ "control <TEST, TRUE> [\"go\"] begin tocontrolswitch(X10, {A1, ON}); deactivate(TEST, {\"go\"}); end\n"
				+ "finish log(\"bye\");\n"
				+ "mode NIGHT start log(\"night\"); control <TEST> [\"go\"] changemode(DAYTIME); finish log(\"morning\");\n"
				+ "end ellavo.\n";
		// Printing the model, parsing that text and printing it again must give the same text, so
		// toELLAVO output is valid source that keeps every construct.
		String first = TestSupport.parse(source).toELLAVO();
		String second = TestSupport.parse(first).toELLAVO();
		assertEquals(first, second);
		for (String part : new String[] {"imports", "FACT", "NOON", "while", "IDX", "foreach", "case", "LATE",
				"motion A2 5;", "control <TEST, TRUE>", "mode NIGHT", "morning", "bye"})
			assertTrue(first.contains(part), part + " missing in\n" + first);
		// Neither parse may log a parser error.
		assertFalse(TestSupport.logged().stream().anyMatch(l -> l.contains("(Parser)")), TestSupport.logged().toString());
	}
}
