/*
 * Builds a grid of buttons in which each button holds a list of values and a matching list of
 * tags, and a click wraps the two lists in a Packet that carries the panel's type string and
 * passes it to transmitPacket. Callers add buttons through addButton, which stores the two lists
 * in parallel Vectors and rebuilds the whole grid after each call. The canned setups set forced
 * row and column counts, clear the lists, and then add their buttons one by one. Resizing the
 * panel also rebuilds the grid from the stored lists.
 */
package EllaVo.GUI;

import EllaVo.Interface.BasicGateway;
import EllaVo.System.Packet.Packet;
import EllaVo.Value.Value;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueX10;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *	Standalone remote control creator
 *
 */
public class RemoteControlPanel extends BasicGUIPanel {
	
	/**
	 * Entry i of buttonList is the values list for button i, and entry i of tagList is its tags
	 * list, so both Vectors must stay the same length and in the same order.
	 */
	private Vector 	buttonList		= new Vector();
	private Vector 	tagList			= new Vector();
	/**
	 * Text of the header label, and the type stamped on every packet this panel sends.
	 */
	String 			sType			= "REMOTE";
	/**
	 * Zero means renderButtons computes the count from the number of buttons, and any other value
	 * overrides it.
	 */
	private int		forceRows;
	private int		forceColumns;

	private JPanel jPanel = new JPanel();
	private GridLayout gridLayout = new GridLayout();
	private BorderLayout borderLayout = new BorderLayout();
	private JLabel jLabel = new JLabel();

