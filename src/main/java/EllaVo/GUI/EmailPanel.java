package EllaVo.GUI;

import EllaVo.Interface.Gateway.POPGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.PopPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueMonth;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;
import EllaVo.X10.X10Queue;
import EllaVo.X10.X10StringToken;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class EmailPanel extends BasicGUIPanel
{

    String username="USERNAME";
    String password="PASSWORD";
    /**
     * listqueue carries every reply from receivePacket to whichever download method is waiting.
     * timeoutcancel holds one "CANCEL" for each reply that arrived before its 10-second timeout
     * thread woke up.
     */
    X10Queue listqueue=new X10Queue(5);
    X10Queue timeoutcancel=new X10Queue(5);

    /**
     * Table model for the header list, with one row per EMAILHEADER packet.
     */
    class EmailModel extends AbstractTableModel
    {

        private ArrayList subjects=new ArrayList();
        private ArrayList senders=new ArrayList();
        private ArrayList dates=new ArrayList();
        private ArrayList times=new ArrayList();
        private ArrayList numbers=new ArrayList();
        private int cNumber=0;
        private int cSubject=1;
        private int cFrom=2;
        private int cDate=3;

        public EmailModel()
        {
        }

        /**
         * A column index of -1 drops that column from the count. The remaining indices must still
         * cover 0..count-1, because JTable asks for columns by position.
         */
        public int getColumnCount()
        {
            int count=0;
            if(cSubject!=-1) count++;
            if(cFrom!=-1) count++;
            if(cDate!=-1) count++;
            if(cNumber!=-1) count++;
            return count;

        }

        public String getColumnName(int num)
        {
            if(num==cNumber) return "Number";
            else if(num==cSubject) return "Subject";
            else if(num==cFrom) return "From";
            else if(num==cDate) return "Date";
            else return super.getColumnName(num);
        }

        public int getRowCount()
        {
            return subjects.size();
        }

        public Object getValueAt(int row,int col)
        {
            // Rows are counted by subjects alone. This stays in step with the other lists because
            // addHeader appends exactly one entry to each of them.
            if(row>=getRowCount()) return "";
            if(col==cNumber) return numbers.get(row);
            else if(col==cSubject) return subjects.get(row);
            else if(col==cFrom) return senders.get(row);
            else if(col==cDate) return dates.get(row);
            else return "";
        }

        public void addNumber(String s)
        {
            numbers.add(s);
        }

        public void addSubject(String s)
        {
            subjects.add(s);
        }

        public void addFrom(String s)
        {
            senders.add(s);
        }

        public void addDate(String s)
        {
            dates.add(s);
        }

        /**
         * Packets of any other type, including TIMEOUT, add no row. A missing field gets a
         * placeholder, so numbers, subjects, senders and dates always grow together.
         */
        public void addHeader(Packet p)
        {
            if(p.getType().equals("EMAILHEADER"))
            {
                if(p.getValue("NUMBER")!=null) addNumber(p.getValue("NUMBER").getValueString()); else addNumber("<no number>");
                if(p.getValue("SUBJECT")!=null) addSubject(p.getValue("SUBJECT").getValueString()); else addSubject("<no subject>");
                if(p.getValue("FROM")!=null) addFrom(p.getValue("FROM").getValueString()); else addFrom("<no sender>");
                if(p.getValue("DATE")!=null)
                {
                    // the day name is optional: a placeholder keeps the other fields in their places
                    String date=p.getValue("DATE").getValueString();
                    X10StringToken tok=new X10StringToken((date.indexOf(',')<0 ? "-, " : "")+date);
                    X10StringToken time = new X10StringToken(tok.token(5," ")); // time part of the date header
                    Calendar cal=Calendar.getInstance();
                    // Space-separated positions after the day name are: 2 day of month, 3 month
                    // name, 4 year, 5 hh:mm:ss, 6 zone.
                    cal.set(Calendar.DATE, Integer.parseInt(tok.token(2," ")));
                    // The -1 turns the 1-based month from monthStringToInt into Calendar's 0-based
                    // MONTH.
                    cal.set(Calendar.MONTH, ValueMonth.monthStringToInt(tok.token(3," ")) - 1);
                    cal.set(Calendar.YEAR, Integer.parseInt(tok.token(4," ")));
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.token(1,":")));
                    cal.set(Calendar.MINUTE, Integer.parseInt(time.token(2,":")));
                    cal.set(Calendar.SECOND, Integer.parseInt(time.token(3,":")));
                    
                    addDate( new ValueDate(cal).toString() + " " + new ValueTime(cal).toString() + tok.token(6, " "));
                }else addDate("<no date>");
            }
        }

        public void resetColumns()
        {
            subjects=new ArrayList();
            senders=new ArrayList();
            dates=new ArrayList();
            times=new ArrayList();
        }

    }
    EmailModel emailModel = new EmailModel();
    BorderLayout borderLayout1 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JScrollPane jScrollPaneMessage = new JScrollPane();
    JTable jTable1 = new JTable();

    /**
     * Headers are downloaded before jbInit attaches emailModel to the table, so the table shows
     * them from its first paint without a change event. The constructor does not return until the
     * LIST reply or the 10-second timeout arrives.
     */
    public EmailPanel()
    {
        POPGateway pop=new POPGateway();
        this.setGateway(pop);
        pop.initialize(new ValueString("mail.example"));
        getEmailHeaders();
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        this.setLayout(borderLayout1);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jTable1.setModel(emailModel);
        this.add(jSplitPane1, BorderLayout.CENTER);
        // In a vertical split LEFT is the top pane and RIGHT the bottom one, so the header table
        // sits above the message view.
        jSplitPane1.add(jScrollPaneMessage, JSplitPane.RIGHT);
        jSplitPane1.add(jScrollPane2, JSplitPane.LEFT);
        jScrollPane2.getViewport().add(jTable1, null);
        jSplitPane1.setDividerLocation(100);
        // Only a settled selection starts a download, so dragging across rows does not fetch every
        // row passed over.
        jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                {

                    public void valueChanged(ListSelectionEvent e)
                    {
                        if(!e.getValueIsAdjusting())
                        {
                            getSelectedEmail();
                        }
                    }
                });

    }

    /**
     * Display a message in its proper format (plain or HTML).
     * @param type String
     * @param content byte[]
     */
    private void displayMessage(String type,byte[] content)
    {
        // The old view is cleared first, so a type other than text/plain or text/html leaves it
        // empty. new String(content) decodes with the platform default charset.
        jScrollPaneMessage.getViewport().removeAll();
        try
        {
            if(type.equalsIgnoreCase("text/plain"))
            {

                JEditorPane text=new JEditorPane(type,new String(content));
                jScrollPaneMessage.getViewport().add(text,null);
            }else if(type.equalsIgnoreCase("text/html"))
            {
                JEditorPane text=new JEditorPane(type,new String(content));
                jScrollPaneMessage.getViewport().add(text,null);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * A TIMEOUT packet changes nothing, so the previously shown message stays on screen. Multipart
     * types recurse on one decoded part, which also covers nested multiparts.
     */
    private void displayEmail(Packet email)
    {
        if(!email.getType().equals("TIMEOUT"))
        {
            System.out.println(email.toString());
            String contenttype="text/plain";
            if(email.getValue("CONTENT-TYPE")!=null)
            {
                X10StringToken ctype=new X10StringToken(email.getValue("CONTENT-TYPE").getValueString());
                // Parameters are cut off at the first ';'. For example, "multipart/mixed;
                // boundary=x" gives "multipart/mixed".
                contenttype=ctype.token(1,";");
            }
            if(contenttype.equalsIgnoreCase("multipart/mixed"))
            {
                // display the first part (part 1 is the text before the first boundary) recursively
                displayEmail(decodeAttachment(email.getValue("MESSAGE").getValueString(),
                        email.getValue("CONTENT-TYPE").getValueString(), 2));

            } else if(contenttype.equalsIgnoreCase("multipart/alternative"))
            {
                // handle a multiple format message
                displayEmail(decodeAttachment(email.getValue("MESSAGE").getValueString(),
                        email.getValue("CONTENT-TYPE").getValueString(), 3));
            } else if(contenttype.equalsIgnoreCase("multipart/digest"))
            {
                // Digest and parallel messages show only their first body part, as mixed ones do.
                displayEmail(decodeAttachment(email.getValue("MESSAGE").getValueString(),
                        email.getValue("CONTENT-TYPE").getValueString(), 2));
            } else if(contenttype.equalsIgnoreCase("multipart/parallel"))
            {
                displayEmail(decodeAttachment(email.getValue("MESSAGE").getValueString(),
                        email.getValue("CONTENT-TYPE").getValueString(), 2));
            } else
            {
                if(email.getValue("MESSAGE")!=null) displayMessage(contenttype,
                        email.getValue("MESSAGE").getValueString().getBytes());
                else displayMessage("text/plain","There is no message content.".getBytes());
            }
        }
    }

    /**
     * Runs from the selection listener and blocks until the reply or the timeout arrives. With
     * several rows selected, only the lowest one is fetched.
     */
    final void getSelectedEmail()
    {
        int selected=jTable1.getSelectionModel().getMinSelectionIndex();
        if(selected==-1) return; // if selected was -1 then this method got called because of a table deselection...
        //empty list queue of any stragglers before we start adding to it
        while(!listqueue.isEmpty()) listqueue.get();

        transmitPacket(PopPacket.PopConnectPacket(new ValueString(username),new ValueString(password)));
        // connect

        PopPacket get=new PopPacket(new ValueString("GET"));
        // Column 0 is the Number column, whose cells hold the strings stored by addNumber.
        get.setNumber(new ValueNumber((String)emailModel.getValueAt(selected,0)));
        transmitPacket(get);
        // get the email using pop module
        
        
        // spawn off a thread which will trigger during the next 10 seconds if the packet does not make it in on time
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(10000);
                    if(timeoutcancel.isEmpty())
                    {
                        // if timeoutcancel is empty then no cancels were sent and so timeout. makeshift packet
                        // is queued that shows that the mail download timed out
                        Packet p=new Packet();
                        p.setType("TIMEOUT");
                        listqueue.put(p);
                    }else
                    {
                        // there is something in timeoutcancel from when the packet was received successfully, get
                        // it so that this test can be performed the next time around
                        timeoutcancel.get();
                    }
                }catch(Exception e){}
            }
        }).start();  // end timeout thread subroutine
        
        // Returns whichever is queued first: the EMAIL reply or the TIMEOUT packet.
        Packet email=(Packet)listqueue.get();
        transmitPacket(new PopPacket(new ValueString("DISCONNECT")));  // disconnect
        // The cancel stays queued until the timeout thread wakes and consumes it, which leaves
        // timeoutcancel empty for the next download.
        if(!email.getType().equals("TIMEOUT")) timeoutcancel.put("CANCEL");  // if not timing out cancel spawned timeout thread
        displayEmail(email); 
        System.out.println("Done downloading message "+emailModel.getValueAt(selected,0)+".");
    }

    /**
     * Returns part "number" of a multipart body split on "--" plus the boundary parameter,
     * counting from 1, where part 1 is the preamble. A number out of range gives "<no message>"
     * typed text/plain.
     */
    private Packet decodeAttachment(String message, String contenttype,int number)
    {
        int boundoff=contenttype.indexOf("boundary");
        int boundequ=contenttype.indexOf("=",boundoff);
        int boundend=boundequ;
        // For a quoted value, boundary="abc" moves boundequ onto the opening quote and ends at the
        // closing one, giving abc. An unquoted value runs to the next space, tab, line break or
        // end of string.
        if(contenttype.charAt(boundequ+1)=='\"')
        {
            boundequ++;
            boundend=contenttype.indexOf('\"',boundequ+2);
        } else
        {
            char ch;
            while(boundend < contenttype.length() && 
                  (ch = contenttype.charAt(boundend)) != ' ' && 
                  ch != '\r' && ch != '\n' && ch != '\t') boundend++;
        }
        message=" "+message+" ";  // give us something to split on before starting or beyond last part
        String boundary="--"+contenttype.substring(boundequ+1, boundend);

        X10StringToken tok=new X10StringToken(message);
        int count=tok.countTokens(boundary);
        Packet decode=new Packet();
        decode.setSegment("MESSAGE",new ValueString("<no message>"));  // this is overwritten later
        decode.setSegment("CONTENT-TYPE",new ValueString("text/plain"));     // if not overwritten later includes these defaults
        // Only pieces between the first and the last boundary are decoded, so the preamble and the
        // text after the final boundary are never parsed as parts.
        if(number>1&&number<count)
        {
            String attachment=tok.token(number,boundary);
            BufferedReader reader=new BufferedReader(new StringReader(attachment));
            System.out.println(attachment);
            String input="";
            String tag="";
            String val="";
            // Any exception, such as a header line without ':' or a part ending before the blank
            // line, stops parsing and keeps the segments set so far.
            try
            {
                // The first line is the remainder of the boundary line itself.
                reader.readLine(); // skip the first line
                // Part headers end at the first blank line. A line starting with a space or tab
                // continues the previous header and is joined to it with one space.
                while(!((input=reader.readLine()).equals("")))
                {
                    if(input.length()>0&&input.charAt(0) != ' ' && input.charAt(0) != '\t')
                    {
                        tag=input.substring(0,input.indexOf(':')); // the tag 
                        val=input.substring(input.indexOf(':')+1,input.length()); //the value
                        while(val.length()>0&&val.charAt(0) == ' '&&input.charAt(0) != '\t')
                        {
                            val=val.substring(1,val.length()); // skip the spaces put in front
                        }
                        decode.setSegment(tag,new ValueString(val));
                    }else
                    {
                        while(input.length()>0&&input.charAt(0) == ' ')
                        {
                            input=input.substring(1,input.length()); // skip the spaces put in front
                        }
                        val+=' '+input; // append the continuation line to the previous value
                        decode.setSegment(tag,new ValueString(val));
                    }
                }
                String msg="";
                int read;
                while((read=reader.read())!=-1) msg+=(char)read;  // read the rest into the message
                decode.setSegment("MESSAGE",new ValueString(msg));
                System.out.println(decode.toString());
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        } else if(number==1)
        {
            // the text before the first boundary
            String attachment=tok.token(number,boundary);
            decode.setSegment("MESSAGE",new ValueString(attachment)); 
        }
        return decode;
    }

    /**
     * Requests the message list, then one HEADER per listed number, and reads back exactly as many
     * replies. On TIMEOUT no headers are requested.
     */
    private void getEmailHeaders()
    {
        //empty list queue of any stragglers before we start adding to it
        while(!listqueue.isEmpty()) listqueue.get();

        transmitPacket(PopPacket.PopConnectPacket(new ValueString(username),new ValueString(password)));
        // connect

        transmitPacket(new PopPacket(new ValueString("LIST")));
        // request a list of emails

        new Thread(new Runnable()   // spawn off a thread which will trigger during the next 10 seconds if the packet does not make it in time
        {
            public void run()
            {
                try
                {
                    Thread.sleep(10000);
                    if(timeoutcancel.isEmpty())
                    {
                        // if timeoutcancel is empty then no cancels were sent and so timeout. makeshift packet
                        // is queued that shows that the header download timed out
                        Packet p=new Packet();
                        p.setType("TIMEOUT");
                        listqueue.put(p);
                    }else
                    {
                        // consume the cancel so the next timeout test starts empty
                        timeoutcancel.get();
                    }
                }catch(Exception e){}
            }
        }).start();  // end timeout thread subroutine


        Packet list=(Packet)listqueue.get();
        if(!list.getType().equals("TIMEOUT"))
        {
            // this packet wasn't an exit timeout packet so process it, otherwise ignore it
            timeoutcancel.put("CANCEL");  // acknowledge that the timeout thread can die

            ArrayList values=list.getValues();
            int size=values.size();

            // request all the headers
            for(int i=0;i<size;i++)
            {
                Packet p=new PopPacket(new ValueString("HEADER"));
                p.addSegment("NUMBER",(Value)values.get(i));
                transmitPacket(p);
            }

            // get those headers from the queue and add them to emailModel
            for(int i=0;i<size;i++)
            {
                // Rows appear in reply arrival order. A reply that is not an EMAILHEADER adds no
                // row.
                emailModel.addHeader((Packet)listqueue.get());
            }
        }
        transmitPacket(new PopPacket(new ValueString("DISCONNECT")));//disconnect
        System.out.println("Done downloading headers.");
    }

    /**
     * Only replies that a download method waits for are put on listqueue.
     */
    public void receivePacket(Packet p)
    {
        if(p.getType().equals("POP")) // it isn't an email but does return info
        {
            // POP replies without MESSAGE0 are dropped, so they never satisfy a waiting
            // listqueue.get().
            if(p.getValue("MESSAGE0")!=null) listqueue.put(p); //put on the list queue for lower level parsing by whatever function called us.
        }else if(p.getType().equals("EMAILHEADER"))
        {
            listqueue.put(p);
        } else if(p.getType().equals("EMAIL"))
        {
            listqueue.put(p); //put on the list queue for lower level parsing by whatever function called us.
        }else
        {
            System.out.println("An input packet has been received but is not handled by this panel.");
        }
    }
}
