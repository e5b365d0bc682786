/*
 * Delivers packets as e-mail through a plain SMTP conversation with one configured server.
 * initialize sets the host, and sendPacket takes recipient, sender, subject and body from an SMTP
 * packet, with defaults for missing fields. The two sendMessage overloads then build the header
 * and run the command sequence, which stops at the first unexpected reply code.
 */
package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.OutputGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.SmtpPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueString;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

public class SMTPGateway extends OutputGateway {

  private String serverName = "localhost";

  /**
   * initialize never changes this, so every connection goes to port 25 of the configured host.
   */
  private int port = 25;


  public SMTPGateway() {
    super();
    sSource = "SMTP";
  }

  /**
   * Only a string host name is accepted; any other value, including null, logs error 100 and keeps
   * the previous server.
   */
  public boolean initialize(Value server) {
    if (server instanceof ValueString) {
      serverName = server.getValueString();

      Debug.log(1, "\"Successfully activated SMTP gateway for " + serverName + " on port " + port + ".\"");
      return true;
    } else {
      Debug.error(100, "\"Server address or server/port combination required to initialize SMTP gateway.\"");
    }
    return false;
  }

  public void sendPacket(Packet pack) {
    Packet packet = pack.getPacketType();
    if (packet instanceof SmtpPacket) {
      SmtpPacket smtp = (SmtpPacket)packet;
      String to = null, from = "ELLAVO", subject = "ELLAVO message", message = "This is a message from ELLAVO.";
      if (smtp.getTo() != null) {
        to = smtp.getTo().getValueString();
      }
      if (smtp.getFrom() != null) {
        from = smtp.getFrom().getValueString();
      }
      if (smtp.getSubject() != null) {
        subject = smtp.getSubject().getValueString();
      }
      if (smtp.getMessage() != null) {
        message = smtp.getMessage().getValueString();
      }
      sendMessage(to, from, subject, message);
    }
  }

  public void sendMessage(String to, String from, String subject, String message) {
    Vector tolist = new Vector();
    // A null recipient yields an empty list, so the conversation below sends no RCPT TO line at
    // all.
    if (to != null) tolist.add(to);
    // The trailing blank line ends the header block, so subject "Hi" becomes "Subject: Hi\r\n\r\n"
    // followed directly by the body.
    sendMessage(tolist, from, "Subject: " + subject + "\r\n\r\n", message);
  }

  public void sendMessage(Vector to, String from, String header, String message) {
    Socket smtp = null;
    try {
      smtp = new Socket(InetAddress.getByName(serverName), port);

      // server greeting, then sender
      BufferedReader in = new BufferedReader(new InputStreamReader(smtp.getInputStream()));
      OutputStreamWriter out = new OutputStreamWriter(smtp.getOutputStream());
      String input = in.readLine();
      // Each reply is judged by its first three characters: 220 for the greeting, 250 after MAIL
      // FROM, after each RCPT TO and after the body, and 354 after DATA. Any other code logs error
      // 302 and returns, and the finally block still closes the socket.
      if (!input.substring(0,3).equals("220")) {
        Debug.error(302, "No SMTP ready on connection.");
        return;
      }

      out.write("MAIL FROM:<" + from + ">\r\n");
      out.flush();
      input = in.readLine();
      if (!input.substring(0,3).equals("250")) {
        Debug.error(302, "Unable to begin e-mail message.");
        return;
      }

      if (to != null) {
        for (int i=0; i < to.size(); i++) {
          out.write("RCPT TO:<" + (String)to.get(i) + ">\r\n");
          out.flush();
          input = in.readLine();
          if (!input.substring(0,3).equals("250")) {
            Debug.error(302, "Problem setting e-mail recipient.");
            return;
          }
        }
      }

      out.write("DATA\r\n");
      out.flush();
      input = in.readLine();
      if (!input.substring(0,3).equals("354")) {
        Debug.error(302, "Problem setting e-mail message content.");
        return;
      }

      out.write(header);
      // Dot-stuffs the body so no line starting with "." is mistaken for the end marker: "a\r\n.b"
      // is sent as "a\r\n..b", and a leading "." is doubled as well.
      out.write((message.startsWith(".") ? "." : "") + message.replace("\r\n.", "\r\n.."));
      // The line holding a lone "." ends the DATA section.
      out.write("\r\n.\r\n");
      out.flush();

      input = in.readLine();
      if (!input.substring(0,3).equals("250")) {
        Debug.error(302, "Error sending e-mail message.");
        return;
      }

      out.write("QUIT\r\n");
      out.flush();
      input = in.readLine();
      if (!input.substring(0,3).equals("221")) {
        // a missing 221 reply is ignored
      }

      Debug.log(1, "\"SMTP e-mail successfully transmitted to " + to + ".\"");
      smtp.close();
    } catch (Exception e) {
      Debug.error(302, "Error occurred while attempting to send e-mail message.");
    } finally {
      try { if (smtp != null) smtp.close(); } catch (Exception e) { }
    }
  }
}
