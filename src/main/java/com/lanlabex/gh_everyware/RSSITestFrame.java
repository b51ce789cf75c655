/*
 * Lists devices and their signal strength (RSSI, dBm) in a read-only text area, refreshed from
 * comma separated records passed to setRSSITestData. Records are kept in testDevices, one per
 * identifier and name pair, and the whole list is redrawn after each update. Clear empties both
 * the list and the text. The Show All box controls whether devices reporting 0 are listed. main
 * sets the Nimbus look and feel if it is installed and opens the frame on the event thread.
 */
package com.lanlabex.gh_everyware;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class RSSITestFrame extends JFrame {

    /**
     * Each entry is a split record: identifier, device name, RSSI.
     */
    List<String[]> testDevices = new ArrayList<String[]>();
    /**
     * Creates new form RSSITestFrame
     */
    public RSSITestFrame() {
        initComponents();
        // Takes its icon from the running RotorUI instance.
        this.setIconImage(RotorUI.getInstance().getIconImage());
        this.setTitle("Device RSSI Test");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

		jPanel1 = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane();
		jTextArea1 = new javax.swing.JTextArea();
		jButtonClear = new javax.swing.JButton();
		jCheckShowAll = new javax.swing.JCheckBox();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jTextArea1.setEditable(false);
		jTextArea1.setColumns(20);
		jTextArea1.setFont(new java.awt.Font("Arial Rounded MT Bold", 0, 24)); // NOI18N
		jTextArea1.setRows(5);
		jTextArea1.setAutoscrolls(false);
		jTextArea1.setFocusable(false);
		jScrollPane2.setViewportView(jTextArea1);

		jButtonClear.setText("Clear");
		jButtonClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonClearActionPerformed(evt);
			}
		});

		jCheckShowAll.setText("Show All");

		// Text area on top, with Clear and Show All on one baseline row below it. jPanel1 is
		// placed, empty, at the bottom.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGap(28, 28, 28).addComponent(
						jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE,
						548, Short.MAX_VALUE).addContainerGap()).addGroup(
				layout.createSequentialGroup().addGap(152, 152, 152)
						.addComponent(jButtonClear).addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addComponent(jCheckShowAll)
						.addGap(133, 133, 133)).addGroup(
				layout.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addGap(0, 0,
								Short.MAX_VALUE).addComponent(jPanel1,
								javax.swing.GroupLayout.PREFERRED_SIZE, 586,
								javax.swing.GroupLayout.PREFERRED_SIZE).addGap(
								0, 0, Short.MAX_VALUE))));
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addComponent(jScrollPane2,
						javax.swing.GroupLayout.DEFAULT_SIZE, 517,
						Short.MAX_VALUE).addGap(18, 18, 18).addGroup(
						layout.createParallelGroup(
								javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonClear).addComponent(
										jCheckShowAll)).addGap(13, 13, 13))
				.addGroup(
						layout.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(
										layout.createSequentialGroup()
												.addContainerGap(561,
														Short.MAX_VALUE)
												.addComponent(
														jPanel1,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE)
												.addGap(0, 0, 0))));

		pack();
	}

	private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {
		// Later records rebuild the list from empty.
		testDevices.clear();
		jTextArea1.selectAll();
		jTextArea1.replaceSelection("");
		jTextArea1.setText("");
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		/* Set the Nimbus look and feel if it is available */
		try {
			// If Nimbus is absent the default look and feel stays. A failure here is logged and
			// the frame still opens.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager
							.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(RSSITestFrame.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(RSSITestFrame.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(RSSITestFrame.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(RSSITestFrame.class.getName())
					.log(java.util.logging.Level.SEVERE, null, ex);
		}

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			// The frame is built on the event dispatch thread, as Swing requires.
			public void run() {
				new RSSITestFrame().setVisible(true);
			}
		});
	}

	// Variables declaration
	private javax.swing.JButton jButtonClear;
	private javax.swing.JCheckBox jCheckShowAll;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JTextArea jTextArea1;

        
        /**
         * Set RSSI data for the passed in string.  Data string is comma
         * separated: identifier, device name, RSSI (dBm).
         * @param data the comma separated device record
         */
        public void setRSSITestData(String data){
          boolean addedOne=false;
          // Records that arrive while the frame is hidden are dropped, not stored.
          if(this.isVisible()){
            // Expects at least three fields. fields[2] is compared as text, so a zero reading must
            // arrive as exactly 0.
            String[] fields = data.split(",");
            if(testDevices.isEmpty()){
              testDevices.add(fields);
              addedOne=true;
            } else {
              // A record with the same identifier and name replaces the stored one and keeps its
              // position in the list.
              for(int i=0; i< testDevices.size(); i++){
                String device[]=testDevices.get(i);
                if(device[1].equals(fields[1]) && device[0].equals(fields[0])){
                  testDevices.set(i,fields);
                  addedOne=true;
                }
              }
            }
            // A device that matched no stored entry is appended to the end.
            if(!addedOne){
              testDevices.add(fields);
            }
            // The whole text is cleared and every stored device written again.
            jTextArea1.selectAll();
            jTextArea1.replaceSelection("");
            for(int i=0; i< testDevices.size(); i++){
              String device[]=testDevices.get(i);
              
              // A reading of 0 shows only with Show All checked. The next test covers every other
              // reading, so each device prints at most once. Example: record A1,Sensor,-67 prints
              // Sensor  -67dBm   [A1].
              if(device[2].equals("0")&& jCheckShowAll.isSelected()){
                jTextArea1.append(device[1] + "  " + device[2] + "dBm   [" + device[0] + "]\n");
              }
              if(!device[2].equals("0")){
                jTextArea1.append(device[1] + "  " + device[2] + "dBm   [" + device[0] + "]\n");
              }
            }
          }
        }
}
