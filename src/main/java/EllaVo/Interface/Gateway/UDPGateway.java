package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputListener;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.Interface.OutputListener;
import EllaVo.System.Packet.ConnectionPacket;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueNumber;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

		/**
		 * Receives on one bound socket and sends every outgoing packet to each registered
		 * address/port pair. CONNECTION packets arriving here maintain that list and are not
		 * passed on.
		 */
		public class UDPGateway extends InputOutputGateway implements Runnable, InputListener, OutputListener {

	/**
	 * AddressPort is a simple structure for storing an IP/port pair.
	 */
	public class AddressPort {
		InetAddress addr;
		int port;
		/**
		 * Cleared when a status request is sent and set again by a STATUS_RESPONSE or
		 * KEEPALIVE_REQUEST. A pair still unconfirmed at the next check is dropped. It starts true
		 * so a new pair survives its first check.
		 */
		boolean verifyConfirm;

		public AddressPort(InetAddress i, int p) {
			verifyConfirm = true;
			addr = i;
			port = p;
		}

		public String toString() {
			return addr.getHostAddress() + ":" + port;
		}
	}
	/**
	 * Replies are addressed to the port announced inside connection packets, because datagrams
	 * leave from dsOutput's ephemeral port, not from the listener port.
	 */
	DatagramSocket dsInput, dsOutput;
	DatagramPacket dpInput;

	private Vector outputAddresses;

	int inputPort;

	public UDPGateway() {
		super();
		sSource = "UDP";
		outputAddresses = new Vector();
	}

	/**
	 * The gateway is not activated until the listener socket is opened.  This
	 * socket has to be opened or the gateway cannot respond to any messages.
	 *
	 * After the listener socket is opened, the gateway is ready to send and
	 * receive to one or more parties.
	 *
	 * @param port port to bind listener socket to
	 * @return true if connection was a success, false if failed
	 */
	public boolean initialize(Value port) {
		if (port instanceof ValueNumber) {
			int portreceive = port.getNumber();
			
			try {
				// Binding to the local host address rather than all interfaces means only
				// datagrams sent to that address arrive.
				dsInput = new DatagramSocket(portreceive, InetAddress.getLocalHost());
				dsOutput = new DatagramSocket();
				// Datagrams longer than 1024 bytes are truncated to this size on receive.
				dpInput = new DatagramPacket(new byte[1024], 1024);
			} catch (Exception e) {
				Debug.printCallStack("Exception in UDP initialization.", e);
				Debug.log(1, "\"Failed to activated UDP gateway.\"");
				return false;
			}

			inputPort = portreceive;

			Debug.log(1, "\"Successfully activated UDP gateway on port " + port.getNumber() + ".\"");
			return true;
		} else {
			Debug.error(100, "\"Numerical port value required to activate UDP.\"");
		}
		return false;
	}

	/**
	 * Issues a connection message to the destination computer asking a remote
	 * responder add this computer as a destination.
	 * 
	 * @param host InetAddress destination
	 * @param port integer port
	 */
	
	public void connect(InetAddress host, int port) {
		Debug.log(1, "\"Connecting to " + host.getHostAddress() + ":" + port + "...\"");
		// Announces our listener port, so initialize must have succeeded first.
		Packet c = new ConnectionPacket(new ValueIdent("LISTEN_REQUEST"), new ValueNumber(inputPort));
		AddressPort address = new AddressPort(host, port);
		// The address is registered before sending, so it stays a destination even if the request
		// is lost.
		addOutputAddress(address);

		DatagramPacket p = new DatagramPacket(c.getBytes(), c.getBytes().length, address.addr, address.port);

		try {
			dsOutput.send(p);
		} catch (Exception e) {
			Debug.printCallStack("Exception in UDP connect.", e);
		}		
	}
	/**
	 * Adds a given address and port as an output-only destination.
	 *
	 * @param host InetAddress destination
	 * @param port integer port
	 */
	public void outputConnect(InetAddress host, int port) {
		Debug.log(1, "\"Adding non-connected send destination of " + host.getHostAddress() + ":" + port + "...\"");
		AddressPort address = new AddressPort(host, port);
		addOutputAddress(address);		
	}

	private static String localAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			Debug.printCallStack("Exception getting local host name.", e);
		}
		return null;
	}

	private int getPort() {
		return dsInput.getLocalPort();
	}

	private InetAddress getAddress() {
		return dsInput.getLocalAddress();
	}

	private AddressPort getAddressPort() {
		return new AddressPort(getAddress(), getPort());
	}

	private synchronized void addOutputAddress(InetAddress addr, int port) {
		addOutputAddress(new AddressPort(addr, port));
	}
	
	/**
	 * AddressPort has no equals, so pairs are matched by host address text and port.
	 */
	final AddressPort findOutputAddress(AddressPort a) {
		for (int i=0; i < outputAddresses.size(); i++) {
			AddressPort b = (AddressPort)outputAddresses.elementAt(i);
			if ((b.addr.getHostAddress().equals(a.addr.getHostAddress())) && (b.port == a.port)) {
				// existing address found, return it
				return b;
			}
		}
		return null;
	}
	
	final synchronized void addOutputAddress(AddressPort a) {
		if (findOutputAddress(a) != null) {
			Debug.log(1, "\"Connection to " + a.addr.getHostAddress() + ":" + a.port + " already exists.\"");
			return;
		}
		if (!outputAddresses.contains(a)) {
			outputAddresses.addElement(a);
		}
	}

	/**
	 * Each pass drops unconfirmed pairs and sends a fresh STATUS_REQUEST to the rest, pausing one
	 * second after each send. With three live pairs, a full cycle including the five-second sleep
	 * takes about eight seconds.
	 */
	final void verifyConnections() {
		int cnt = outputAddresses.size();
		for (int i=0; i < cnt; i++) {
			AddressPort b = (AddressPort)outputAddresses.elementAt(i);
			Packet c = new ConnectionPacket(new ValueIdent("STATUS_REQUEST"), new ValueNumber(inputPort));
			DatagramPacket p = new DatagramPacket(c.getBytes(), c.getBytes().length, b.addr, b.port);
			
			if (!b.verifyConfirm) {
				Debug.log(1, "\"Timeout waiting for response.  Dropping connection to "+b.addr.getHostAddress()+":"+b.port+"...\"");
				outputAddresses.removeElement(b);
				// the following entries have shifted down by one
				i--;
				cnt--;

				// send disconnection notice
				Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"), null);
				// Each dropped pair raises its own DISCONNECT notice, which carries no address.
				inputReceived(newpacket);
				
			} else {
				b.verifyConfirm = false;

				try {
					dsOutput.send(p);
				} catch (Exception e) {
					Debug.printCallStack("Exception verifying connections.", e);
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					Debug.printCallStack("Exception sleeping while verifying connections.", e);
				}
			}
		}
		
	}

	// start listener and keep-alive threads
	public void run() {
		// Both threads use dsInput and dsOutput, so run must follow a successful initialize. It
		// returns right after starting them.
		Thread t1 = new Thread(new Runnable() {
			
			public void run() {
				Debug.log(1, "\"UDP listener thread started.\"");
				while (true) {
					try {
						// fresh receive buffer
						dpInput = new DatagramPacket(new byte[1024], 1024);

				
						dsInput.receive(dpInput);
						Packet pack = new Packet(dpInput.getData());
					
						pack = pack.getPacketType();
						if (pack instanceof ConnectionPacket) {
							ConnectionPacket packet = (ConnectionPacket)pack;
							try {
								
								if (packet.getCommand().getValueString().equals("LISTEN_REQUEST")) {
									// connect to and maintain other side
																	    
									Debug.log(1, "\"Adding UDP destination at " + dpInput.getAddress().getHostAddress() + ":" + packet.getExtra().getNumber() + "...\"");

									// The reply port is taken from the packet, not from the
									// datagram's source port.
									addOutputAddress(new AddressPort(dpInput.getAddress(), packet.getExtra().getNumber()));
								} else if (packet.getCommand().getValueString().equals("KEEPALIVE_REQUEST")) {
									AddressPort a = findOutputAddress(new AddressPort(dpInput.getAddress(), packet.getExtra().getNumber()));
										    
									// locate destination and set confirmed
									if (a != null) {
										a.verifyConfirm = true;
									} else {
										// A keep-alive from an unknown pair registers it as a
										// destination.
										addOutputAddress(new AddressPort(dpInput.getAddress(), packet.getExtra().getNumber()));
									}
								} else if (packet.getCommand().getValueString().equals("STATUS_REQUEST")) {
									// respond
									Packet c = new ConnectionPacket(new ValueIdent("STATUS_RESPONSE"), new ValueNumber(inputPort));
									// Data must be packed before getBytes is read.
									c.packData();
									AddressPort address = new AddressPort(dpInput.getAddress(), packet.getExtra().getNumber());

									DatagramPacket p = new DatagramPacket(c.getBytes(), c.getBytes().length, address.addr, address.port);

									try {
										dsOutput.send(p);
									} catch (Exception e) {
										Debug.printCallStack("Exception sending UDP response packet.", e);
									}									
								} else if (packet.getCommand().getValueString().equals("STATUS_RESPONSE")) {
									AddressPort a = findOutputAddress(new AddressPort(dpInput.getAddress(), packet.getExtra().getNumber()));									    
									
									// locate destination and set confirmed
									if (a != null) {
										a.verifyConfirm = true;
									}
								} 								    
							} catch (Exception e) {
								Debug.printCallStack("Exception in UDP.", e);
							}
						} else {
							inputReceived(pack);

						}
					} catch (Exception e) {
						Debug.printCallStack("Exception in UDP.", e);
					}
				}
			}
		});

		Thread t2 = new Thread(new Runnable() {
			/**
			 * This thread periodically checks the connections and drops those
			 * that did not answer the last status request.
			 */
			public void run() {
				Debug.log(1, "\"UDP keep-alive thread started.\"");
				while (true) {
					try {
						Thread.sleep(5000);
					} catch (Exception e) {
						Debug.printCallStack("Exception in UDP keep-alive thread.", e);
					}
					verifyConnections();
				}
			}
			
		});

		t1.start();
		t2.start();
	}

	/**
	 * Handles disconnect requests; any other packet is sent to all output
	 * addresses.
	 */
	public void sendPacket(Packet p) {
		p.packData();
		if ((p.getType().equals("CONNECTION")) && (p.getValue("COMMAND").getValueString().equals("DISCONNECT"))) {
			if (p.getValue("EXTRA") != null) {
				String address = p.getValue("EXTRA").getValueString();
				for (int i=0; i < outputAddresses.size(); i++) {
					if (outputAddresses.elementAt(i).toString().equals(address)) {
						outputAddresses.removeElementAt(i);
					
						Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"), null);
						inputReceived(newpacket);
						return;
					}
				}
			} else {
				outputAddresses = new Vector();
				// send disconnection notice
				Packet newpacket = new ConnectionPacket(new ValueIdent("DISCONNECT"), null);
				inputReceived(newpacket);
			}
			return;
		}

		Object[] all = outputAddresses.toArray(); // the keep-alive thread may drop one meanwhile
		for (int i=0; i < all.length; i++) {
			AddressPort b = (AddressPort)all[i];
			DatagramPacket d = new DatagramPacket(p.getBytes(), p.getBytes().length, b.addr, b.port);
			
			try {
				dsOutput.send(d);

			} catch (Exception e) {
				Debug.printCallStack("Exception sending UDP packet.", e);
			}
		}
	}
	/**
	 * Passes received packets on through transmitPacket.
	 *
	 * @param packet packet generated by callback handler
	 */
	public void receivePacket(Packet packet) {
		// Packets from listeners are forwarded unchanged.
		transmitPacket(packet);
	}
	/**
	 * Always reports this gateway as a destination.
	 *
	 * @param p packet in question
	 * @return always true
	 */
	public boolean isDestination(Packet p) {
		return true;
	}

}
