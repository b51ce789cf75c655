/*
 * One row of a tornado tuner control: it shows a rotor's name, its heading, and counter-clockwise
 * and clockwise buttons. Each button press builds a command string and passes it as an ActionEvent
 * to the shared ConnectionManager instance. The Calibrate popup on the heading field hands the
 * rotor name to the parent panel. setDisplay turns a numeric heading message into a three-digit
 * display. setParentTuner must be called before any button or menu use, since those handlers
 * dereference parentPanel.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.ConnectionManager;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TornadoTunerRotorPanel extends JPanel
{
	/**
	 * ASCII unit separator (0x1F), placed between the fields of outgoing command strings.
	 */
	public static final String US = "\u001f";
	public static final String GS = "\u001d";
	/**
	 * Zero-pads whole numbers to three digits and rounds any fraction, so 45.0 shows as "045" and
	 * 359.6 as "360".
	 */
	private static java.text.NumberFormat fmt = new java.text.DecimalFormat(
			"000");

	private TornadoTunerControlPanel parentPanel;

	private javax.swing.JMenuItem calibrateMenuItem;
	private javax.swing.JButton ccwButton;
	private javax.swing.JButton cwButton;
	private javax.swing.JTextField headingTextField;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JPopupMenu tornadoPopup;

	/** Creates new form TornadoTunerRotorPanel */
	public TornadoTunerRotorPanel()
	{
		initComponents();
	}

	/**
	 * Keeps the component name and the label in step: commands send getName(), while calibration
	 * sends the label text.
	 */
	public void setName(String name)
	{
		super.setName(name);
		nameLabel.setText(name);
	}

	public void setParentTuner(TornadoTunerControlPanel panel)
	{
		parentPanel = panel;
	}

	private void initComponents()
	{
		tornadoPopup = new javax.swing.JPopupMenu();
		calibrateMenuItem = new javax.swing.JMenuItem();
		nameLabel = new javax.swing.JLabel();
		ccwButton = new javax.swing.JButton();
		headingTextField = new javax.swing.JTextField();
		cwButton = new javax.swing.JButton();

		calibrateMenuItem.setText("Calibrate");
		calibrateMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				calibrateMenuItemActionPerformed(evt);
			}
		});

		tornadoPopup.add(calibrateMenuItem);

		// Caps the row height at 23 pixels but lets it stretch to any width.
		setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 23));
		setLayout(new javax.swing.BoxLayout(this,
				javax.swing.BoxLayout.LINE_AXIS));

		nameLabel.setText("--");
		nameLabel.setMinimumSize(new java.awt.Dimension(100, 14));
		nameLabel.setPreferredSize(new java.awt.Dimension(100, 14));
		add(nameLabel);

		ccwButton.setText("<<");
		ccwButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				ccwButtonActionPerformed(evt);
			}
		});
		add(ccwButton);

		headingTextField.setBackground(new java.awt.Color(0, 0, 0));
		headingTextField.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		headingTextField.setForeground(new java.awt.Color(255, 255, 102));
		headingTextField.setHorizontalAlignment(SwingConstants.CENTER);
		headingTextField.setText("--");
		headingTextField.setComponentPopupMenu(tornadoPopup);
		headingTextField.setPreferredSize(new Dimension(25, 20));
		add(headingTextField);

		cwButton.setText(">>");
		cwButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cwButtonActionPerformed(evt);
			}
		});
		add(cwButton);
	}

	private void ccwButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Sends fields joined by US, e.g. TORNADOTURN, switch name, rotor name, CCW.
		ConnectionManager
				.getInstance()
				.actionPerformed(
						new java.awt.event.ActionEvent(this,
								847838,
								"TORNADOTURN" + US
										+ parentPanel.getSwitchName() + US
										+ getName() + US + "CCW"));
	}

	private void cwButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		ConnectionManager
				.getInstance()
				.actionPerformed(
						new java.awt.event.ActionEvent(this,
								847838,
								"TORNADOTURN" + US
										+ parentPanel.getSwitchName() + US
										+ getName() + US + "CW"));
	}

	private void calibrateMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Sends "--" if setName was never called.
		parentPanel.doCalibration(nameLabel.getText());
	}

	void setDisplay(String message)
	{
		try
		{
			double heading = java.lang.Double.parseDouble(message);
			String sheading = fmt.format(heading);

			headingTextField.setText(sheading);
		}
		catch (NumberFormatException nfe)
		{
			// Non-numeric messages only log the error and leave the previous heading shown.
			nfe.printStackTrace();
		}

	}
}
