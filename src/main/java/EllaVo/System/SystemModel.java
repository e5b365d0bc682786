package EllaVo.System;

import EllaVo.Debug;
import EllaVo.Interface.BasicGateway;
import EllaVo.Interface.Gateway.LocalDebugGateway;
import EllaVo.Interface.InputGateway;
import EllaVo.Interface.InputListener;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.Interface.OutputGateway;
import EllaVo.Interface.OutputListener;
import EllaVo.System.Packet.Packet;
import EllaVo.System.Packet.X10addressPacket;
import EllaVo.System.Packet.X10functionPacket;
import EllaVo.Value.Value;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValuePacket;
import EllaVo.X10.X10Queue;
import EllaVo.X10.X10Tracker;

import java.util.ArrayList;
import java.util.Vector;

/**
 *  This is the system object.  It is used by the EllaVo modules to share
 * information.  The operating model of ELLAVO revolves around this class
 * and how it manages the info.
 *
 */
public class SystemModel extends Environment implements InputListener, OutputListener {

	private Vector vReturnData = new Vector();
	private String sTitle; //title for this setup.
	private ArrayList vModes; //array of modes
	private X10Tracker x10tracker; //we keep track of the x10 commands so we can facilitate commands that need
	//two x10 commands per activation.

	protected class ReturnData {
		/**
		 * A queue of capacity one holds the single reply for this request, and get blocks until it
		 * arrives.
		 */
		X10Queue returnval = new X10Queue(1);
		private int sequencenumber;
		boolean success = false;
		String stype = "NONE";

		public ReturnData(int num, String type) {
			sequencenumber = num;
			stype = new String(type);
			Thread t = new Thread(new Runnable() {
				public void run() {
					// The watchdog only logs after 30 seconds; it does not wake getReturn, which
					// keeps waiting.
					for (int i = 0; i < 30; i++) {
						try {
							java.lang.Thread.sleep(1000);
							if (success == true)
								break;
						} catch (Exception e) {
						}
					}
					if (success == false) {
						Debug.error(130, "Timeout waiting for return value from gateway: " + stype + ".  Protocol is bidirectional, and this gateway hasn't received a response from the device in 30 seconds.. Check connection to devices.");
					}
				}
			});
			t.start();
		}

		public Packet getReturn() {
			Packet p = (Packet) returnval.get();
			success = true;
			return p;
		}

		public void postReturn(Object o) {
			returnval.put(o);
		}
	}

	public Value getTransmitReturnData(Packet p) {
		p.packData();
		// The request is registered before transmitting so a fast reply can still find its
		// matching sequence number.
		ReturnData d = new ReturnData(p.getID(), p.getType());
		vReturnData.add(d);
		transmitPacket(p);
		// This blocks the calling thread until a packet with the same ID and the return flag
		// arrives.
		Packet r = d.getReturn();
		vReturnData.remove(d);
		// Falls back to wrapping the request packet itself when the reply has no RETURN value.
		if (r.getValue("RETURN") != null)
			return r.getValue("RETURN");
		else
			return new ValuePacket(p);
	}

	//packet queue for all packets.
	X10Queue packetQueue = new X10Queue(15);

	//singular packet that we're working on.
	private Packet pInput = new Packet();

	//We keep track of the current switch that we're working with, because we do in-between commands that can change it.
	private ArrayList vSwitch; //current switch to use.
	private ArrayList vControl; //current control to use.

	//modes and how they function.
	Mode mMode; //the current mode

	/**
	 *  Input gateways
	 * Each gateway added here gets this system model as its input listener,
	 * and dispatches received packets to it.
	 */
	private ArrayList vInput;

	/**
	 *  Output gateways
	 * The way this works is, when we need to send a command over, we
	 * iterate through the vOutput array and transmit the packet to
	 * each output gateway.
	 */
	private ArrayList vOutput;

	private long lastTriggerCheckTime = 0;

	private LocalDebugGateway dbg; // gateway for the debug port, if any

	//each batch of fired triggers, queued by handleTriggers with the environment it fired in.
	X10Queue firingTriggers = new X10Queue();

