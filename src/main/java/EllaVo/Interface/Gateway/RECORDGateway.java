/*
 * Captures outgoing packets as a replayable script. A RECORD packet with COMMAND START opens a
 * fresh buffer, and each later packet that is neither RECORD nor ELLAVO is appended as a
 * "sendpacket(...);" line. COMMAND STOP prints the buffer and sends it back as the RETURN segment
 * of a reply packet.
 */
package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;
import EllaVo.Value.ValuePacket;
import EllaVo.Value.ValueString;

import java.util.ArrayList;

public class RECORDGateway extends InputOutputGateway {

  public RECORDGateway() {
    super();
    setName("RECORD");
  }

  /**
   * Guards START and STOP, so a repeated START keeps the current buffer and a STOP without a START
   * does nothing.
   */
  private boolean isRecording = false;

  private StringBuffer sBuf;

  public boolean initialize(Value id) {
    if (id == null) {
      Debug.log(1, "\"Successfully activated recording gateway.\"");
      return true;
    } else {
      Debug.error(100, "\"No parameters expected for recording gateway.\"");
    }
    return false;
  }

  public void sendPacket(Packet p) {
    p.unpackData();
    if (p.getType().equals("RECORD")) {
      if ("START".equals(p.getValue("COMMAND").getValueString())) {
        if (!isRecording) {
          Debug.log(1, "\"Recording of output has started...\"");
          sBuf = new StringBuffer();
          isRecording = true;
        }
      } else if ("STOP".equals(p.getValue("COMMAND").getValueString())) {
        if (isRecording) {
          Debug.log(1, "\"Recording of output has ended...\"");
          isRecording = false;
          System.out.println(sBuf.toString());
          // The incoming RECORD packet is reused as the reply, so its flags, tags, values and
          // addresses are cleared before the script is attached.
          p.setFlags(Packet.FLAG_RETURN);
          p.setTags(new ArrayList());
          p.setValues(new ArrayList());
          p.setSource("");
          p.setDest("");
          p.addSegment("RETURN", new ValueString(sBuf.toString()));
          this.inputReceived(p);
        }
      }
    } else {
      if ((isRecording) && (!p.getType().equals("ELLAVO"))) {
        sBuf.append("sendpacket(");
        sBuf.append(new ValuePacket(p).toString());
        sBuf.append(");\r\n");
      }
    }
  }
}
