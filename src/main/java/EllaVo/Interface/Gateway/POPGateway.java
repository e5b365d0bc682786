/*
 * Acts as a POP3 client over a plain socket, driven by PopPacket commands that sendPacket
 * dispatches: CONNECT, LIST, GET, HEADER, DELETE and DISCONNECT. initialize only records the
 * server name; connect opens the socket and runs the greeting, USER and PASS exchange. The other
 * commands use the same streams and read replies through readInput, which stores each line in the
 * shared input field that the parsing loops then inspect. Results go back through inputReceived as
 * packets: one segment per message number for LIST, and one per header name plus MESSAGE or NUMBER
 * for GET and HEADER. A failed read or write clears the socket and both streams.
 */
package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.PopPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

public class POPGateway extends InputOutputGateway
{
    /**
     * Replaced by initialize; connect resolves this name on every call.
     */
    private String serverName = "localhost";
    /**
     * No shown code changes this, so the client always uses the standard POP3 port.
     */
    private int port = 110;
    /**
     * Non-null after connect until a failure or disconnect clears it; getMessageList and
     * disconnect test it as the connected flag.
     */
    private Socket pop = null;
    private BufferedReader in = null;
    private OutputStreamWriter out = null;
    /**
     * Last line returned by readInput; loops call readInput in their condition and then read this
     * field in their body.
     */
    private String input;
    
    public POPGateway()
    {
        sSource = "POP";
    }
    
    /**
     * No connection is made here; that waits for a CONNECT packet.
     */
    public boolean initialize(Value server)
    {
        if (server instanceof ValueString)
        {
            serverName = server.getValueString();
            Debug.log(1, "\"Successfully activated POP gateway for " + serverName + " on port " + port + ".\"");
            return true;
        }
        
        Debug.error(100, "\"Server address or server/port combination required to initialize SMTP gateway.\"");
        
        return false;
    }
    
    /**
    *
    * This gets updates from all packets and checks for POP interface-specific values
    *
    */
    
    public void sendPacket(Packet pack)
    {
        Packet packet = pack.getPacketType();
        
        // Commands are compared as exact strings, so their case must match; any other command is
        // ignored.
        if (packet instanceof PopPacket)
        {
            PopPacket p = (PopPacket)packet;
            
            if (p.getCommand().getValueString().equals("CONNECT"))
            {
                connect(p.getUser().getValueString(), p.getPassword().getValueString());

            } else if (p.getCommand().getValueString().equals("LIST"))
            {
                // Replies with a packet of type POP even on failure: null from getMessageList
                // gives an empty packet.
                Vector list = getMessageList();
                Packet lpack = new Packet();
                lpack.setType("POP");
                if (list == null)
                {
                    inputReceived(lpack);
                    return;
                }
                
                int size = list.size();
                // Segments are numbered by list position: reply lines "1 1200" and "2 560" give
                // MESSAGE0 = 1 and MESSAGE1 = 2.
                for (int i=0;i<size;i++)
                    lpack.addSegment("MESSAGE" + i, new ValueNumber(Integer.parseInt((String)list.get(i))));
                
                inputReceived(lpack);
                
            } else if (p.getCommand().getValueString().equals("GET"))
            {
                // GET and HEADER send a packet back only on success; DELETE and DISCONNECT send
                // nothing.
                Packet message = decodeMessage(p.getNumber().getNumber());
                if (message != null)
                    inputReceived(message);
                
            } else if (p.getCommand().getValueString().equals("HEADER"))
            {
                Packet header = decodeHeader(p.getNumber().getNumber());
                if (header != null)
                    inputReceived(header);
                
            } else if (p.getCommand().getValueString().equals("DELETE"))
            {
                deleteMessage(p.getNumber().getNumber());
                
            } else if (p.getCommand().getValueString().equals("DISCONNECT"))
            {
                disconnect();
            }
        }
    }
    