	/**
	 *  This creates a new system object.
	 */
	public SystemModel() {
		x10tracker = new X10Tracker();
		vOutput = new ArrayList();
		vInput = new ArrayList();
		vSwitch = new ArrayList();
		// Default switch and control keys are a single true value until input replaces them.
		vSwitch.add(new ValueBoolean(true));
		vControl = new ArrayList();
		vControl.add(new ValueBoolean(true));
		vModes = new ArrayList();
	}

	public void startDebugGateway() {
		dbg = new LocalDebugGateway();
		dbg.addOutputListener(this);
	}

	/**
	 *  Adds a basic input gateway to the system.
	 *@param input
	 */
	private void addInput(BasicGateway input) {
		Debug.log(1, "\"Adding input gateway of class " + input.getClass().getName() + "...\"");
		vInput.add(input);
		if (input instanceof InputGateway) {
			InputGateway g = (InputGateway) input;
			g.addInputListener(this);
		}
		// A gateway implementing both interfaces registers this listener twice, once per branch.
		if (input instanceof InputOutputGateway) {
			InputOutputGateway g = (InputOutputGateway) input;
			g.addInputListener(this);
		}
	}

	/**
	 *  Adds a basic output gateway to the system.
	 *@param output
	 */
	private void addOutput(BasicGateway output) {
		Debug.log(1, "\"Adding output gateway of class " + output.getClass().getName() + "...\"");
		vOutput.add(output);
	}

	public ArrayList getInputGateways() {
		return vInput;
	}

	public ArrayList getOutputGateways() {
		return vOutput;
	}

	public void addConnection(Object connection) {
		if (connection instanceof InputGateway) {
			addInput((BasicGateway) connection);
		}
		if (connection instanceof OutputGateway) {
			addOutput((BasicGateway) connection);
		}
		// A combined gateway can match the earlier checks too, so it may be added to both lists
		// more than once.
		if (connection instanceof InputOutputGateway) {
			addInput((BasicGateway) connection);
			addOutput((BasicGateway) connection);
		}

		if (connection instanceof Runnable) {
			Thread t = new Thread((Runnable) connection);
			Debug.log(1, "\"Starting thread for class " + connection.getClass().getName() + "...\"");
			t.start();
		}
	}

	public void startThreads() {
		startDebugGateway();
		//use this so it runs every second, for the triggers.
		Thread triggerThread=new Thread(new Runnable() {
			public void run() {
				while(true) {
					try {
						Thread.sleep(1000);
						handleTriggers(true); //handle triggers, forced.
					} catch (InterruptedException e) {}
				}
			}
		});
		//runs the commands of the triggers that have fired.
		Thread firingThread=new Thread(new Runnable() {
			public void run() {
				while(true) {
					try {
						// Every batch queued by handleTriggers runs once, in the order fired.
						Object[] batch = (Object[]) firingTriggers.get();
						ArrayList triggers = (ArrayList) batch[1];
						for (int i = 0; i < triggers.size(); i++) {
							Trigger current = (Trigger) triggers.get(i);
							((Environment) batch[0]).spawnEnvironment().executeCommand(current.getCommand());
						}
					} catch (Exception e) {
						Debug.printCallStack("Problem with triggers", e);
					}
				}
			}
		});
		//hands each queued input packet to setInputPacket.
		Thread inputThread=new Thread(new Runnable() {
			public void run() {
				while(true) {
					setInputPacket((Packet) packetQueue.get());
				}
			}
		});
		triggerThread.start();
		firingThread.start();
		inputThread.start();
	}
	public void startInitCommands() {
		if (getStartCommand() != null) {

			Debug.log(1, "\"Running init commands for system model.\"");

			executeCommand(getStartCommand());

		}
	}

	public void startFinishCommands() {
		if (getFinishCommand() != null) {
			Debug.log(1, "\"Running finishing commands for system model.\"");
			executeCommand(getFinishCommand());
		}
		Debug.log(1, "\"Ending ELLAVO...\"");
		// Finish commands are followed by exiting the whole JVM, so nothing after this returns.
		System.exit(0);
	}

	public void setSwitch(ArrayList theswitch) {
		vSwitch = theswitch;
	}

	public void setControl(ArrayList control) {
		vControl = control;
	}

	public ArrayList getSwitch() {
		return vSwitch;
	}

	public ArrayList getControl() {
		return vControl;
	}

