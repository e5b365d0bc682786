/*
 * Swing button that keeps a list of tags and a matching list of values alongside its label.
 */
package EllaVo.GUI;

import java.util.ArrayList;

import javax.swing.JButton;

class JButtonSpecial extends JButton {
	ArrayList 		tags;
	ArrayList 		values;

	JButtonSpecial(String s, ArrayList tags, ArrayList values) {
		super(s);
		this.tags 		= tags;
		this.values 	= values;
	}
}