	public RemoteControlPanel() {
		this.forceRows			= 0;//autofill
		this.forceColumns		= 0;//autofill
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public RemoteControlPanel(BasicGateway g) {
		this();
		setGateway(g);
	}
	
	private void jbInit() throws Exception {
		this.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				this_componentResized(e);
			}
		});
		this.setLayout(borderLayout);
		jPanel.setLayout(gridLayout);
		jLabel.setBorder(BorderFactory.createEtchedBorder());
		jLabel.setText(sType);
		this.add(jPanel, BorderLayout.CENTER);
		this.add(jLabel, BorderLayout.NORTH);
	}

	//add a button
	public void addButton(Value value) {
		addButton(value, "BUTTON");
	}
	public void addButton(ArrayList values, ArrayList tags) {
		// The duplicate check compares values lists element by element with equals, so a button
		// whose values equal an existing one is skipped together with its tags. The grid is
		// rebuilt either way.
		if(!buttonList.contains(values)) {
			buttonList.add(values);
			tagList.add(tags);
		}
		renderButtons();
	}
	public void addButton(Value value, String tag) {
		ArrayList values = new ArrayList();
		values.add(value);
		ArrayList tags = new ArrayList();
		tags.add(tag);
		addButton(values,tags);
	}

	//clear all buttons
	public void resetButtons() {
		// Replaces both Vectors but leaves the visible buttons in place until the next
		// renderButtons call, which the next addButton triggers.
		buttonList = new Vector(); 
		tagList = new Vector();
	}
	

	
	/*canned buttons below (quick predefined button setups)
	* a routine way of setting the buttons for the desired behaviour
	*/
	public void setButtonsMediaControl() {
		// Thirty-five buttons go into a forced 6 by 6 grid, so one cell stays empty, and they are
		// added row by row in display order.
		this.forceRows			= 6;
		this.forceColumns		= 6;
		resetButtons();
		addButton(new ValueNumber(1), "COMMAND");
		addButton(new ValueNumber(2), "COMMAND");
		addButton(new ValueNumber(3), "COMMAND");
		addButton(new ValueString("TITLE"), "COMMAND");
		addButton(new ValueString("UP"), "COMMAND");
		addButton(new ValueString("DISPLAY"), "COMMAND");
		addButton(new ValueNumber(4), "COMMAND");
		addButton(new ValueNumber(5), "COMMAND");
		addButton(new ValueNumber(6), "COMMAND");
		addButton(new ValueString("LEFT"), "COMMAND");
		addButton(new ValueString("MENU"), "COMMAND");
		addButton(new ValueString("RIGHT"), "COMMAND");
		addButton(new ValueNumber(7), "COMMAND");
		addButton(new ValueNumber(8), "COMMAND");
		addButton(new ValueNumber(9), "COMMAND");
		addButton(new ValueString("SUBTITLE"), "COMMAND");
		addButton(new ValueString("DOWN"), "COMMAND");
		addButton(new ValueString("EXIT"), "COMMAND");
		addButton(new ValueString("AB"), "COMMAND");
		addButton(new ValueNumber(0), "COMMAND");
		addButton(new ValueString("ENTER"), "COMMAND");
		addButton(new ValueString("VOLDOWN"), "COMMAND");
		addButton(new ValueString("MUTE"), "COMMAND");
		addButton(new ValueString("VOLUP"), "COMMAND");
		addButton(new ValueString("RW"), "COMMAND");
		addButton(new ValueString("PLAY"), "COMMAND");
		addButton(new ValueString("PAUSE"), "COMMAND");
		addButton(new ValueString("STOP"), "COMMAND");
		addButton(new ValueString("RECORD"), "COMMAND");
		addButton(new ValueString("FF"), "COMMAND");
		addButton(new ValueString("POWER"), "COMMAND");
		addButton(new ValueString("RECALL"), "COMMAND");
		addButton(new ValueString("SKIPDOWN"), "COMMAND");
		addButton(new ValueString("RETURN"), "COMMAND");
		addButton(new ValueString("SKIPUP"), "COMMAND");
	}
	public void setButtonsX10(char housecode, int min, int max) {
		ArrayList values;
		ArrayList tags;
		// Each unit gets an ON and an OFF button, and DIM and BRIGHT add two more, so rows = units
		// + 1 in two columns. For example, min 1 and max 4 give 10 buttons in 5 rows.
		this.forceRows			= max-min+2;
		this.forceColumns		= 2;
		resetButtons();
		// If max is below min, no unit buttons are added and forceRows ends up 1 or less, which
		// renderButtons treats as autofill or clamps to 1.
		for(int i = min; i <= max; ++i) { 
			values = new ArrayList();
			values.add(new ValueX10(housecode, i));
			values.add(new ValueCommand("ON"));
			tags = new ArrayList();
			tags.add("ADDRESS");
			tags.add("COMMAND");
			addButton(values, tags); 
			values = new ArrayList();
			values.add(new ValueX10(housecode, i));
			values.add(new ValueCommand("OFF")); 
			tags = new ArrayList();
			tags.add("ADDRESS");
			tags.add("COMMAND");
			addButton(values, tags); 
		}
		
		// DIM and BRIGHT address unit 0 with a step value of 5 under the DIMS tag, and they list
		// the command before the address, unlike ON and OFF.
		values = new ArrayList();//DIM/BRIGHT
		values.add(new ValueCommand("DIM"));
		values.add(new ValueX10(housecode, 0));
		values.add(new ValueNumber(5));
		tags = new ArrayList();
		tags.add("COMMAND");
		tags.add("ADDRESS");
		tags.add("DIMS");
		addButton(values, tags);
		values = new ArrayList();
		values.add(new ValueCommand("BRIGHT"));
		values.add(new ValueX10(housecode, 0));
		values.add(new ValueNumber(5));
		tags = new ArrayList();
		tags.add("COMMAND");
		tags.add("ADDRESS");
		tags.add("DIMS");
		addButton(values, tags);
	}

	public String getType() {
		return sType;
	}
	public void setType(String type) {
		sType = type;
		// The click listeners read sType when a button is pressed, so a new type also applies to
		// buttons that already exist.
		jLabel.setText(sType);
	}
	
	private void renderButtons() {//autofill the buttons as equal number of rows and columns as possible, forced rows and/or columns also possible
		jPanel.removeAll();//clear the old interface
		int cells = buttonList.size();
		// The grid aims to be square, so 10 cells give ceil(sqrt(10)) = 4 rows.
		int rows = (int)Math.ceil(Math.sqrt(cells));
		if(forceRows != 0) rows = forceRows;
		// Guards against 0 cells and against a negative forced row count.
		if(rows<1)rows=1;
		int columns;
		// Shrink the column count while one fewer column still holds every cell, so 10 cells give
		// rows = 4 and columns = 3. With no cells the loop stops at 0 columns.
		for(columns=rows; ((rows*(columns-1)) >= (cells)); --columns) ;
		// A forced column count replaces the computed one even if rows times columns is less than
		// the number of cells.
		if(forceColumns != 0)  columns = forceColumns;
		for(int i = 0; i < cells; ++i) {
			// The label is the values list's toString, and the button holds the same list objects
			// that the Vectors store.
			JButton b = new JButtonSpecial(buttonList.get(i).toString(), (ArrayList)tagList.get(i), (ArrayList)buttonList.get(i));
			b.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 10));
			b.setMargin(new Insets(2,2,2,2)); 
			b.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads the lists from the clicked button itself, so one listener body serves
					// every button. Tags come first and values second in the Packet constructor.
					Packet p = new Packet(((JButtonSpecial)e.getSource()).tags,((JButtonSpecial)e.getSource()).values);//form and send packet to gateway object via 'transmit'
					p.setType(sType);
					transmitPacket(p);
				}
			});
			jPanel.add(b);
		}	
		gridLayout.setColumns(columns);
		gridLayout.setRows(rows);
		// Re-lays out the panel so that the rebuilt buttons and the new grid size take effect.
		validate();
	}
	
	final void this_componentResized(ComponentEvent e) {
		// Each resize discards every button and creates new ones with new listeners.
		renderButtons();
	}
}
