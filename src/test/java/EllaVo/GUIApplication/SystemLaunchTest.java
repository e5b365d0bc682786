/*
 * Drives the properties panel and the launcher window through their own buttons and fields, as a
 * user would, and checks the results on disk and on screen. Two small helpers search a component
 * tree, one for every component of a type and one for a button by its label. Every test keeps its
 * properties file in a fresh JUnit temporary directory, and the tests that open real windows are
 * skipped when no display is present.
 */
package EllaVo.GUIApplication;

import static org.junit.jupiter.api.Assertions.*;

import EllaVo.GUI.PropertiesPanel;
import EllaVo.SystemProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher window and its properties panel, driven through their own buttons.
 */
public class SystemLaunchTest
{
	/**
	 * JUnit creates a new empty directory for each test and removes it afterwards, so property
	 * files from one test never reach another.
	 */
	@TempDir
	Path dir;

	/**
	 * Depth-first search that returns matches in component order, a parent before its children; it
	 * also descends into matches, so a container of the wanted type yields its nested matches too.
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	/**
	 * Takes the first button whose text equals the label exactly; throwing AssertionError turns a
	 * missing label into a test failure that names the label.
	 */
	private static AbstractButton button(Container root, String text)
	{
		for (AbstractButton b : find(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	@Test
	void updateWritesTheEditedProperties() throws Exception
	{
		String props = dir.resolve("edit.ELLAVO").toString();
		PropertiesPanel panel = new PropertiesPanel();
		panel.setSystemProperties(new SystemProperties(props));
		AbstractButton update = button(panel, "Update");
		// A freshly loaded panel has nothing to save, so Update starts disabled.
		assertFalse(update.isEnabled());
		// Takes the first text field in tree order; the test treats it as the source field, which
		// must later read "other.GIM".
		JTextField source = find(panel, JTextField.class).get(0);
		source.selectAll();
		source.replaceSelection("other.GIM");           // what typing does, with no input method event
		assertTrue(update.isEnabled());
		// Picks whichever checkbox is unchecked, so the click always changes a value.
		JCheckBox user = find(panel, JCheckBox.class).stream()
			.filter(b -> !b.isSelected()).findFirst().get();
		user.doClick();
		assertTrue(update.isEnabled());
		update.doClick();
		// Reloads from disk through a new instance, so the assertion sees what Update wrote rather
		// than the panel's in-memory copy.
		SystemProperties saved = new SystemProperties(props);
		saved.load();
		assertEquals("other.GIM", saved.getProperty("SOURCE"));
		// After a save there are no pending edits, so Update turns off again.
		assertFalse(update.isEnabled());
	}

	@Test
	void browseBeforeAnyFieldLostFocusFillsTheSource() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		PropertiesPanel panel = new PropertiesPanel();
		panel.setSystemProperties(new SystemProperties(dir.resolve("browse.ELLAVO").toString()));
		// The click goes through invokeLater because the chooser dialog blocks its caller until it
		// closes; calling doClick on the test thread would hang here.
		SwingUtilities.invokeLater(button(panel, "Browse")::doClick);
		List<JFileChooser> chooser = new ArrayList<JFileChooser>();
		// Polls every 50 ms for up to 100 rounds, about 5 s, until a showing window holds a
		// JFileChooser.
		for (int i = 0; i < 100 && chooser.isEmpty(); i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing())
					chooser.addAll(find(w, JFileChooser.class));
		File picked = dir.resolve("home.GIM").toFile();
		// Choosing and approving on the event thread closes the dialog and lets the Browse handler
		// carry on.
		SwingUtilities.invokeAndWait(() -> { chooser.get(0).setSelectedFile(picked); chooser.get(0).approveSelection(); });
		// An empty task returns only after the events queued before it have run, so the field has
		// been filled before it is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(picked.getAbsolutePath(), find(panel, JTextField.class).get(0).getText());
		assertTrue(button(panel, "Update").isEnabled());
	}

	@Test
	void launcherOpensViewerOnceAndExecuteRunsTheScript() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Path script = dir.resolve("launch.GIM");
		Files.writeString(script, "ellavo L;\nstart log(\"launched\");\nend ellavo.\n");
		Path props = dir.resolve("launch.ELLAVO");
		Path master = dir.resolve("m.log");
		Files.writeString(props, "SOURCE=" + script + "\nUSER_LOG=TRUE\nMASTER_LOG_FILE=" + master + "\n");
		// A one-element array lets the lambda that runs on the event thread hand the window back
		// to the test thread.
		SystemLaunch[] launch = new SystemLaunch[1];
		SwingUtilities.invokeAndWait(() -> {
			launch[0] = new SystemLaunch();
			launch[0].setProperties(props.toString());
		});
		assertEquals("ELLAVO Launcher : " + props, launch[0].getTitle());
		AbstractButton viewer = button(launch[0].getContentPane(), "Log Viewer");
		SwingUtilities.invokeAndWait(viewer::doClick);
		// Clicking the viewer button disables it, and the frame count below checks that exactly
		// one viewer exists.
		assertFalse(viewer.isEnabled());
		long viewers = java.util.Arrays.stream(Frame.getFrames())
			.filter(f -> f instanceof LogViewer && f.isDisplayable()).count();
		assertEquals(1, viewers);
		SwingUtilities.invokeAndWait(button(launch[0].getContentPane(), "Execute")::doClick);
		// Execute disposes of the launcher window.
		assertFalse(launch[0].isDisplayable());
		// The script runs after the window closes, so the test polls the master log for up to
		// about 5 s until its line appears.
		for (int i = 0; i < 100 && !(Files.exists(master) && Files.readString(master).contains("launched")); i++)
			Thread.sleep(50);
		assertTrue(Files.readString(master).contains("launched"));
		// Executing leaves the USER_LOG setting in the properties file.
		assertTrue(Files.readString(props).contains("USER_LOG=TRUE"));
	}
}
