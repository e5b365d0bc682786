/*
 * Tests network gateways by running several models in one JVM, joined over loopback through their
 * scripts, and by building gateways and packets directly. Helpers run scripts, reserve free ports,
 * count log lines and find joined gateways by class and name. One test starts a child JVM for a
 * model of its own, one round-trips packets through their byte form, and the rest check joining,
 * delivery by destination, keep-alive, funnels and ports that cannot be opened. The 60 s timeout
 * runs each test in a separate thread, so a blocked socket call can still be cut off.
 */
package EllaVo.Interface;

import EllaVo.Command.Command;
import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.Interface.Gateway.UDPGateway;
import EllaVo.System.Packet.*;
import EllaVo.System.SystemModel;
import EllaVo.TestSupport;
import EllaVo.Value.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static EllaVo.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/** Gateways and the network: models joined on 127.0.0.1 through their scripts. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NetworkGatewayTest
{
	/** Parses the script, starts the model's threads and runs its START block. */
	private static SystemModel run(String body)
	{
		// Log capture is not started here; each test calls TestSupport.startLog itself before
		// running a script.
		SystemModel m = TestSupport.script(body);
		m.startThreads();
		m.startInitCommands();
		return m;
	}

	private static int freePort() throws Exception
	{
		// Binds on loopback with a backlog of 1 only to learn a free port, then releases it on
		// return for a gateway to take.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return s.getLocalPort();
		}
	}

	private static long count(String text) throws Exception
	{
		return TestSupport.logged().stream().filter(l -> l.contains(text)).count();
	}

	/** Waits up to ms for at least n logged lines containing text. */
	private static boolean waitCount(String text, long n, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		// Polls every 50 ms and counts once more after the deadline, so a line logged during the
		// last round still counts.
		while (count(text) < n && System.currentTimeMillis() < end)
			Thread.sleep(50);
		return count(text) >= n;
	}

	private static Object gateway(SystemModel m, Class<?> type, String name)
	{
		// Only input gateways are searched; a match needs both the class and the exact name, and
		// null comes back when none has joined.
		return m.getInputGateways().stream().filter(g -> type.isInstance(g) && ((BasicGateway) g).getName().equals(name))
			.findFirst().orElse(null);
	}

	@Test
	void interfaceCreatesInitializesAndJoinsAndReportsWrongParameters() throws Exception
	{
		TestSupport.startLog();
		int udp = freePort(), tcp = freePort();
		SystemModel m = run("start begin interface(UDP, " + udp + ", KITCHEN); interface(TCP, " + tcp + ");"
			+ " interface(TCP, \"x\"); interface(NOSUCH); interfacefunnel(NODEP); log(\"still running\"); end");
		assertTrue(waitFor("still running", 5000));
		// The third interface argument becomes the gateway's name.
		assertNotNull(gateway(m, UDPGateway.class, "KITCHEN"), "labelled UDP gateway joined");
		// An unlabelled TCP gateway is named "TCP" and is joined as an output gateway as well as
		// an input one.
		assertTrue(m.getOutputGateways().contains(gateway(m, TCPGateway.class, "TCP")));
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), tcp))
		{
			// The connection must be logged with the client's own port, which shows that the
			// listener thread is running.
			assertTrue(waitFor("Accepted TCP connection from 127.0.0.1:" + s.getLocalPort(), 5000), "listener thread runs");
		}
		List<String> log = TestSupport.logged();
		assertTrue(log.contains("Error 100: \"Numerical port value required to activate TCP.\""), log.toString());
		assertTrue(log.stream().anyMatch(l -> l.startsWith("Error 303:") && l.contains("\"x\"")), log.toString());
		assertTrue(log.stream().anyMatch(l -> l.startsWith("Error 108:")), log.toString());
		// Of the two TCP calls, only the one with a numeric port joins.
		assertEquals(1, m.getInputGateways().stream().filter(g -> g instanceof TCPGateway).count());
	}

	@Test
	void udpPeersDeliverPacketsAndKeepAliveDropsASilentPeer() throws Exception
	{
		TestSupport.startLog();
		int pa = freePort(), pb = freePort();
		// A's CONNECTION rule matches any value, so it logs once the dropped peer's DISCONNECT
		// reaches the script.
		SystemModel a = run("start interface(UDP, " + pa + ");\ncontrol <CONNECTION> [TRUE] log(\"A lost a peer\");");
		run("start interface(UDP, " + pb + ");\ncontrol <TEST> [5] log(\"B got 5\");");
		// A socket that never answers plays a peer that has stopped responding to status requests.
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			UDPGateway ua = (UDPGateway) gateway(a, UDPGateway.class, "UDP");
			ua.connect(InetAddress.getLoopbackAddress(), pb);
			// A now has two peers: B, which answers, and the silent socket.
			ua.connect(InetAddress.getLoopbackAddress(), silent.getLocalPort());
			assertTrue(waitFor("Adding UDP destination at 127.0.0.1:" + pa, 5000), "B added A on its LISTEN_REQUEST");
			Command.executeString("sendpacket(packet(TEST, {NUM}, {5}));", a);
			assertTrue(waitCount("B got 5", 1, 5000), "B ran its switch");
			// first status round at 5 s, the unanswered peer is dropped on the next round
			assertTrue(waitFor("Dropping connection to 127.0.0.1:" + silent.getLocalPort(), 20000));
			assertTrue(waitFor("A lost a peer", 5000), "DISCONNECT reaches the script");
			assertEquals(0, count("Dropping connection to 127.0.0.1:" + pb), "the answering peer stays");
			Command.executeString("sendpacket(packet(TEST, {NUM}, {5}));", a);
			// A second packet after the drop shows the link to the answering peer survived.
			assertTrue(waitCount("B got 5", 2, 5000), "link still up after keep-alive");
		}
	}

	@Test
	void tcpLinkCarriesPacketsBothWaysByDestinationAndFunnelsRecord() throws Exception
	{
		TestSupport.startLog();
		int p1 = freePort(), p2 = freePort(), pu = freePort();
		// S listens on two TCP ports, one labelled DEST, and funnels into a RECORD gateway and a
		// UDP gateway on pu.
		SystemModel s = run("start begin interface(TCP, " + p1 + ", DEST); interface(TCP, " + p2 + "); interfacefunnel(RECORD);"
			+ " interfacefunnel(UDP, " + pu + "); end\n"
			+ "control <TEST> [7] log(\"S got 7\"); [8] begin log(\"S got 8\"); sendpacket(packet(REPLY, {NUM}, {9})); end");
		// C connects to both of S's ports, so a packet it sends with no destination can reach S
		// twice.
		SystemModel c = run("start begin interface(TCP); tcpconnect(\"localhost\", " + p1 + "); tcpconnect(\"localhost\", " + p2 + "); end\n"
			+ "control <REPLY> [9] log(\"C got 9\");\ncontrol <TEST> [5] log(\"C got funnelled 5\");");
		assertTrue(waitCount("Accepted TCP connection", 2, 5000));
		Command.executeString("sendpacket(\"DEST\", packet(TEST, {NUM}, {7}));", c);
		Command.executeString("sendpacket(packet(TEST, {NUM}, {8}));", c);
		// Each copy of packet 8 also sends a REPLY 9 back to C.
		assertTrue(waitCount("S got 8", 2, 5000), "an undirected packet is taken by both gateways");
		assertTrue(waitFor("C got 9", 5000), "packets go back the other way");
		assertTrue(waitFor("S got 7", 5000));
		assertEquals(1, count("S got 7"), "a packet for DEST is taken only by the gateway labelled DEST");
		// the funnelled UDP gateway listens, and what it receives goes out through S's TCP gateways
		UDPGateway peer = new UDPGateway();
		// The peer binds a free port of its own and sends to S's funnelled UDP port through the
		// local host address.
		peer.initialize(new ValueNumber(freePort()));
		peer.connect(InetAddress.getLocalHost(), pu);
		Packet five = new Packet();
		five.setType("TEST");
		five.addSegment("NUM", new ValueNumber(5));
		peer.transmitPacket(five);
		assertTrue(waitFor("C got funnelled 5", 5000));
		// RECORD lives in S, reached only through the TCP link (DEST: once): its answer comes back over it
		ValueType recorded = Command.executeString("begin sendpacket(\"DEST\", packet(RECORD, {\"COMMAND\"}, {\"START\"}));"
			+ " sendpacket(\"DEST\", packet(TEST, {NUM}, {1}));"
			+ " return sendpacketandwait(\"DEST\", packet(RECORD, {\"COMMAND\"}, {\"STOP\"})); end", c);
		// sendpacketandwait returns the recording as a value, which holds the TEST 1 packet as a
		// sendpacket line.
		assertNotNull(recorded);
		assertTrue(recorded.toString().contains("sendpacket(PACKET(TEST, {NUM}, {1}));"), recorded.toString());
	}

	/** RECORD in a program of its own (a fresh process: its STOP packet is the first one packed). */
	@Test
	void recordGatewayReturnsTheRecordedSendpacketLines(@TempDir Path dir) throws Exception
	{
		// The script records two sessions: the first holds the LAMP and "hi" packets but not the
		// log call between them, "off" is sent after STOP and must not appear, and the second
		// holds only "new".
		Files.writeString(dir.resolve("rec.GIM"), "ellavo Rec;\nstart begin interface(RECORD);"
			+ " sendpacket(packet(RECORD, {COMMAND}, {\"START\"})); sendpacket(packet(LAMP, {X, LEVEL}, {A1, 3}));"
			+ " log(\"between\"); sendpacket(packet(TEST, {S}, {\"hi\"}));"
			+ " log(\"REC[\" + sendpacketandwait(packet(RECORD, {COMMAND}, {\"STOP\"})) + \"]\"); sendpacket(packet(TEST, {S}, {\"off\"}));"
			+ " sendpacket(packet(RECORD, {COMMAND}, {\"START\"})); sendpacket(packet(TEST, {S}, {\"new\"}));"
			+ " log(\"REC2[\" + sendpacketandwait(packet(RECORD, {COMMAND}, {\"STOP\"})) + \"]\"); end\nend ellavo.\n");
		// SOURCE is a relative name, found through the child's working directory, which is set to
		// dir.
		Files.writeString(dir.resolve("rec.ELLAVO"), "SOURCE=rec.GIM\nUSER_LOG=TRUE\nERROR_LOG=TRUE\n");
		Path out = dir.resolve("out.txt");
		// Runs EllaVoLaunch in a new JVM on this test's class path, working in dir, with output
		// and errors both going to out.txt.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"EllaVo.EllaVoLaunch", "rec").directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		try
		{
			// Polls every 100 ms for up to 15 s until the second recording appears.
			long end = System.currentTimeMillis() + 15000;
			while (!Files.readString(out).contains("REC2[") && System.currentTimeMillis() < end)
				Thread.sleep(100);
			// Recorded lines end with CR LF, and the packet call is written in upper case as
			// PACKET.
			assertTrue(Files.readString(out).contains("REC[sendpacket(PACKET(LAMP, {X, LEVEL}, {A1, 3}));\r\n"
				+ "sendpacket(PACKET(TEST, {S}, {\"hi\"}));\r\n]"), Files.readString(out));
			assertTrue(Files.readString(out).contains("REC2[sendpacket(PACKET(TEST, {S}, {\"new\"}));\r\n]"), "STOP ends it");
		}
		finally
		{
			// Kills the child whether the test passes or not, and waits for it to end.
			child.destroyForcibly().waitFor();
		}
	}

	@Test
	void wireFormKeepsEveryValueKindAndTypesThePacket() throws Exception
	{
		// One value of each kind, among them a negative number beyond 16 bits, a string with
		// embedded quotes, and two X10 forms, one with a unit and one with a house only.
		Value[] values = { new ValueBoolean(true), new ValueCommand("DIM"), new ValueDate("29/2/28"), new ValueDay("SUNDAY"),
			new ValueIdent("KITCHEN"), new ValueMonth("DECEMBER"), new ValueNumber(-70000), new ValueString("a \"b\""),
			new ValueTime("23:59:58"), new ValueX10("P16"), new ValueX10("C") };
		Packet p = new Packet();
		p.setType("WIRE");
		p.setSource("SRC");
		p.setDest("DST");
		for (int i = 0; i < values.length; i++)
			p.addSegment("T" + i, values[i]);
		// Encodes and decodes, then getPacketType turns the generic packet into its typed form.
		Packet back = new Packet(p.getBytes()).getPacketType();
		assertEquals("WIRE", back.getType());
		assertEquals("SRC", back.getSource());
		assertEquals("DST", back.getDest());
		assertEquals(p.getID(), back.getID());
		for (int i = 0; i < values.length; i++)
		{
			assertEquals("T" + i, back.getTags().get(i));
			// Same class and same ELLAVO text for each segment, so no value is turned into another
			// kind.
			assertSame(values[i].getClass(), back.getValue(i).getClass(), "T" + i);
			assertEquals(values[i].toELLAVO(), back.getValue(i).toELLAVO(), "T" + i);
		}
		// a 20-character type keeps to its field; a value that cannot be packed leaves the rest intact
		p.setType("KITCHEN_LIGHT_SENSOR");
		Packet cut = new Packet(p.getBytes());
		// Trace: "KITCHEN_LIGHT_SENSOR" has 20 characters and comes back as its first 19, while
		// the source still reads SRC, so the type did not spill into the next field.
		assertEquals("KITCHEN_LIGHT_SENSO SRC", cut.getType() + " " + cut.getSource());
		Packet odd = new Packet();
		odd.addSegment("L", new ValueList());
		odd.addSegment("N", new ValueNumber(5));
		// The empty list cannot be packed, yet N, added after it, still decodes as 5.
		assertEquals(5, new Packet(odd.getBytes()).getValue("N").getNumber());
		Packet[] typed = { new EllavoPacket(new ValueString("SHUTDOWN")),
			new ConnectionPacket(new ValueIdent("STATUS_REQUEST"), new ValueNumber(5001)),
			new X10addressPacket(new ValueX10("B7")),
			new X10functionPacket(new ValueX10("B"), new ValueCommand("DIM"), new ValueNumber(4)) };
		for (Packet t : typed)
		{
			Packet generic = new Packet(t.getBytes());
			Packet b = generic.getPacketType();
			// Decoding picks the subclass from the bytes, so each typed packet comes back as its
			// own class.
			assertSame(t.getClass(), b.getClass());
			assertEquals(t.getValues().toString(), b.getValues().toString());
		}
		X10functionPacket f = (X10functionPacket) new Packet(typed[3].getBytes()).getPacketType();
		assertEquals("B DIM 4", f.getX10() + " " + f.getCommand() + " " + f.getDims());
	}

	@Test
	void portInUseDroppedConnectionAndOtherDestination() throws Exception
	{
		TestSupport.startLog();
		// Both sockets stay open for the whole block, so the gateways asked to use those ports
		// cannot bind.
		try (ServerSocket busy = new ServerSocket(0);
			 DatagramSocket busyUdp = new DatagramSocket(0, InetAddress.getLocalHost()))
		{
			int p = freePort();
			SystemModel s = run("start begin interface(TCP, " + busy.getLocalPort() + "); interface(UDP, " + busyUdp.getLocalPort()
				+ "); interface(TCP, " + p + ", DEST); log(\"started\"); end\ncontrol <TEST> [TRUE] log(\"S got \" + INPUTPACKET.NUM);");
			assertTrue(waitFor("started", 5000));
			assertTrue(waitFor("Failed to activate TCP gateway.", 1000));
			assertTrue(waitFor("Failed to activated UDP gateway.", 1000));
			// The gateway on p is the only one that opened.
			assertEquals(1, s.getInputGateways().size(), "only the gateway that opened is joined");
			// a peer that connects and goes away is closed and dropped; the gateway serves the next
			Socket gone = new Socket(InetAddress.getLoopbackAddress(), p);
			int goneLocal = gone.getLocalPort();
			gone.close();
			assertTrue(waitFor("TCP connection to 127.0.0.1:" + goneLocal + " closed.", 5000));
			TCPGateway peer = new TCPGateway();
			peer.initialize(null);
			peer.connect(InetAddress.getLoopbackAddress(), p);
			Packet other = new Packet();
			other.setType("TEST");
			// ELSEWHERE differs from the gateway's label, while "dest" matches DEST only when case
			// is ignored.
			other.setDest("ELSEWHERE");
			other.addSegment("NUM", new ValueNumber(1));
			peer.transmitPacket(other);
			Packet mine = new Packet();
			mine.setType("TEST");
			mine.setDest("dest");
			mine.addSegment("NUM", new ValueNumber(2));
			peer.transmitPacket(mine);
			assertTrue(waitFor("S got 2", 5000), "destination matches ignoring case");
			assertEquals(0, count("S got 1"), "a packet for another destination is not taken");
		}
	}
}