    /**
     * readLine returns null at end of stream. That null, or the null set on an exception, makes a
     * caller's substring throw inside the caller's own try block, which ends in its catch.
     */
    public String readInput()
    {
        try {
            input = in.readLine();
        } catch (Exception e) {
            input = null;
            pop = null;
            in = null;
            out = null;
            Debug.error(302, "Error receiving input from POP.");
        }
        
        return input;
    }
    
    /**
     * Each command is flushed at once so the server receives it before the caller blocks reading
     * the reply.
     */
    private void writeOutput(String s)
    {
        try {
            out.write(s);
            out.flush();
        } catch (Exception e) {
            pop = null;
            in = null;
            out = null;
            Debug.error(302, "Error writeing output to POP.");
        }
    }
    
    /**
     * Returns null when not connected, when the reply is not +OK, or on any exception.
     */
    public Vector getMessageList()
    {
        try
        {
            if (pop == null)
                return null;
            writeOutput("LIST\r\n");
            Vector messageNums = new Vector();
            if (!readInput().substring(0, 3).equals("+OK"))
            {
                Debug.error(302, "Problem reading list of messages from POP.");
                return null;
            }
            // Each line until one starting with "." holds a number and a size; only the text
            // before the first space is kept, and a line with no space throws.
            while (!readInput().substring(0, 1).equals("."))
                messageNums.add(input.substring(0, input.indexOf(' ')));
            
            return messageNums;
        } catch (Exception e) {
            Debug.error(302, "Error occurred while attempting to download message list from POP server.");
            return null;
        }
    }
    
    public Packet decodeMessage(int num)
    {
        return decodeMessage(String.valueOf(num));
    }
    
    /**
     * Sends RETR, parses header lines until the first empty line, then reads the body until the
     * terminating dot line.
     */
    public Packet decodeMessage(String num)
    {
        try
        {
            writeOutput("RETR " + num + "\r\n");
            if (!readInput().substring(0, 3).equals("+OK"))
            {
                Debug.error(302, "Problem reading message " + num + " from POP.");
                return null;
            }
            
            Packet p = new Packet();
            p.setType("EMAIL");
            String tag = "";
            String val = "";
            
            // A line starting with a space or tab continues the previous header: leading spaces
            // are stripped and the text is added after one space. Example: "Subject: Hello" then "
            // world" sets Subject to "Hello world".
            while (!readInput().equals(""))
            {
                if (input.length() > 0 && input.charAt(0) != ' ' && input.charAt(0) != '\t')
                {
                    // The tag is the text before the first colon; a header line with no colon
                    // throws and the method returns null.
                    tag = input.substring(0, input.indexOf(':'));
                    val = input.substring(input.indexOf(':') + 1, input.length());
                    while (val.length() > 0 && val.charAt(0) == ' ' && input.charAt(0) != '\t')
                        val = val.substring(1, val.length());
                    
                    p.setSegment(tag, new ValueString(val));
                } else
                {
                    while (input.length() > 0 && input.charAt(0) == ' ')
                        input = input.substring(1, input.length());
                    val = val.concat(" " + input);
                    p.setSegment(tag, new ValueString(val));
                }
            }
            
            StringBuffer message = new StringBuffer("");
            // Stops at a line that is exactly "."; each other line is kept with CRLF, and a line
            // starting with ".." loses its first dot, so "..x" becomes ".x".
            while (readInput().length() != 1 || input.length() == 1 && input.charAt(0) != '.')
            {
                message.append(input.startsWith("..") ? input.substring(1) : input);
                message.append("\r\n");
            }
            
            // Drops the CRLF added after the last body line.
            if (message.length() > 0)
                message.setLength(message.length() - 2);
            
            p.setSegment("MESSAGE", new ValueString(message.toString()));
            Debug.log(1, "\"Successfully decoded POP message " + num + ".\"");
            
            return p;
            
        } catch (Exception e) {
            Debug.error(302, "Problem downloading message " + num + " from POP.");
            e.printStackTrace();
            return null;
        }
    }
    
    public Packet decodeHeader(int num)
    {
        return decodeHeader(String.valueOf(num));
    }
    