	public void setTitle(String title) {
		sTitle = new String(title);
	}

	public void setModes(ArrayList modes) {
		vModes = modes;
	}

	public String getTitle() {
		return sTitle;
	}

	public ArrayList getModes() {
		return vModes;
	}

	public Value getTaggedValue(String tag) {
		if (pInput != null)
			return pInput.getValue(tag);
		return null;
	}

	public void setEnvironment(Environment env) {
		setImports( env.getImports() );
		setControls( env.getControls() );
		setFinishCommand( env.getFinishCommand() );
		setStartCommand( env.getStartCommand() );
		setFunctions( env.getFunctions() );
		setDefinitions( env.getDefinitions() );
		setTriggers( env.getTriggers());
	}
	public void setInputPacket(Packet packet) {
		try {
		if (packet.getType().equals("ELLAVO")) {
			// An ELLAVO packet without a COMMAND value throws here and is only logged by the
			// catch below.
			if (packet.getValue("COMMAND").getValueString().equals("SHUTDOWN")) {
				startFinishCommands();
			} else {
				// The debug gateway is only set by startThreads, so this needs that call to have
				// run first.
				dbg.transmitPacket(packet);
			}
		} else {
			packet = packet.getPacketType();
			vControl = new ArrayList();
			vControl.add(new ValueIdent(packet.getType()));
			vControl.add(new ValueBoolean(true));

			// Address and function packets arrive separately; the tracker pairs them and the
			// combined packet is fed back through this method only once COMMAND is present.
			if ((packet instanceof X10addressPacket) || (packet instanceof X10functionPacket)) {
				//if we're an address or function packet...
				vSwitch = new ArrayList();
				//check to see if we have a full address / function pair
				pInput = x10tracker.inputPacket(packet);
				if (pInput.getValue("COMMAND") != null) {
					//If so, handle the combined packet.
					setInputPacket(pInput);
				}
			} else {
				pInput = packet;
				vSwitch = new ArrayList();
				// The switch key is the packet's values followed by a trailing true, matching the
				// default key form.
				vSwitch.addAll(packet.getValues());
				vSwitch.add(new ValueBoolean(true));
				executeInput();
			}
		}
		} catch (Exception e) {
			Debug.printCallStack("There was a problem setting the input packet.\r\n" + packet.toString(), e);
		}
	}

	public Packet getInputPacket() {
		return pInput;
	}

	public Value getAddressValue() {
		return x10tracker.getAddressValue();
	}

	public Value getFunctionValue() {
		return x10tracker.getFunctionValue();
	}

	public Value getFunctionExtra() {
		return x10tracker.getFunctionExtra();
	}
	public ArrayList getControls(ArrayList con) {
		if (mMode != null) {
			return mMode.findControls(con);
		} else
			return super.findControls(con);
	}

	public ArrayList getSwitches(ArrayList control, ArrayList id) {
		// While a mode is active only its controls are searched, never the system model's.
		if (mMode != null) {
			//get the switches by using the mode's controls.
			ArrayList s = mMode.getSwitches(control, id);
			return s;
		} else {
			//get the switches by using the SystemModel's controls.
			//get all of the controls
			ArrayList con = getControls(control);
			for (int i = 0; i < con.size(); i++) {
				Control c = (Control) con.get(i);
				ArrayList s = c.getSwitches(id, this);
				if (s != null)
					return s;
			}
			return null;
		}
	}

	public Switch getSwitch(ArrayList control, ArrayList id) {
		ArrayList s = getSwitches(control, id);
		if (s != null)
			return (Switch) s.get(0);
		return null;
	}

	public Mode findMode(String name) {
		Mode m = null;
		if (vModes != null) {
			for (int i = 0; i < vModes.size(); i++) {
				m = (Mode) vModes.get(i);
				// Identity match relies on the name having been upper-cased and interned by
				// Mode.setName.
				if (m.getName() == name)
					return m;
			}
		}
		return null;
	}

	public void changeMode(String mode) {
		changeMode(findMode(mode));
	}

