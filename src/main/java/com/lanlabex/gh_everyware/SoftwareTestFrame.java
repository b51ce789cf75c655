/*
 * Shows each action command sent by the attached radio and rotor monitors, one per line, in a
 * scrolling text area. The frame registers itself as the ActionListener of whichever monitor is
 * set. actionPerformed appends text only while the frame is visible, so commands that arrive while
 * it is hidden are dropped. Closing the frame by its button or its window clears the log, so each
 * showing starts empty.
 */
package com.lanlabex.gh_everyware;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A frame for viewing the communication from control programs to the rotor
 * software or hardware.
 *
 */
public class SoftwareTestFrame extends javax.swing.JFrame implements 
	ActionListener
{
    private IRadioMonitor radioMonitor;
    private IRotorMonitor rotorMonitor;
    private javax.swing.JButton jButton1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
    
	/**
	 * Creates new form SoftwareTestFrame
	 */
	public SoftwareTestFrame() 
	{
	    initComponents();
	    this.setIconImage(RotorUI.getInstance().getIconImage());
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() 
	{                            
	    jScrollPane1 = new javax.swing.JScrollPane();
	    jTextArea1 = new javax.swing.JTextArea();
	    jPanel1 = new javax.swing.JPanel();
	    jButton1 = new javax.swing.JButton();

	    setTitle("Communication from control software:");
	    addWindowListener(new java.awt.event.WindowAdapter() 
	    {
		public void windowClosing(java.awt.event.WindowEvent evt) 
		{
		    formWindowClosing(evt);
		}
	    });
	    jScrollPane1.setPreferredSize(new java.awt.Dimension(306, 
		113));

	    jTextArea1.setColumns(20);
	    jTextArea1.setRows(5);
	    jScrollPane1.setViewportView(jTextArea1);

	    getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

	    jButton1.setText("Close");
	    jButton1.addActionListener(new java.awt.event.ActionListener() 
	    {
		public void actionPerformed(java.awt.event.ActionEvent evt) 
		{
		    jButton1ActionPerformed(evt);
		}
	    });

	    jPanel1.add(jButton1);

	    getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

	    pack();
	}                           

	/**
	 * Only hides the frame rather than disposing it, so it can be shown again later with a cleared
	 * log.
	 */
	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) 
	{                                         
	    jTextArea1.setText("");
	    setVisible(false);
	}                                        

	private void formWindowClosing(java.awt.event.WindowEvent evt) 
	{                                   
	    jTextArea1.setText("");
	}                                  


	/**
	 * Removes this frame from the previous radio monitor before registering with the new one, so
	 * setting the same monitor again does not append each command twice.
	 */
	public void setRadioMonitor(IRadioMonitor rm) 
	{
	    if (radioMonitor != null) 
		radioMonitor.removeActionListener(this);
	    if (rm != null) 
	    {
		radioMonitor = rm;
		rm.addActionListener(this);
	    }
	}

	/**
	 * Same swap as setRadioMonitor, applied to the rotor monitor.
	 */
	public void setRotorMonitor(IRotorMonitor rm) 
	{
	    if (rotorMonitor != null) 
		rotorMonitor.removeActionListener(this);
	    if (rm != null) 
	    {
		rotorMonitor = rm;
		rm.addActionListener(this);
	    }
	}                




	/**
	 * Builds and shows the frame on the event dispatch thread; with no monitor set, the log stays
	 * empty.
	 */
	public static void main(String args[]) 
	{
	    java.awt.EventQueue.invokeLater(new Runnable() 
	    {
		public void run() 
		{
		    new SoftwareTestFrame().setVisible(true);
		}
	    });
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	    if (this.isVisible()) 
	    {
	    	jTextArea1.append(e.getActionCommand() + "\n");
	    	// Moving the caret to the end of the text makes the scroll pane follow the newest
	    	// line.
	    	jTextArea1.setCaretPosition(jTextArea1.getText().length());
	    }
	}
}
