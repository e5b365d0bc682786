/*
 * Starts a local POP3 server, delivers three messages to one mailbox, then builds the panel and
 * checks two things: its header table (number, subject, sender, formatted date) and the body it
 * shows when a row is selected. The test is skipped unless the hosts-file property is set. The
 * server is stopped in finally, so a failed assertion does not leave the port bound.
 */
package EllaVo.GUI;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The panel names its host mail.example: this class runs in its own surefire execution with
 * -Djdk.net.hosts.file=src/test/resources/hosts, which maps it to 127.0.0.1 (GreenMail POP3, port 110).
 */
@Timeout(60)
class EmailPanelTest
{
	@Test
	void listsTheHeadersAndShowsTheSelectedMessage() throws Exception
	{
		// -Dtest=EmailPanelTest also selects it in the default execution, which has no hosts file
		Assumptions.assumeTrue(System.getProperty("jdk.net.hosts.file") != null, "needs the mail-example execution");
		// The server is bound on the loopback at the standard POP3 port, where the hosts mapping
		// sends the panel.
		GreenMail mail = new GreenMail(new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
		mail.start();
		try
		{
			GreenMailUser user = mail.setUser("owner@mail.example", "USERNAME", "PASSWORD");
			user.deliver(GreenMailUtil.newMimeMessage("From: kitchen@mail.example\r\nTo: owner@mail.example\r\n"
				+ "Subject: Oven\r\nDate: Tue, 5 Mar 2024 09:15:30 +0000\r\n\r\nThe oven is on.\r\n"));
			user.deliver(GreenMailUtil.newMimeMessage("From: door@mail.example\r\nTo: owner@mail.example\r\n"
				+ "Subject: Door\r\nDate: Sat, 14 Dec 2024 21:40:05 +0000\r\n\r\nSomeone rang.\r\n"));
			// This message has a date without its day name and a multipart/mixed body: a preamble
			// before the first boundary, a text part, then an image part.
			user.deliver(GreenMailUtil.newMimeMessage("From: cam@mail.example\r\nTo: owner@mail.example\r\nSubject: Photo\r\nDate: 6 Mar 2024 07:05:00 +0000\r\n"
				+ "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\nA MIME message.\r\n--b1\r\n"
				+ "Content-Type: text/plain\r\n\r\nSee the photo.\r\n--b1\r\nContent-Type: image/png\r\n\r\niVBO\r\n--b1--\r\n"));

			EmailPanel panel = new EmailPanel();     // loads the headers before it returns
			EmailPanel.EmailModel table = panel.emailModel;
			// Rows follow delivery order; column 0 is the message number as text, 1 the subject, 2
			// the sender and 3 the date.
			assertEquals(3, table.getRowCount());
			assertEquals("1", table.getValueAt(0, 0));
			assertEquals("Oven", table.getValueAt(0, 1));
			assertEquals("kitchen@mail.example", table.getValueAt(0, 2));
			assertEquals("Door", table.getValueAt(1, 1));
			String morning = (String) table.getValueAt(0, 3), evening = (String) table.getValueAt(1, 3);
			// The hour may be written as "9" or "09", but the date must not have been read as
			// 21:15.
			assertTrue(morning.startsWith("05/03/2024 ") && morning.contains("9:15:30") && !morning.contains("21:15"), morning);
			assertTrue(evening.startsWith("14/12/2024 21:40:05"), evening);
			assertTrue(((String) table.getValueAt(2, 3)).startsWith("06/03/2024 "), "a date without its day name");

			// Selecting a row replaces the scroll pane's view, so the view is fetched again after
			// each selection.
			panel.jTable1.setRowSelectionInterval(1, 1);   // fetches and shows message 2
			JEditorPane shown = (JEditorPane) panel.jScrollPaneMessage.getViewport().getView();
			assertEquals("Someone rang.", shown.getText().trim());
			// The expected text is the text part, not the preamble "A MIME message." that comes
			// before the first boundary.
			panel.jTable1.setRowSelectionInterval(2, 2);   // multipart/mixed: the first part, not the preamble
			shown = (JEditorPane) panel.jScrollPaneMessage.getViewport().getView();
			assertEquals("See the photo.", shown.getText().trim());
		}
		finally
		{
			mail.stop();
		}
	}
}