    public Packet decodeHeader(String num)
    {
        try
        {
            // TOP with 1 asks for the headers plus one body line; headers are parsed as in
            // decodeMessage.
            writeOutput("TOP " + num + " 1\r\n");
            if (!readInput().substring(0, 3).equals("+OK"))
            {
                Debug.error(302, "Problem reading header of message " + num + " from POP.");
                return null;
            }
            
            Packet p = new Packet();
            p.setType("EMAILHEADER");
            String tag = "";
            String val = "";
            
            while (!readInput().equals(""))
            {
                if (input.length() > 0 && input.charAt(0) != ' ' && input.charAt(0) != '\t')
                {
                    tag = input.substring(0, input.indexOf(':'));
                    val = input.substring(input.indexOf(':') + 1, input.length());
                    while (val.length() > 0 && val.charAt(0) == ' ' && input.charAt(0) != '\t')
                        val = val.substring(1, val.length());
                    
                    p.setSegment(tag, new ValueString(val));
                } else
                {
                    while (input.length() > 0 && input.charAt(0) == ' ')
                        input = input.substring(1, input.length());
                    val = val.concat(" " + input);
                    p.setSegment(tag, new ValueString(val));
                }
            }
            
            // Skip the rest of the response up to the terminating "." line
            while (readInput().length() != 1 || input.length() == 1 && !input.substring(0, 1).equals("."))
            {
            }
            
            // Records which message the header came from, as the number string passed in.
            p.addSegment("NUMBER", new ValueString(num));
            Debug.log(1, "\"Successfully decoded POP header for message " + num + ".\"");
            return p;
            
        } catch (Exception e) {
            Debug.error(302, "Problem downloading header for message " + num + " from POP.");
            e.printStackTrace();
            return null;
        }
    }
    
    public void deleteMessage(int num)
    {
        deleteMessage(String.valueOf(num));
    }
    
    /**
     * Success is only logged; deletion is not confirmed to the packet sender.
     */
    public void deleteMessage(String num)
    {
        try
        {
            writeOutput("DELE " + num + "\r\n");
            if (!readInput().substring(0, 3).equals("+OK"))
            {
                Debug.error(302, "Problem deleting message " + num + " from POP.");
                return;
            }
            
            Debug.log(1, "\"Successfully deleted message " + num + ".\"");
            
        } catch (Exception e)
        {
            Debug.error(302, "Problem deleting message " + num + " from POP.");
            e.printStackTrace();
        }
    }
    
    /**
     * Opens a new socket on every call. The greeting, USER and PASS replies must each start with
     * +OK before the next step runs; the first one that does not logs an error and stops.
     */
    public void connect(String user, String password)
    {
        try
        {
            pop = new Socket(InetAddress.getByName(serverName), port);
            in = new BufferedReader(new InputStreamReader(pop.getInputStream()));
            out = new OutputStreamWriter (pop.getOutputStream());
            
            if (!readInput().substring(0, 3).equals("+OK"))
            {
                Debug.error(302, "No POP ready on connection.");
                return;
            }
            
            writeOutput("USER " + user + "\r\n");
            if (!readInput().substring(0, 3).equals("+OK"))
            {
                Debug.error(302, "POP user login command not accepted.");
                return;
            }

            writeOutput("PASS " + password + "\r\n");
            if (!readInput().substring(0, 3).equals("+OK"))
            {
                Debug.error(302, "POP password not accepted.");
                return;
            }
            
            Debug.log(1, "\"Successfully logged into POP e-mail server.\"");
            
        } catch (Exception e)
        {
            Debug.error(302, "Error occurred while attempting to connect to POP server.");
        }
    }
    
    public void disconnect()
    {
        try
        {
            // Does nothing unless connected.
            if (pop != null)
            {
                // POP3 commits DELE only when the session ends with QUIT
                writeOutput("QUIT\r\n");
                // Reads and discards the server's reply to QUIT before the socket is closed.
                readInput();
                pop.close();
                pop = null;
                in = null;
                out = null;
                Debug.log(1, "\"Successfully logged out of POP e-mail server.\"");
            }
        } catch (Exception e) {
            Debug.error(302, "Error occurred while attempting to disconnect from POP server.");
        }
    }
}
