/*
 * Modal dialog where the user enters a host address and TCP port, kept in settings.ini in the user
 * directory given by RotorUI under the keys n3fjpRadioPort and n3fjpIPAddress. Settings are read
 * from that file when the dialog is built and each time it is shown. They are written back each
 * time it is hidden and when OK succeeds. OK validates and commits the fields while Cancel only
 * hides, and callers read the outcome through getUserSelection and the values through getRadioPort
 * and getIPAddress.
 */
package com.lanlabex.gh_everyware;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

public class N3FJPConfigDialog extends JDialog {

	/**
	 * Values returned by getUserSelection.
	 */
	public static final int OK_OPTION = 1;

	public static final int CANCEL_OPTION = 0;

	/**
	 * VFO choices; the radio monitor starts with VFOA.
	 */
	public static final int VFOA = 1;

	public static final int VFOB = 2;

	public static final int VFO_SO2R = 3;

	/**
	 * Starts as cancel, so closing the dialog without pressing OK reports CANCEL_OPTION.
	 */
	private int returnVal = CANCEL_OPTION;

	/**
	 * Used until loadSettings reads the stored port, which itself falls back to 1100.
	 */
	private int radioPort = 1100;

	private InetAddress ipAddress = null;

	/** Creates the N3FJP configuration dialog and loads the saved settings. */
	public N3FJPConfigDialog(Frame parent, boolean modal) {
		super(parent, modal);
		Logging.Start(this.getClass().getName());

		// initComponents sits in finally so the widgets exist even when loading fails; the return
		// in the catch does not skip it.
		try {

			loadSettings();
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		} finally {
			initComponents();
		}
	}

	private void initComponents() {
		vfoButtonGroup = new ButtonGroup();
		okButton = new JButton();
		cancelButton = new JButton();
		radioIPField = new JTextField();
		tcpPortField = new JTextField();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		n3fjpMessageLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("N3FJP Configuration");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}
		});

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		// Shows the port loaded before the components were built; the address field is filled when
		// the window opens.
		tcpPortField.setText("" + radioPort);

		jLabel1.setText("IP Address");

		jLabel2.setText("TCP Port");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(GroupLayout.LEADING)
						.add(
								layout.createSequentialGroup().add(12, 12, 12)
										.add(okButton, GroupLayout.PREFERRED_SIZE,
												71, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(
												cancelButton,
												GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE).add(
												20, 20, 20))
						.add(
								layout.createSequentialGroup().addContainerGap().add(
										layout.createParallelGroup(GroupLayout.LEADING).add(jLabel2)
												.add(jLabel1)).add(46, 46, 46).add(
										layout.createParallelGroup(GroupLayout.TRAILING).add(
												GroupLayout.LEADING, radioIPField).add(
												GroupLayout.LEADING, tcpPortField)).addContainerGap())
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap(
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE).add(n3fjpMessageLabel,
												GroupLayout.PREFERRED_SIZE, 140,
												GroupLayout.PREFERRED_SIZE).add(35, 35, 35)));
		layout
				.setVerticalGroup(layout
						.createParallelGroup(GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.add(20, 20, 20)
										.add(
												layout.createParallelGroup(GroupLayout.BASELINE).add(
														jLabel1).add(
														radioIPField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)).addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED).add(
												layout.createParallelGroup(GroupLayout.BASELINE).add(
														tcpPortField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE).add(jLabel2))
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 63, Short.MAX_VALUE).add(
												n3fjpMessageLabel, GroupLayout.PREFERRED_SIZE, 25,
												GroupLayout.PREFERRED_SIZE).add(36, 36, 36).add(
												layout.createParallelGroup(GroupLayout.BASELINE).add(
														okButton).add(cancelButton)).addContainerGap()));

		pack();
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		returnVal = CANCEL_OPTION;
		setVisible(false);
	}

	/**
	 * The port is parsed and the address resolved before any field changes, so bad input leaves
	 * both stored values as they were and keeps the dialog open with an error message. returnVal
	 * is set before saving, so a failed write still reports OK, and the finally hides the dialog
	 * either way.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			int newRadioPort = Integer.parseInt(tcpPortField.getText());
			// Accepts a host name or a literal address; a name is resolved here and kept as an
			// InetAddress.
			ipAddress = InetAddress.getByName(radioIPField.getText());
			radioPort = newRadioPort;
			returnVal = OK_OPTION;

			try {
				saveSettings();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
				return;
			} finally {
				// Hiding goes through setVisible(false), which saves again.
				setVisible(false);
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, "Port must be integer");
			return;
		} catch (UnknownHostException nfe) {
			JOptionPane.showMessageDialog(this, "Could not resolve IP address", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

	private void formWindowOpened(java.awt.event.WindowEvent evt) {
		// Fills the address field from the value loaded in the constructor.
		radioIPField.setText("" + ipAddress.getHostAddress());
	}

	public int getUserSelection() {
		return returnVal;
	}

	public int getRadioPort() {
		return radioPort;
	}

	public InetAddress getIPAddress() {
		return ipAddress;
	}

	public void setN3FJPMessage(String s) {
		n3fjpMessageLabel.setText(s);
	}

	/**
	 * The file is read first and only the two port and address keys are replaced, so other
	 * settings kept in the same settings.ini survive the rewrite. A missing file is created empty
	 * before reading.
	 */
	public void saveSettings() throws FileNotFoundException, IOException {
		Properties prop = new Properties();
		File file = new File(RotorUI.getUserDirectory() + "settings.ini");

		if (!file.exists()) {
			file.createNewFile();

		}

		FileInputStream in = new FileInputStream(file);
		try {
			prop.load(in);
		} finally {
			in.close();
		}

		prop.put("n3fjpRadioPort", "" + radioPort);
		// Stores the numeric address text rather than the host name that was typed.
		prop.put("n3fjpIPAddress", "" + ipAddress.getHostAddress());

		FileOutputStream out = new FileOutputStream(file);
		try {
			prop.store(out, "");
		} finally {
			out.close();
		}
	}

	private void loadSettings() throws IOException {
		Properties prop = new Properties();
		File file = new File(RotorUI.getUserDirectory() + "settings.ini");
		if (!file.exists()) {
			file.createNewFile();
		}
		FileInputStream in = new FileInputStream(file);
		try {
			prop.load(in);
		} finally {
			in.close();
		}

		radioPort = Integer.parseInt(prop.getProperty("n3fjpRadioPort", "1100"));
		ipAddress = InetAddress.getByName(prop.getProperty("n3fjpIPAddress", "127.0.0.1"));

		// Writing back right after loading makes sure both keys are present in the file from then
		// on.
		saveSettings();
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		// Showing reloads the file and copies the values into both fields. The fields are set in
		// finally so they show the held values even when loading failed. Hiding saves the held
		// values, which OK has already updated and Cancel leaves unchanged.
		if (b) {
			try {
				loadSettings();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				radioIPField.setText("" + ipAddress.getHostAddress());
				tcpPortField.setText("" + radioPort);

			}
		} else {
			try {
				saveSettings();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// Variables declaration - do not modify
	private ButtonGroup vfoButtonGroup;

	private JButton cancelButton;

	private JLabel jLabel1;

	private JLabel jLabel2;

	private JLabel n3fjpMessageLabel;

	private JButton okButton;

	private JTextField radioIPField;

	private JTextField tcpPortField;

	// End of variables declaration

}
