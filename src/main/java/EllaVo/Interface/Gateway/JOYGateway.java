package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputGateway;
import EllaVo.Native.Joystick;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;

/**
 * JOYGateway
 * Interfaces input from a game or joystick controler.
 */
public class JOYGateway
	extends InputGateway {

    //joystick interface
    Joystick jInput;

	//last button state
	int lastButtonState = 0;

    //joystick id
    private int joyID = 0;

    /**
     * JOYGateway
     */
    public JOYGateway() {
		super();
		this.sSource = "JOYSTICK";
    }

	/**
	 * initialize
	 * Sets the joystick ID.
	 * @param id Joystick id (Value).
	 */
	public boolean initialize(Value id) {
		//grab the joystick id
		if (id instanceof ValueNumber) {
			// The number is used directly as the joystick identity for the native interface.
			jInput = new Joystick(id.getNumber());
			Debug.log(
				1,
				"\"Successfully activated gateway for joystick port " +
				id.getNumber() +
				".\"");
			return true;
		} else {
			Debug.error(
				100,
				"\"Numerical joystick port value required to activate gateway.\"");
			return false;
		}
	}

	/**
	 * startQueueThread
	 * Also starts a thread polling the joystick buttons.
	 */
	protected void startQueueThread() {
		super.startQueueThread();
		Thread t = new Thread(new Runnable() {
			public void run() {
				Debug.log(
					1,
					"\"Joystick polling thread started.\"");
				// The joystick is polled every 500 ms for the life of the process, and this loop
				// never exits.
				while(true) {
					//sleep
					try { Thread.sleep(500); }
					catch (Exception e) {
						Debug.printCallStack(
							"Interrupted sleep in joystick polling thread.",
							e);
					}
					// Nothing to poll until initialize has opened the joystick.
					if (jInput == null)
						continue;
					//poll the current positions
					jInput.getXPos();
					jInput.getYPos();
					jInput.getZPos();
					//check buttons
					int buttons = jInput.getButtons();
					// A packet is sent only when any button bit changes. It always reports all
					// four buttons, so a receiver sees the full state rather than just the change.
					if (buttons != lastButtonState) {
						Packet packet = new Packet();
						// Bits 0-3 of the button mask map to BUTTON1 through BUTTON4. Higher bits
						// do not appear in the packet but still count as a change.
						if ((buttons & 0x1) != 0) {
							packet.addSegment(
								"BUTTON1",
								new ValueIdent("DOWN"));
						} else {
							packet.addSegment(
								"BUTTON1",
								new ValueIdent("UP"));
						}
						if ((buttons & 0x2) != 0) {
							packet.addSegment(
								"BUTTON2",
								new ValueIdent("DOWN"));
						} else {
							packet.addSegment(
								"BUTTON2",
								new ValueIdent("UP"));
						}
						if ((buttons & 0x4) != 0) {
							packet.addSegment(
								"BUTTON3",
								new ValueIdent("DOWN"));
						} else {
							packet.addSegment(
								"BUTTON3",
								new ValueIdent("UP"));
						}
						if ((buttons & 0x8) != 0) {
							packet.addSegment(
								"BUTTON4",
								new ValueIdent("DOWN"));
						} else {
							packet.addSegment(
								"BUTTON4",
								new ValueIdent("UP"));
						}
						packet.setType("JOYSTICK");
						packet.setSource(sSource);
						packet.packData();
						inputReceived(packet);
						// The state is stored after sending, so the same state is never reported
						// twice in a row.
						lastButtonState = buttons;
					}
				}
			}
		});
		t.start();
	}

}
