/*
 * A Swing panel that shows the text of one log type in a read-only monospaced area, with a button
 * that sends a LOG_TOGGLE packet carrying that type. An incoming EllavoPacket whose COMMAND is
 * LOGMESSAGE and which has a TYPE is appended under that type. Any other packet is appended as its
 * string form under type 101. A type-0 panel accepts every type below 100, so type-101 text
 * appears only in a panel whose own type is 101.
 */
package EllaVo.GUI;

import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.EllavoPacket;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class LogPanel extends BasicGUIPanel
{
  private BorderLayout borderLayout=new BorderLayout();
  private JLabel labelLog=new JLabel();
  private int logType=0;
  private String logTitle="Log";
  private JScrollPane scrollpaneLog=new JScrollPane();
  private JButton jbToggle=new JButton();
  JTextArea textareaLog=new JTextArea();

  public LogPanel(String title,int log)
  {
    try
    {
      logTitle=title;
      logType=log;
      jbInit();
    } catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Keeps the default title "Log" and type 0, so this panel shows every log type below 100.
   */
  public LogPanel()
  {
    try
    {
      logType=0;
      jbInit();
    } catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void setColor(Color c)
  {
    textareaLog.setForeground(c);
  }

  public Color getColor()
  {
    return textareaLog.getForeground();
  }

  public void addText(int log,String text)
  {
    // Text is shown when its type matches this panel's type exactly, or when this panel is type 0
    // and the text's type is under 100; for example, a type-0 panel shows type 5 but not type 101.
    if(log==logType||(logType==0&&log<100))
    {
      textareaLog.append(text);
      // Moving the caret to the end keeps the newest text in view.
      textareaLog.setCaretPosition(textareaLog.getText().length());
    }
  }

  public void setTitle(String title)
  {
    logTitle=title;
    labelLog.setText(logTitle);
  }

  public String getTitle()
  {
    return this.logTitle;
  }

  public int getLogType()
  {
    return this.logType;
  }

  private void jbInit() throws Exception
  {
    labelLog.setHorizontalAlignment(SwingConstants.CENTER);
    labelLog.setText(logTitle);
    this.setLayout(borderLayout);
    scrollpaneLog.setAutoscrolls(true);
    jbToggle.setText("Toggle Log On/Off");
    jbToggle.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent a)
      {
        Packet p=new EllavoPacket(new ValueString("LOG_TOGGLE"));
        // The LOG segment carries this panel's log type as a number.
        p.addSegment("LOG",new ValueNumber(getLogType()));
        transmitPacket(p);
      }
    });
    textareaLog.setBorder(BorderFactory.createLineBorder(Color.black));
    textareaLog.setEditable(false);
    textareaLog.setFont(new Font("Monospaced",Font.PLAIN,12));
    this.add(labelLog,BorderLayout.NORTH);
    this.add(scrollpaneLog,BorderLayout.CENTER);
    scrollpaneLog.getViewport().add(textareaLog,null);
    this.add(jbToggle,BorderLayout.SOUTH);
  }

  public void receivePacket(Packet p)
  {
    // The checks below run on the packet returned by getPacketType, not on the one passed in.
    p=p.getPacketType();
    if(p instanceof EllavoPacket&&
       p.getValue("COMMAND")!=null&&(p.getValue("COMMAND").getValueString().equals("LOGMESSAGE")))
    {
      if(p.getValue("TYPE")!=null)
      {
        int type=p.getValue("TYPE").getNumber();
        String text=p.getValue("TEXT").getString()+"\r\n";
        addText(type,text);
      }
    } else
    {
      addText(101,p.toString()+"\r\n");
    }
  }
}
