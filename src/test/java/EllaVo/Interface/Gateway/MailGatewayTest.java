package EllaVo.Interface.Gateway;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;

import EllaVo.TestSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** SMTP and POP3 gateways against GreenMail on 127.0.0.1, at the ports the gateways fix (25, 110). */
@Timeout(60)
class MailGatewayTest
{
	GreenMail mail;

	@BeforeEach
	void start()
	{
		// Fixed ports 25 and 110 are used because the gateways connect there; on many systems
		// binding ports below 1024 needs privileges.
		mail = new GreenMail(new ServerSetup[] {
			new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
			new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		mail.start();
	}

	/**
	 * Stopping after each test frees both ports for the next test's server and drops all stored
	 * mail.
	 */
	@AfterEach
	void stop() { mail.stop(); }

	@Test
	void smtpPacketDeliversTheMail() throws Exception
	{
		DeviceGatewayTest.run("start begin interface(SMTP, \"localhost\");\n"
			+ " sendpacket(packet(SMTP, {\"TO\", \"SUBJECT\", \"MESSAGE\"},"
			+ " {\"owner@mail.example\", \"Lamp A1\", \"Lamp A1 switched on.\"})); end");
		// Waits up to 5 s for one delivered message.
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("Lamp A1", m.getSubject());
		// GreenMail creates a user for each address it delivers to, so finding one shows the TO
		// value became the envelope recipient.
		assertNotNull(mail.getUserManager().getUserByEmail("owner@mail.example"), "envelope recipient");
		assertEquals("Lamp A1 switched on.", GreenMailUtil.getBody(m).trim());
	}

	@Test
	void popPacketsBringListHeadersAndMessagesBack() throws Exception
	{
		GreenMailUser user = mail.setUser("owner@mail.example", "USERNAME", "PASSWORD");
		// The body line ".5 kW" begins with a dot, which POP3 doubles on the wire; the check near
		// the end shows the gateway restores it.
		user.deliver(GreenMailUtil.newMimeMessage(
			"From: kitchen@mail.example\r\nTo: owner@mail.example\r\nSubject: Oven\r\n\r\nThe oven is on.\r\n.5 kW\r\n"));
		user.deliver(GreenMailUtil.newMimeMessage(
			"From: door@mail.example\r\nTo: owner@mail.example\r\nSubject: Door\r\n\r\nSomeone rang.\r\n"));
		// Commands run in order: log in, list, fetch one header, fetch one message, mark it
		// deleted, log out, then try a delete with no session, which must fail.
		DeviceGatewayTest.run("start begin interface(POP, \"localhost\");\n"
			+ " sendpacket(packet(POP, {\"COMMAND\", \"USER\", \"PASSWORD\"}, {\"CONNECT\", \"USERNAME\", \"PASSWORD\"}));\n"
			+ " sendpacket(packet(POP, {\"COMMAND\"}, {\"LIST\"}));\n"
			+ " sendpacket(packet(POP, {\"COMMAND\", \"NUMBER\"}, {\"HEADER\", 2}));\n"
			+ " sendpacket(packet(POP, {\"COMMAND\", \"NUMBER\"}, {\"GET\", 1}));\n"
			+ " sendpacket(packet(POP, {\"COMMAND\", \"NUMBER\"}, {\"DELETE\", 1}));\n"
			+ " sendpacket(packet(POP, {\"COMMAND\"}, {\"DISCONNECT\"}));\n"
			+ " sendpacket(packet(POP, {\"COMMAND\", \"NUMBER\"}, {\"DELETE\", 2})); end\n"
			+ "control <POP>\n [TRUE] log(\"pop list \" + INPUTPACKET.MESSAGE0 + \" \" + INPUTPACKET.MESSAGE1);\n"
			+ "control <EMAILHEADER>\n [TRUE] log(\"pop header \" + NUMBER + \" \" + SUBJECT + \" from \" + FROM);\n"
			+ "control <EMAIL>\n [TRUE] log(\"pop mail \" + SUBJECT + \": \" + MESSAGE);");
		DeviceGatewayTest.await("pop list 1 2");
		DeviceGatewayTest.await("pop header 2 Door from door@mail.example");
		DeviceGatewayTest.await("pop mail Oven: The oven is on.");
		DeviceGatewayTest.await("Successfully logged out of POP e-mail server.");
		DeviceGatewayTest.await("Problem deleting message 2 from POP.");
		assertTrue(TestSupport.logged().contains(".5 kW"), "dot-stuffed line");
		// The server applies DELETE only when the session ends, so the test polls for up to 5 s
		// until one message is left.
		long end = System.currentTimeMillis() + 5000;
		while (mail.getReceivedMessages().length != 1 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(1, mail.getReceivedMessages().length, "DELETE takes effect when the session ends");
		// The message left is the Door mail, so DELETE 1 removed the Oven mail.
		assertEquals("Door", mail.getReceivedMessages()[0].getSubject());
	}
}
