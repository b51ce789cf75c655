/*
 * Lets the user choose a serial port for the sticky input, opens it, and keeps class-wide lists of
 * panels that react to that input. The constructor fills the combo box with serial ports reported
 * by gnu.io. Each combo selection is written to the static portString, which setupCommPort later
 * reads to open the port and attach a SerialListener for CTS and DSR changes. The panel lists are
 * static and are changed only through synchronized static methods, so every dialog shares them
 * under the class lock. jumpToStickyPosition and PTTLockSwitch then reach every registered panel.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.MapControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SmallBankControlPanel;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;

public class CommPortDialog extends javax.swing.JDialog {

	/**
	 * Shared by all dialogs and kept after a dialog is disposed. It stays null until the combo box
	 * fires a selection, so getStickyPort and setupCommPort see null before then.
	 */
	private static String portString;

	private SerialPort serialPort;

	/**
	 * Each panel here is told to return to its sticky position; being a List, a panel added twice
	 * is called twice.
	 */
	private static List<MapControlPanel> controlledPanels = new ArrayList<MapControlPanel>();

	private static List<SmallBankControlPanel> bankPanels = new ArrayList<SmallBankControlPanel>();

	private static String lockSwitchName = "PTT LOCK";

	/**
	 * previous is the port name to preselect; if no serial port has that name, the combo keeps
	 * whatever it selected while being filled.
	 */
	public CommPortDialog(java.awt.Frame parent, String previous) {
		super(parent, true);

		setModal(true);

		// initComponents must run first so comboBoxPort exists with its listener attached before
		// ports are added; selections made while filling therefore also update portString.
		initComponents();
		this.setResizable(false);
		Enumeration ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			CommPortIdentifier cid = (CommPortIdentifier) ports.nextElement();
			if (cid.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				comboBoxPort.addItem(cid.getName());
				if (cid.getName().equals(previous)) {
					comboBoxPort.setSelectedItem(cid.getName());
				}
			}
		}

	}

	private void initComponents() {
		jLabel1 = new javax.swing.JLabel();
		comboBoxPort = new javax.swing.JComboBox<String>();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setLocationByPlatform(true);

		jLabel1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
		jLabel1.setText("Select 'Sticky' Port");

		comboBoxPort.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				comboBoxPortActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(
												layout.createSequentialGroup()
														.addGap(37, 37, 37)
														.addComponent(jLabel1))
										.addGroup(
												layout.createSequentialGroup()
														.addGap(64, 64, 64)
														.addComponent(
																comboBoxPort,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(33, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGap(19, 19, 19)
						.addComponent(jLabel1)
						.addGap(18, 18, 18)
						.addComponent(comboBoxPort,
								javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap(28, Short.MAX_VALUE)));

		pack();
	}

	public synchronized static void addStickyWidget(MapControlPanel panel) {

		controlledPanels.add(panel);
	}

	public synchronized static void removeStickyWidget(MapControlPanel panel) {

		controlledPanels.remove(panel);
	}

	/**
	 * Runs under the class lock, so no other thread can add or remove panels while the loop walks
	 * the list.
	 */
	public synchronized static void jumpToStickyPosition() {

		for (MapControlPanel panel : controlledPanels) {

			panel.returnToStickyPosition();

		}
	}

	public synchronized static void addPTTLockSwitch(SmallBankControlPanel panel) {

		bankPanels.add(panel);
	}

	public synchronized static void removePTTLockSwitch(
			SmallBankControlPanel panel) {

		// removeIf, since a panel with several PTT LOCK positions is registered once for each.
		bankPanels.removeIf(p -> p == panel);
	}

	public synchronized static void PTTLockSwitch(boolean state) {

		for (SmallBankControlPanel panel : bankPanels) {

			panel.setPTTLockSwitch(panel.getSwitchName().split(
					"\u001e")[0], state);

		}
	}

	public static String getStickyPort() {

		return portString;

	}

	private void comboBoxPortActionPerformed(java.awt.event.ActionEvent evt) {
		portString = (String) comboBoxPort.getSelectedItem();

	}

	/**
	 * Opens the chosen port with a 2000 ms open timeout. Any failure, such as a null or unknown
	 * name or a port already in use, is caught and shown in an error box, and serialPort keeps its
	 * earlier value.
	 */
	public void setupCommPort() {

		try {

			CommPortIdentifier portID = CommPortIdentifier
					.getPortIdentifier(getStickyPort());

			serialPort = (SerialPort) portID
					.open("GH Client Sticky", 2000);

			System.out.println("opened " + portID);

			// The listener is added before CTS and DSR notifications are turned on, so the first
			// events already have a receiver.
			serialPort.addEventListener(new SerialListener(serialPort));

			serialPort.notifyOnCTS(true);

			serialPort.notifyOnDSR(true);

		} catch (Exception e) {

			JOptionPane.showMessageDialog(null, e, "alert",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Same steps as setupCommPort, but with a fixed port name that ignores the dialog's selection.
	 */
	public void setupDefaultCommPort() {

		try {

			CommPortIdentifier portID = CommPortIdentifier
					.getPortIdentifier("COM30");

			serialPort = (SerialPort) portID
					.open("GH Client Sticky", 2000);

			serialPort.addEventListener(new SerialListener(serialPort));

			serialPort.notifyOnCTS(true);

			serialPort.notifyOnDSR(true);

		} catch (Exception e) {

			JOptionPane.showMessageDialog(null, e, "Dafault Sticky COM30",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	// Variables declaration - do not modify
	private javax.swing.JComboBox<String> comboBoxPort;

	private javax.swing.JLabel jLabel1;

	// End of variables declaration

}
