/*
 * Edits up to sixteen named headings and saves them with Java serialization to presets.dat in the
 * user directory. Presets are kept as one flat Vector of strings, name then heading. That list
 * maps onto 32 text fields laid out two per row under a header row. customInit loads the file and
 * fills the fields. OK keeps only rows with a name and a numeric heading, writes them, and
 * reloads, so getPresets returns the padded vector. Callers read getUserResponse after the dialog
 * hides to tell OK from Cancel.
 */
package com.lanlabex.gh_everyware;

import java.awt.Frame;
import java.awt.GridLayout;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

public class PresetsDialog extends JDialog{
    /**
     * Return codes for getUserResponse, which stays CANCEL_OPTION unless OK was pressed.
     */
    public static int CANCEL_OPTION = 8349;
    public static int OK_OPTION = 74832;
    private JTextField[] textFields;
    private int userResponse = CANCEL_OPTION;
    /**
     * Flat list: even indexes hold names, odd indexes their headings.
     */
    private Vector presetsVector;
    
    public PresetsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        this.setLocationRelativeTo(parent);
        // The 32 fields form 16 name and heading pairs.
        this.textFields = new JTextField[32];
        initComponents();
        customInit();
    }

    private void initComponents(){

		centerPanel = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		bottomPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Preset Locations");

		// 17 rows: the header labels plus 16 preset rows.
		centerPanel.setLayout(new GridLayout(17, 2));

		jLabel1.setText("Name:");
		centerPanel.add(jLabel1);

		jLabel2.setText("Heading (deg):");
		centerPanel.add(jLabel2);

		getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		bottomPanel.add(okButton);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		bottomPanel.add(cancelButton);

		getContentPane().add(bottomPanel, java.awt.BorderLayout.PAGE_END);

		pack();
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.userResponse = CANCEL_OPTION;
		this.setVisible(false);
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		userResponse = OK_OPTION;
		Vector temp = new Vector();
		// Steps by two: field i is the name and i+1 its heading. Kept pairs are packed together,
		// so blank rows drop out of the saved order.
		for(int i=0; i<textFields.length; i+=2){
			String loc = textFields[i].getText();
			String deg = textFields[i+1].getText();
			if(loc.length()>0){ //skip it if Name not filled in.
				try{
					Double.parseDouble(deg); // heading must be numeric
					temp.add(loc);
					temp.add(deg);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		this.presetsVector = temp;
		FileOutputStream fos =null;
		ObjectOutputStream out=null;
		try{
			fos = new FileOutputStream(RotorUI.getUserDirectory() +"presets.dat");
			out = new ObjectOutputStream(fos);
			out.writeObject(presetsVector);
			out.close();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			try{
				if(out!=null) out.close(); else if(fos!=null) fos.close();
			}catch(IOException e){
			}
		}
		// Reloading pads the vector back to 32 entries for getPresets.
		loadPresetsFromFile();
		this.setVisible(false);
	}

	private void customInit(){
	loadPresetsFromFile();
	for(int i=0; i<textFields.length; i++){
		textFields[i] = new JTextField();
		centerPanel.add(textFields[i]);
		}
	// After a failed load the vector is empty and every field stays blank. After a good load, the
	// padded entries are null.
	for(int i=0; i<this.presetsVector.size(); i++){
		textFields[i].setText((String)presetsVector.get(i));
		}
	pack();
	}

        private void loadPresetsFromFile(){
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try{
            fis = new FileInputStream(RotorUI.getUserDirectory() +"presets.dat");
            in = new ObjectInputStream(fis);
            presetsVector = (Vector)in.readObject();
            // Pads with nulls, or trims, to exactly 32 entries so the indexes line up with the
            // text fields.
            presetsVector.setSize(32);
        } catch (IOException ioe){
            // A missing file, unreadable data or the wrong object type all start from an empty
            // list.
            presetsVector = new Vector(32);

        }catch(ClassNotFoundException ex){
            presetsVector = new Vector(32);

        }catch(ClassCastException ex){
            presetsVector = new Vector(32);

        }finally{
            try{
                if(in!=null) in.close(); else if(fis!=null) fis.close();
            }catch(IOException e){
            }
        }
    }

    public Vector getPresets(){
    return presetsVector;
	}

    public int getUserResponse() {
		return userResponse;
	}

    // Variables declaration
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JButton okButton;

}