	public void changeMode(Mode mode) {
		if (mode != null)
			Debug.log(1, "\"Changing to mode " + mode.getName() + "...\"");
		else
			Debug.log(1, "\"Changing to default mode...\"");

		// The old mode's finish commands run before switching; a null mode returns to the system
		// defaults.
		if (mMode != null) {
			Debug.log(1, "\"Doing exit commands for " + mMode.getName() + ".\"");
			mMode.executeCommand(mMode.getFinishCommand());
		}

		mMode = mode;
		if (mMode != null) {
			// The parent is set so the mode's definitions resolve through the system model.
			mMode.setParent(this);
			// The mode's clock starts now, so its triggers skip the times that passed while it was not active.
			mMode.setTime();
			Debug.log(1, "\"Running init commands for " + mMode.getName() + ".\"");
			mMode.executeCommand(mMode.getStartCommand());
		}
	}

	public void handleTriggers(boolean forcecheck) {
		//unless forced, triggers are checked at most once a second.
		long timediff=System.currentTimeMillis()-lastTriggerCheckTime;
		// The force flag bypasses the one-second limit; both callers in this class pass true.
		if (forcecheck || timediff >= 1000) {
			setTime();
			if (mMode != null)
				mMode.setTime();
			lastTriggerCheckTime=System.currentTimeMillis();
			Environment env = mMode != null ? mMode : this;
			ArrayList triggers = env.checkTriggers();
			if (triggers!=null && triggers.size()>0) {
				// The queue never waits on a put, so this caller never blocks.
				firingTriggers.put(new Object[] {env, triggers});
			}
		}
	}
	public void executeInput() {
		Switch s = getSwitch(vControl, vSwitch);
		if (s != null && s.isActive()) {
			Debug.log(1, "\"Handling " + pInput.getType() + " switch " + s.toString() + ".\"");

			if (mMode == null) {
				spawnEnvironment().executeCommand(s.getCommand());
			} else {
				mMode.spawnEnvironment().executeCommand(s.getCommand());
			}
			handleTriggers(true);
		} else if (s != null && s.isActive() == false) {
			Debug.log(1, "\"" + vControl.toString() + " switch " + s.toString() + " is disabled.  Ignoring input.\"");
		} else if (s == null) {
			Debug.log(1, "\"" + vControl.toString() + " switch " + vSwitch.toString() + " doesn't exist.\"");
		}
	}

	public void transmitPacket(Packet packet) {
		try {
			// handle packets from the system to the outside world
			if (packet.getType().equals("ELLAVO")) {
				Value c=packet.getValue("COMMAND");
				if (c!=null) {
					if (c.getValueString().equals("SHUTDOWN")) {
						startFinishCommands();
					} else if (c.getValueString().equals("LOGMESSAGE")) {
					}
				}
			}
			// set the source if it's not set
			if (packet.getSource().length() == 0) {
				packet.setSource("ELLAVO");
			}
			for (int i = 0; i < vOutput.size(); i++) {
				Object o = vOutput.get(i);
				if (o instanceof OutputGateway) {
					OutputGateway g = (OutputGateway) o;
					g.transmitPacket(packet);
				}
				if (o instanceof InputOutputGateway) {
					InputOutputGateway g = (InputOutputGateway) o;
					g.transmitPacket(packet);
				}
			}
		} catch (Exception e) {
		// errors while transmitting are ignored
		}
	}

	public void receivePacket(Packet packet) {
		packet = packet.getPacketType();
		// FLAG_RETURN marks a return packet for a pending request
		if ((packet.getFlags() & Packet.FLAG_RETURN) != 0) {
			int size = vReturnData.size();
			for (int i = 0; i < size; i++) {
				ReturnData r = (ReturnData) vReturnData.get(i);
				if (r.sequencenumber == packet.getID()) {
					r.postReturn(packet);
					return;
				}
			}
		} else {
			packetQueue.put(packet);
		}
	}

	public String toELLAVO() {
		StringBuffer sBuf = new StringBuffer("");
		sBuf.append("ellavo ");
		sBuf.append(sTitle);
		sBuf.append(";\r\n\r\n");
		sBuf.append(super.toELLAVO(0));
		for (int i = 0; i < vModes.size(); i++) {
			sBuf.append(((Mode) vModes.get(i)).toELLAVO());
		}
		sBuf.append("end ellavo.\r\n");
		return sBuf.toString();
	}
}
