/*
 * Undecorated, always-on-top frame that shows which target a rotary encoder currently points at
 * while its knob is turned. The caller feeds knob positions to setSelectedIndex, which picks an
 * entry from the choices list and relabels the frame, and reads the result through
 * getSelectedItem. Cancel replaces the selection with the string "Cancel" and disposes the frame.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.ISwitchControlPanel;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PhidgetRegistrationFrame extends javax.swing.JFrame {

	private final PhidgetRotaryMonitor.EncoderPhidgetWrapper wrapper;

	private final List<Object> choices;

	/**
	 * Holds the chosen target: a null current target is shown as "None", and "Cancel" marks a
	 * cancelled choice.
	 */
	private Object selectedItem = "Cancel";

	public PhidgetRegistrationFrame(PhidgetRotaryMonitor.EncoderPhidgetWrapper wrapper, List<Object> choices,
			Object currentTarget) {

		this.wrapper = wrapper;
		this.choices = choices;
		selectedItem = currentTarget;

		setUndecorated(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		initComponents();
		if (selectedItem instanceof ISwitchControlPanel) {
			ISwitchControlPanel p = (ISwitchControlPanel) selectedItem;
			setMessage(p.getSwitchName().split("\u001e")[0]);
		} else if (selectedItem instanceof RotorModel) {
			RotorModel m = (RotorModel) selectedItem;
			setMessage(m.getShortName());
		} else if (selectedItem instanceof PresetEntryFrame) {
			setMessage(selectedItem.toString());
		} else if (selectedItem == null) {
			setMessage("None");
		} else {
			setMessage(selectedItem.toString());
		}
		setAlwaysOnTop(true);
		// Passing null centres the frame on the screen.
		this.setLocationRelativeTo(null);

	}

	public void setMessage(String text) {
		// The HTML label centres the prompt and shows the target name in bold beneath it.
		messageLabel.setText("<html><center>Turn knob to select a target:<br><br><b>" + text
				+ "<br>");
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		messageLabel = new JLabel();
		jPanel1 = new JPanel();
		cancelButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(300, 200));
		addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				formFocusLost(evt);
			}
		});

		messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		messageLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		getContentPane().add(messageLabel, java.awt.BorderLayout.CENTER);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		jPanel1.add(cancelButton);

		getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

		pack();
	}

	public void setSelectedIndex(int index) {
		// The index wraps around the list: with 5 choices, index 7 selects entry 2. The index must
		// be non-negative and the list non-empty, since a negative remainder or a zero size makes
		// this line throw.
		selectedItem = choices.get(index % choices.size());
		if (selectedItem instanceof ISwitchControlPanel) {
			ISwitchControlPanel p = (ISwitchControlPanel) selectedItem;
			setMessage(p.getSwitchName().split("\u001e")[0]);
		} else if (selectedItem instanceof RotorModel) {
			RotorModel m = (RotorModel) selectedItem;
			setMessage(m.getShortName());
		} else {
			setMessage(selectedItem.toString());
		}
	}

	private void formFocusLost(java.awt.event.FocusEvent evt) {
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The string "Cancel" replaces the previous selection so the caller can tell that the user
		// backed out.
		selectedItem = "Cancel";
		dispose();
	}

	Object getSelectedItem() {
		return selectedItem;
	}

	// Variables declaration - do not modify
	private JButton cancelButton;

	private JPanel jPanel1;

	private JLabel messageLabel;

	// End of variables declaration

}
