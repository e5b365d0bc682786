package EllaVo;

import EllaVo.System.SystemModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Shared by the tests: parses scripts with the project's Parser and reads what Debug logged
 * through a master log file.
 */
public class TestSupport
{
	/**
	 * One log file serves every test in the JVM, and each startLog replaces it.
	 */
	private static File log;

	/** Turns on levels 1 to 3 and sends every logged line to a fresh master file. */
	public static synchronized void startLog() throws Exception
	{
		log = File.createTempFile("ellavo", ".log");
		log.deleteOnExit();
		for (int level = 1; level <= 3; level++)
			Debug.onYesLevel(level);
		// Log 0 is the master file, which receives every logged line, so tests read the log from
		// disk.
		Debug.setLogFile(0, log.getPath());
	}

	/** The lines logged since startLog. */
	public static synchronized List<String> logged() throws Exception
	{
		// Reads the whole file on every call, so a waiting caller sees lines written since the
		// last read.
		return Files.readAllLines(log.toPath());
	}

	/** Waits up to the given milliseconds for a logged line that contains the text. */
	public static boolean waitFor(String text, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// The do-while checks the log at least once, even when millis is 0.
		do
		{
			for (String line : logged())
				if (line.contains(text))
					return true;
			Thread.sleep(50);
		}
		while (System.currentTimeMillis() < end);
		return false;
	}

	public static SystemModel parse(String source)
	{
		Parser parser = new Parser();
		parser.setInputString(source);
		return parser.productionEllaVo();
	}

	/** Wraps sections into a script: "ellavo T;" + body + "end ellavo.". */
	public static SystemModel script(String body)
	{
		return parse("ellavo T;\n" + body + "\nend ellavo.\n");
	}

	/** Parses a script with the given sections, runs its START block and returns the log. */
	public static List<String> run(String sections) throws Exception
	{
		startLog();
		script(sections).startInitCommands();
		return logged();
	}

	public static void has(List<String> log, String... lines)
	{
		for (String line : lines)
			assertTrue(log.contains(line), "missing <" + line + "> in " + log);
	}

	public static boolean anyStarts(List<String> log, String prefix)
	{
		return log.stream().anyMatch(l -> l.startsWith(prefix));
	}
}
