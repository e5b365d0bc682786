/*
 * Opens a window with the tabbed log panel in the centre, a west-side panel for entering a port
 * and an IP address, a toggle at the bottom that hides or shows that panel, and a shutdown button
 * at the top. The constructor points every log tab at a new local debug gateway. Pressing Connect,
 * or starting with -a or -autoconnect, switches the tabs to the single shared TCP gateway instead.
 * The TCP gateway field is created and initialized before the later field initializers run. The
 * shutdown button sends a SHUTDOWN packet both through Debug and through the TCP gateway.
 */
package EllaVo.GUIApplication;

import EllaVo.Debug;
import EllaVo.GUI.TabbedLogPanel;
import EllaVo.Interface.Gateway.LocalDebugGateway;
import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.System.Packet.EllavoPacket;
import EllaVo.Value.ValueString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *	A composite of the TabbedLogPanel Centered into the JFrame, with some
 *  extra buttons for those special connection cases
 *
 */
public class LogViewer extends JFrame {
	/**
	 * One gateway object is reused for every Connect press and for autoconnect.
	 */
	private TCPGateway tcp = new TCPGateway();
	{
		//the gateway is initialized before the remaining components are built
		tcp.initialize(null);
	}
	/**
	 * Tracks whether panelConnect is currently in the content pane, so that the toggle knows
	 * whether to remove or add it.
	 */
	private boolean bConnectPanelVisible = true;
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel panelConnect = new JPanel();
	private TabbedLogPanel tabbedLogPanel = new TabbedLogPanel();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel jPanel1 = new JPanel();
	private GridLayout gridLayout1 = new GridLayout();
	private JLabel labelTitle = new JLabel();
	private JButton buttonConnect = new JButton();
	private JTextField textfieldIP = new JTextField();
	private JPanel panelIP = new JPanel();
	private JLabel labelIP = new JLabel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private JTextField textfieldPort = new JTextField();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel panelPort = new JPanel();
	private JLabel labelPort = new JLabel();
	private JButton jButtonConnectionView = new JButton();
	private JButton jButtonQuit = new JButton();

	
	public LogViewer() {
		super();
		try {
			jbInit();
			Debug.onYesLevel(1);
			Debug.onYesLevel(2);
			Debug.onYesLevel(3);
			Debug.onYesLevel(4);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// This call sits outside the try block, so the tabs start on a local debug gateway even if
		// building the window threw.
		localDebugConnection();
	}
	public static void main(String[] args) {
		// With no arguments or more than one argument, the viewer starts in local mode with the
		// connect panel shown. A single argument that matches neither option creates no window.
		if((args == null) || (args.length != 1 )) { //no args given
			new LogViewer();
		} else {//some args where given, we need to test to see how they match
			if(args[0].equalsIgnoreCase("-localhost") || args[0].equalsIgnoreCase("-l")) {
				LogViewer logViewer = new LogViewer();
				logViewer.removeConnectButton();
				// The connect controls are removed and the tabs get a new LocalDebugGateway, in
				// addition to the one the constructor already set.
				logViewer.localDebugConnection();//autmatically connect if args say so
			} else if(args[0].equalsIgnoreCase("-autoconnect") || args[0].equalsIgnoreCase("-a")) {
				LogViewer logViewer = new LogViewer();
				logViewer.removeConnectButton();
				// The auto-connect thread is started before the tabs are switched to the TCP
				// gateway.
				logViewer.tcp.autoConnectThread();//autmatically connect if args say so
				logViewer.tabbedLogPanel.setGateway(logViewer.tcp);
			}
		}
	}
	private void removeConnectButton() {
		// Only the toggle and the connect panel are removed, and the shutdown button stays.
		getContentPane().remove(jButtonConnectionView);
		removeConnectPanel();
	}
	private void removeConnectPanel() {
		getContentPane().remove(panelConnect);
		// show() is called after each change to the content pane so that the frame is displayed
		// again.
		show();
	}
	private void addConnectPanel() {
		getContentPane().add(panelConnect, BorderLayout.WEST);
		show();
	}
	private void localDebugConnection() {
		// Each call creates a new LocalDebugGateway.
		tabbedLogPanel.setGateway(new LocalDebugGateway());
	}
	private void remoteDebugConnection() {
		tabbedLogPanel.setGateway(tcp);
	}
	private void jbInit() throws Exception {
		// Closing this window disposes only this frame and does not exit the JVM.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setTitle("Log Viewer");
		this.getContentPane().setLayout(borderLayout1);
		panelConnect.setMinimumSize(new Dimension(100, 10));
		panelConnect.setPreferredSize(new Dimension(100, 10));
		panelConnect.setLayout(flowLayout1);
		jPanel1.setLayout(gridLayout1);
		// Four rows, filled below in this order: title, port, IP, and the Connect button.
		gridLayout1.setRows(4);
		gridLayout1.setColumns(1);
		gridLayout1.setVgap(5);
		labelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 15));
		labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		labelTitle.setText("ELLAVO");
		buttonConnect.setText("Connect");
		buttonConnect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonConnect_actionPerformed(e);
			}
		});
		textfieldIP.setMinimumSize(new Dimension(50, 21));
		textfieldIP.setPreferredSize(new Dimension(50, 21));
		panelIP.setLayout(borderLayout3);
		panelIP.setMinimumSize(new Dimension(100, 31));
		labelIP.setMaximumSize(new Dimension(16, 17));
		labelIP.setMinimumSize(new Dimension(16, 17));
		labelIP.setPreferredSize(new Dimension(16, 17));
		labelIP.setText("IP");
		textfieldPort.setMinimumSize(new Dimension(50, 21));
		textfieldPort.setPreferredSize(new Dimension(50, 21));
		// The port field starts at 5879, and Connect parses whatever text the field holds at click
		// time.
		textfieldPort.setText("5879");
		panelPort.setLayout(borderLayout2);
		panelPort.setMinimumSize(new Dimension(100, 31));
		labelPort.setMaximumSize(new Dimension(27, 17));
		labelPort.setMinimumSize(new Dimension(27, 17));
		labelPort.setPreferredSize(new Dimension(27, 17));
		labelPort.setText("Port");
		jButtonConnectionView.setBorder(BorderFactory.createLineBorder(Color.black));
		jButtonConnectionView.setText("Connection View");
		jButtonConnectionView.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonConnectionView_actionPerformed(e);
			}
		});
		jButtonQuit.setBorder(BorderFactory.createLineBorder(Color.black));
		jButtonQuit.setToolTipText("");
		jButtonQuit.setText("Stop ELLAVO");
		jButtonQuit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonQuit_actionPerformed(e);
			}
		});
		// Final layout: connect panel on the west, log tabs in the centre, connection toggle on
		// the south, and shutdown button on the north.
		this.getContentPane().add(panelConnect, BorderLayout.WEST);
		panelConnect.add(jPanel1, null);
		jPanel1.add(labelTitle, null);
		jPanel1.add(panelPort, null);
		panelPort.add(labelPort, BorderLayout.WEST);
		panelPort.add(textfieldPort, BorderLayout.CENTER);
		jPanel1.add(panelIP, null);
		panelIP.add(labelIP, BorderLayout.WEST);
		panelIP.add(textfieldIP,  BorderLayout.CENTER);
		jPanel1.add(buttonConnect, null);
		this.getContentPane().add(tabbedLogPanel, BorderLayout.CENTER);
		this.getContentPane().add(jButtonConnectionView, BorderLayout.SOUTH);
		this.getContentPane().add(jButtonQuit, BorderLayout.NORTH);
		// The window opens at a random position, with x and y each between 0 and 599.
		this.setLocation(new Random().nextInt(600),new Random().nextInt(600));
		this.setSize(500, 500);
		this.setVisible(true);
		this.show();
	}
	final void jButtonConnectionView_actionPerformed(ActionEvent e) {//hide/display the port/ip setup
		if(bConnectPanelVisible) {
			removeConnectPanel();
			bConnectPanelVisible = false;
		} else {
			addConnectPanel();
			bConnectPanelVisible = true;
		}
	}
	final void buttonConnect_actionPerformed(ActionEvent e) {
		try {
			//if there is no ip then fill in with local host
			if(textfieldIP.getText().equals("")) {
				// A non-numeric port throws NumberFormatException before any connect attempt, and
				// the catch below reports it in the same way as a failed connection.
				tcp.connect(InetAddress.getLocalHost(), Integer.parseInt(textfieldPort.getText()));
				// The tabs switch to the TCP gateway only after connect returns without throwing.
				tabbedLogPanel.setGateway(tcp);
			} else {
				tcp.connect(InetAddress.getByName(textfieldIP.getText()), Integer.parseInt(textfieldPort.getText()));
				tabbedLogPanel.setGateway(tcp);
			}
		} catch (Exception ex) {
			// Any failure leaves the tabs on whichever gateway they already had.
			JOptionPane.showMessageDialog(this, "Unable to connect: " + ex, "Connection View", JOptionPane.ERROR_MESSAGE);
		}
	}
	final void jButtonQuit_actionPerformed(ActionEvent e) {
		int result = JOptionPane.showConfirmDialog(this, "Do you want to terminate the ELLAVO execution process?", "Shutdown ELLAVO?", JOptionPane.YES_NO_OPTION);
		// Nothing is sent unless the user chooses Yes.
		if(result == JOptionPane.YES_OPTION) {
			//send the shutdown command to local and remote
			Debug.transmitPacket(new EllavoPacket(new ValueString("SHUTDOWN")));
			// A separate packet object is built for the TCP gateway rather than reusing the one
			// passed to Debug.
			tcp.transmitPacket(new EllavoPacket(new ValueString("SHUTDOWN")));
		}
	}
}
