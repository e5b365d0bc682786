package EllaVo.GUI;

import EllaVo.Interface.BasicGateway;
import EllaVo.Interface.InputGateway;
import EllaVo.Interface.InputListener;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.Interface.OutputGateway;
import EllaVo.System.Packet.Packet;

import javax.swing.JPanel;

/**
 * Base class for all GUI panels. When a panel is instantiated, it is not
 * attached to a {@link BasicGateway} and thus no packets will be received or
 * transmitted until the panel has been given a gateway via
 * {@link BasicGUIPanel#setGateway(BasicGateway) setGateway}. If a
 * {@link InputGateway} or {@link InputOutputGateway} is used, this panel also
 * will register itself as an {@link InputListener} for the gateway.
 *
 * <p> If you wish to override the
 * {@link InputListener#receivePacket(Packet) receivePacket} method of this
 * class in a subclass, the current gateway is available through
 * {@link BasicGUIPanel#getGateway() getGateway}.
 */
public class BasicGUIPanel extends JPanel implements InputListener {

    /**
     * Null until setGateway is called; while it is null, transmitting only prints a warning and
     * nothing is received.
     */
    private BasicGateway gateway;

    /**
     * Sets the gateway that this panel will send and / or receive packets
     * through. If an {@link InputGateway} or {@link InputOutputGateway} is
     * given as the new gateway, this panel will be registered as an
     * {@link InputListener} for the gateway.
     *
     * @param g the {@link BasicGateway} used to send and / or receive
     * packets.
     * @see InputListener
     */
    public void setGateway(BasicGateway g) {
        /* Unregister this panel from the old gateway. */
        if (gateway instanceof InputGateway) {
            ((InputGateway) gateway).removeInputListener(this);
        } else if (gateway instanceof InputOutputGateway) {
            ((InputOutputGateway) gateway).removeInputListener(this);
        }

        // The old gateway is released before the swap, so this panel never stays registered with
        // two gateways; passing null simply detaches it.
        gateway = g;

        // Listener registration follows the same order of type checks as unregistration, keeping
        // add and remove symmetric.
        if (gateway instanceof InputGateway) {
            ((InputGateway) gateway).addInputListener(this);
        } else if (gateway instanceof InputOutputGateway) {
            ((InputOutputGateway) gateway).addInputListener(this);
        }
    }

    /**
     * Returns the gateway that this panel is currently sending and / or
     * receiving packets through.
     */
    public BasicGateway getGateway() {
        return gateway;
    }

    /**
     * Sends the specified packet through the gateway. This method will only
     * work if the gateway the panel is set to is a ({@link OutputGateway} or
     * {@link InputOutputGateway}). If no gateway is set or the gateway does not
     * support transmitting packets, this method prints a warning message to
     * <code>System.out</code>.
     */
    protected void transmitPacket(Packet packet) {
        // OutputGateway is checked before InputOutputGateway; a gateway offering neither gets the
        // packet dropped with only a console message.
        if (gateway instanceof OutputGateway) {
            ((OutputGateway) gateway).transmitPacket(packet);
        } else if (gateway instanceof InputOutputGateway) {
            ((InputOutputGateway) gateway).transmitPacket(packet);
        } else {
            System.out.println("The attached gateway does not support " + "output transmission.");
        }
    }

    /**
     * Prints a message that the received packet is not handled. Subclasses
     * override this to handle incoming packets.
     */
    public void receivePacket(Packet packet) {
        // This default implementation discards the packet; subclasses that expect input must
        // override it.
        System.out.println("An input packet has been received but is not " + "handled by this panel.");
    }

}
