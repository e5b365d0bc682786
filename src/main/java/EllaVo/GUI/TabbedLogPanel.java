/*
 * Builds a tabbed pane of six LogPanels, each created with a name and a numeric id and some with
 * their own text colour. The panels are also kept in a Vector, so that a single setGateway call
 * passes the same gateway to every tab.
 */
package EllaVo.GUI;

import EllaVo.Interface.BasicGateway;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 *	A collector for all the LogPanels, one tab each
 *
 */
public class TabbedLogPanel extends JTabbedPane {
	private Vector vPanels = new Vector();
	/**
	 * The constructor replaces both field-initialised panels before any tab is added, so these
	 * first instances never appear.
	 */
	private LogPanel MasterPanel = new LogPanel();
	private LogPanel PacketPanel = new LogPanel();

	public TabbedLogPanel() {
		try {
			jbInit();

			//add application tabs
			LogPanel panel = null;

			MasterPanel = new LogPanel("Master", 0);
			vPanels.add(MasterPanel);
			this.add(MasterPanel, "Master");

			panel = new LogPanel("System", 1);
			vPanels.add(panel);
			this.add(panel, "System");
			
			panel = new LogPanel("Error", 2);
			panel.setColor(Color.red);
			vPanels.add(panel);
			this.add(panel, "Error");

			panel = new LogPanel("User", 3);
			panel.setColor(Color.blue);
			vPanels.add(panel);
			this.add(panel, "User");

			panel = new LogPanel("Execution", 4);
			panel.setColor(Color.darkGray);
			vPanels.add(panel);
			this.add(panel, "Execution");

			// The Packets tab uses id 101 instead of continuing the 0 to 4 sequence used by the
			// other tabs.
			PacketPanel = new LogPanel("Packets", 101);
			PacketPanel.setColor(Color.magenta);
			vPanels.add(PacketPanel);
			this.add(PacketPanel, "Packets");
			
			//finish
			setEnabled(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
	}

	public void setGateway(BasicGateway g) {
		// Goes through the panels in the order they were added, which is the tab order.
		for(int i = 0; i < vPanels.size(); ++i) {
			((LogPanel)vPanels.get(i)).setGateway(g);
		}
	}
}
