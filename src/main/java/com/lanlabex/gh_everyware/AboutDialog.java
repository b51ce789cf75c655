/*
 * Builds HTML title text and shows it at once in a modal information box with the rotor UI's icon;
 * the constructor does all the work, so nothing else needs to be called.
 */
package com.lanlabex.gh_everyware;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AboutDialog extends JOptionPane {

	public AboutDialog(JFrame parent) {
		Logging.Start(this.getClass().getName());
		String message = "<HTML><H1>GH Everyware <BR>Client</H1><BR>" +
				"<H3>Version 2.7.9   <BR><BR>" +
				"</H3><H3>http://www.vendor.example</H3></HTML>";
		
		JOptionPane.showMessageDialog(parent, message, "About", JOptionPane.INFORMATION_MESSAGE, RotorUI.IMAGE_ICON);		
	}
}
