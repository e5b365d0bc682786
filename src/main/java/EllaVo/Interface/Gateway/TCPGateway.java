package EllaVo.Interface.Gateway;

import EllaVo.Debug;
import EllaVo.Interface.InputListener;
import EllaVo.Interface.InputOutputGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;
import EllaVo.Value.ValueNumber;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Links ELLAVO processes (and remote log viewers) over TCP.  Each connection
 * carries packets in their wire form (getBytes(), length at offset 18); every
 * packet read becomes input, and every packet sent goes to all open
 * connections.
 */
public class TCPGateway extends InputOutputGateway implements Runnable, InputListener {

	/** The port autoConnectThread tries on this host. */
	private static final int AUTO_PORT = 5879;

	ServerSocket ssListen;

	/**
	 * A Vector, because the listener, the reading threads and the sending side add and remove
	 * sockets concurrently.
	 */
	private Vector connections = new Vector();

	public TCPGateway() {
		super();
		sSource = "TCP";
	}

	/**
	 * Listens on the given port of this machine; with null the gateway
	 * listens nowhere and only makes connections of its own.
	 *
	 * @param port port to listen on (ValueNumber), or null
	 * @return true if the gateway is ready
	 */
	public boolean initialize(Value port) {
		if (port == null) {
			Debug.log(1, "\"Successfully activated TCP gateway without a listening port.\"");
			return true;
		}
		if (port instanceof ValueNumber) {
			try {
				// Listening starts here, but connections are accepted only once run is going on a
				// thread.
				ssListen = new ServerSocket(port.getNumber());
			} catch (Exception e) {
				Debug.printCallStack("Exception in TCP initialization.", e);
				Debug.log(1, "\"Failed to activate TCP gateway.\"");
				return false;
			}
			Debug.log(1, "\"Successfully activated TCP gateway on port " + port.getNumber() + ".\"");
			return true;
		}
		Debug.error(100, "\"Numerical port value required to activate TCP.\"");
		return false;
	}

	/**
	 * Accepts connections on the listening port; returns at once when the
	 * gateway listens nowhere.
	 */
	public void run() {
		if (ssListen == null)
			return;
		Debug.log(1, "\"TCP listener thread started.\"");
		while (true) {
			try {
				// Any failure of accept ends the listener for good.
				Socket s = ssListen.accept();
				// added first, so the new side gets this line too
				addSocket(s);
				Debug.log(1, "\"Accepted TCP connection from " + s.getInetAddress().getHostAddress() + ":" + s.getPort() + ".\"");
			} catch (Exception e) {
				Debug.printCallStack("Exception in TCP listener.", e);
				return;
			}
		}
	}

	/**
	 * Opens a connection to another ELLAVO process.
	 *
	 * @param host address of the other side
	 * @param port its listening port
	 * @throws IOException when the connection cannot be made
	 */
	public void connect(InetAddress host, int port) throws IOException {
		Socket s = new Socket(host, port);
		addSocket(s);
		Debug.log(1, "\"Connected to " + host.getHostAddress() + ":" + port + ".\"");
	}

	/**
	 * Keeps trying to connect to port 5879 of this host every few seconds,
	 * on a thread of its own, until a connection is made.
	 */
	public void autoConnectThread() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Debug.log(1, "\"Trying to connect to this host on port " + AUTO_PORT + "...\"");
				while (true) {
					try {
						// The loopback address is tried first, then the address the host name
						// resolves to. Interruptions do not stop the retries.
						connect(InetAddress.getLoopbackAddress(), AUTO_PORT);
						return;
					} catch (Exception e) {
					}
					try {
						connect(InetAddress.getLocalHost(), AUTO_PORT);
						return;
					} catch (Exception e) {
					}
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Adds an open connection and starts the thread that reads its packets.
	 */
	private void addSocket(final Socket s) {
		// Added before its reading thread starts, so sends reach it at once.
		connections.add(s);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(s.getInputStream());
					// The wire form starts with 20 bytes, whose bytes 18 and 19 hold the whole
					// packet length, big-endian, header included. Example: 0x01 0x2C gives 300, so
					// 280 more bytes are read.
					byte[] header = new byte[20];
					while (true) {
						in.readFully(header);
						int length = ((header[18] & 0xFF) << 8) | (header[19] & 0xFF);
						// shorter than the fixed header: not a packet stream
						if (length < 81)
							break;
						byte[] data = new byte[length];
						System.arraycopy(header, 0, data, 0, 20);
						// readFully waits for the whole packet. A connection closed partway ends
						// in EOFException, and the socket is dropped.
						in.readFully(data, 20, length - 20);
						inputReceived(new Packet(data).getPacketType());
					}
				} catch (IOException e) {
					// the other side closed the connection or it broke
				}
				dropSocket(s);
			}
		});
		t.start();
	}

	private void dropSocket(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
		// Only the first drop of a socket logs, since a failed send and its reading thread may
		// both drop it.
		if (connections.remove(s))
			Debug.log(1, "\"TCP connection to " + s.getInetAddress().getHostAddress() + ":" + s.getPort() + " closed.\"");
	}

	/**
	 * Writes the packet to every open connection; a broken one is closed and
	 * dropped.  Nothing is logged per packet, as log lines travel this way
	 * too.
	 */
	protected void sendPacket(Packet p) {
		// The packet is encoded once and written whole to each connection. A failure on one
		// connection does not stop the others.
		byte[] data = p.getBytes();
		Object[] all = connections.toArray();
		for (int i = 0; i < all.length; i++) {
			Socket s = (Socket) all[i];
			try {
				s.getOutputStream().write(data);
				s.getOutputStream().flush();
			} catch (IOException e) {
				dropSocket(s);
			}
		}
	}

	/**
	 * Sends the packets of a gateway funnelled through this one.
	 *
	 * @param packet packet handed on by the other gateway
	 */
	public void receivePacket(Packet packet) {
		// Packets from the other gateway go out like this gateway's own, to every connection.
		transmitPacket(packet);
	}
}
