/*
 * Connects the system's TCP input gateways: given an address and a port, each TCPGateway among the
 * input gateways is told to connect to that host, and given no parameters each one starts its own
 * automatic connection thread. Any other parameter count, or no system model, only logs runtime
 * error 100. Other gateway types are skipped, and null is always returned.
 */
package EllaVo.Command.Function;

import EllaVo.Command.FuncCommand;
import EllaVo.Debug;
import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.System.EnvironmentSmall;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

import java.net.InetAddress;
import java.util.ArrayList;

public class TcpconnectCommand extends FuncCommand {

    public ValueType execute(EnvironmentSmall environment) {
        super.execute(environment);
        SystemModel system = environment.getSystemModel();
        // A null system model also takes this branch, so the branches below can rely on system
        // being set.
        if ((getNumParams() != 0 && getNumParams() != 2) || system == null) {
            Debug.error(100, "(Runtime) Expecting none or 2 parameters for "+toString()+".");
        } else if (getNumParams() == 2) {
            ValueString addr = getStringParam(0);
            ValueNumber port = getNumberParam(1);
            ArrayList gateways = system.getInputGateways();
            int size = gateways.size();
            for (int i = 0; i < size; i++) {
                Object o = gateways.get(i);
                if (o instanceof TCPGateway) {
                    TCPGateway gateway = (TCPGateway) o;
                    Debug.log(1, "Attempting to connect to " + addr.getString() + " on port " + port.getNumber() + "...");
                    try {
                        // The host name is resolved again for each gateway; a lookup or connect
                        // failure logs error 302, and the loop goes on to the next gateway.
                        gateway.connect(InetAddress.getByName(addr.getString()), port.getNumber());
                    } catch (Exception e) {
                        Debug.error(302, "Unable to create connection to "+addr.getString()+".");
                    }
                }
            }
        } else if (getNumParams() == 0) {
            ArrayList gateways = system.getInputGateways();
            int size = gateways.size();
            for (int i = 0; i < size; i++) {
                Object o = gateways.get(i);
                if (o instanceof TCPGateway) {
                    TCPGateway gateway = (TCPGateway) o;
                    gateway.autoConnectThread();
                }
            }
        }
        return null;
    }    
    
}
