/*
 * Runs the launcher in a child JVM with this test's class path and a fresh temporary directory as
 * its working directory, then checks what it printed and the log files it left there. Each test
 * first copies or writes its script and properties files into that directory, because the child
 * finds them by relative name. A run that keeps going is killed after a given number of seconds,
 * and its output is still checked.
 */
package EllaVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The starts of EllaVoLaunch, each in a JVM of its own (a run ends with System.exit or runs on).
 */
public class LaunchTest
{
	/**
	 * A fresh directory for each test, used by the child as its working directory, so out.txt and
	 * the logs land here.
	 */
	@TempDir
	Path dir;

	/** Runs EllaVoLaunch in dir for at most the given seconds and returns what it printed. */
	private String launch(int seconds, String... args) throws Exception
	{
		// Four fixed slots: the java executable, -cp, the class path and the main class; the
		// launcher's own arguments are copied in from index 4.
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "EllaVo.EllaVoLaunch";
		System.arraycopy(args, 0, command, 4, args.length);
		File out = dir.resolve("out.txt").toFile();
		// Standard error is merged into the output file, so a single read returns everything the
		// child printed.
		Process process = new ProcessBuilder(command).directory(dir.toFile())
			.redirectErrorStream(true).redirectOutput(out).start();
		// A launcher that keeps running is killed, and waiting again after destroyForcibly lets
		// exitValue below return instead of throwing.
		if (!process.waitFor(seconds, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		String printed = Files.readString(out.toPath());
		// Any exit value other than 137 must be 0, and the printed output becomes the failure
		// message.
		if (process.exitValue() != 137)
			assertEquals(0, process.exitValue(), printed);
		return printed;
	}

	private void write(String name, String text) throws Exception
	{
		Files.writeString(dir.resolve(name), text);
	}

	@Test
	void consoleRunLogsStartBlockToConsoleAndFiles() throws Exception
	{
		// Copied from the project's working directory so the child finds both files by relative
		// name.
		Files.copy(Path.of("EllaVo.GIM"), dir.resolve("EllaVo.GIM"));
		Files.copy(Path.of("default.ELLAVO"), dir.resolve("default.ELLAVO"));
		// As the other runs show, a bare name such as default is read as default.ELLAVO.
		String out = launch(4, "default");
		assertTrue(out.contains("Hello from ELLAVO"), out);
		assertTrue(out.contains("Two doubled is 4"), out);
		assertTrue(Files.readString(dir.resolve("user.log")).contains("Two doubled is 4"));
		String master = Files.readString(dir.resolve("master.log"));
		assertTrue(master.contains("Running init commands") && master.contains("Hello from ELLAVO"), master);
	}

	@Test
	void syntaxErrorIsReportedWithPositionAndTheRestLoads() throws Exception
	{
		write("bad.GIM", "ellavo Bad;\nstart\n  begin\n    log(\"first\")\n    log(\"second\");\n  end\nend ellavo.\n");
		write("bad.ELLAVO", "SOURCE=bad.GIM\nERROR_LOG=TRUE\nUSER_LOG=TRUE\n");
		String out = launch(4, "bad");
		// The first log call has no semicolon, so the error is placed where the next call starts,
		// row 5 column 5, and "first" is still logged.
		assertTrue(out.contains("Error 204: (Parser) Expecting ';' after function call \"LOG\". ==> LOG 5:5"), out);
		assertTrue(out.contains("first"), out);
		assertTrue(Files.readString(dir.resolve("error.log")).contains("5:5"));
	}

	@Test
	void missingSourceExitsWithMessage() throws Exception
	{
		write("miss.ELLAVO", "SOURCE=nosuch.GIM\n");
		assertTrue(launch(10, "miss").contains("Unable to access nosuch.GIM.  Exiting."));
	}

	@Test
	void commandLineUsageErrorsAndDefaults() throws Exception
	{
		// Both usage runs must still exit 0 or be killed, because launch checks the exit value.
		assertTrue(launch(10, "-?").startsWith("usage: EllaVoLaunch [-g] [-l] [{filename}]"));
		assertTrue(launch(10, "one", "two").contains("Invalid untagged parameter.  Use the -? parameter for help."));
		// No such properties file: the built-in defaults run EllaVo.GIM with only the system log on.
		Files.copy(Path.of("EllaVo.GIM"), dir.resolve("EllaVo.GIM"));
		String out = launch(4, "nosuchprops");
		assertTrue(out.contains("Running init commands for system model."), out);
		assertFalse(out.contains("Hello from ELLAVO"), out);
		assertFalse(new File(dir.toFile(), "user.log").exists());
	}
}
