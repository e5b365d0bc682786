/*
 * Sends one X10 command through the system as an address packet followed by a function packet. The
 * function packet carries the given X10 value together with the system's current function command
 * and extra number, each wrapped in a new value object.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueType;
import EllaVo.Value.ValueX10;

public class X10switchCommand extends FuncCommand {

    public ValueType execute(EnvironmentSmall environment) {
        super.execute(environment);
        if (checkNumParams(1)) {
            ValueX10 x = getX10Param(0);
            SystemModel system = environment.getSystemModel();
            if (system != null) {
				Packet address;
				// A device code of 0 keeps the given house code but takes the device code from the
				// system's address value; for example, a value with device code 0 is sent with
				// whatever device code the system's address value holds at this point.
				if (x.getDeviceCode() != 0) {
				    address = new X10addressPacket(new ValueX10(x.getHouseCode(), x.getDeviceCode()));
                } else {
					address = new X10addressPacket(new ValueX10(x.getHouseCode(), system.getAddressValue().getDeviceCode()));
                }
				Packet function = new X10functionPacket(x, new ValueCommand(system.getFunctionValue().getCommand()), new ValueNumber(system.getFunctionExtra().getNumber()));
				system.transmitPacket(address);
				system.transmitPacket(function);
            }
        }
        return null;
    }
    
}
