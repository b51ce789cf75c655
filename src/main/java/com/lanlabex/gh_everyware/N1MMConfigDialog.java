/*
 * Swing dialog for editing the radio UDP port, the rotor UDP port and which radio/VFO drives the
 * displays. These are kept as rotorPort, radioPort and n1mmSelectedVFO in settings.ini under
 * RotorUI.getUserDirectory(). The constructor loads the file before building the components, so
 * the text fields start with the stored values, then selects the matching radio button. Each show
 * re-reads the file and refreshes the controls; each hide writes the member values back, so the
 * file is rewritten after OK or Cancel alike. OK validates the controls and copies them into the
 * members before hiding; callers then read getUserSelection and the getters.
 */
package com.lanlabex.gh_everyware;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class N1MMConfigDialog extends JDialog {

    /**
     * Codes returned by getUserSelection. returnVal starts at CANCEL_OPTION and is not reset
     * between shows, so it reports the last button pressed.
     */
    public static final int OK_OPTION = 1;
    public static final int CANCEL_OPTION = 0;

    /**
     * The same 1/2/3 scheme that N1MM_RadioMonitor's vfo uses, where 3 follows both radios.
     */
    public static final int VFOA = 1;
    public static final int VFOB = 2;
    public static final int VFO_SO2R = 3;
    
    private int returnVal = 0;
    /**
     * Defaults that loadSettings overwrites in the constructor. When the key is absent,
     * loadSettings falls back to VFOA, not to this VFO_SO2R default.
     */
    private int radioPort = 12060;
    private int rotorPort = 12045;
    private int selectedVFO = VFO_SO2R;
    
    private JButton cancelButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JButton okButton;
    private JTextField radioPortField;
    private JTextField rotorPortField;
    private JRadioButton vfoARadioButton;
    private JRadioButton vfoBRadioButton;
    private ButtonGroup vfoButtonGroup;
    private JRadioButton vfoSO2RRadioButton;
    
    /**
     * Creates new form N1MMConfigDialog
     */
    public N1MMConfigDialog(Frame parent, boolean modal) {
        super(parent, modal);
        
        Logging.Start(this.getClass().getName());
        
        // Settings must load before initComponents, because the generated code copies radioPort
        // and rotorPort into the text fields.
        try {
            loadSettings();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs in finally so the components exist even if loading throws. The selection below
            // overrides the generated SO2R default; a selectedVFO outside 1 to 3 leaves the SO2R
            // button selected.
            initComponents();
            if(selectedVFO == VFOA) {
                vfoARadioButton.setSelected(true);
            }
            else if(selectedVFO == VFOB) {
                vfoBRadioButton.setSelected(true);
            }
            else if(selectedVFO == VFO_SO2R) {
                vfoSO2RRadioButton.setSelected(true);
            }
        }
        
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        vfoButtonGroup = new ButtonGroup();
        okButton = new JButton();
        cancelButton = new JButton();
        radioPortField = new JTextField();
        rotorPortField = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jPanel1 = new JPanel();
        vfoARadioButton = new JRadioButton();
        vfoBRadioButton = new JRadioButton();
        vfoSO2RRadioButton = new JRadioButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("N1MM Configuration");

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Seeds the text fields from the values loaded before this method runs.
        radioPortField.setText("" + this.radioPort);

        rotorPortField.setText("" + this.rotorPort);

        jLabel1.setText("Radio:");

        jLabel2.setText("Rotor:");

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("UDP Port");

        jPanel1.setBorder(BorderFactory.createTitledBorder("Display Rotors/Switches From:"));

        vfoButtonGroup.add(vfoARadioButton);
        vfoARadioButton.setText("VFO-A/Radio 1 Only");

        vfoButtonGroup.add(vfoBRadioButton);
        vfoBRadioButton.setText("VFO-B/Radio 2 Only");

        vfoButtonGroup.add(vfoSO2RRadioButton);
        // Generated default; the constructor and setVisible replace it with the stored choice.
        vfoSO2RRadioButton.setSelected(true);
        vfoSO2RRadioButton.setText("Both Radios/VFOs (SO2R/V)");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(vfoBRadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(vfoARadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(vfoSO2RRadioButton))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(vfoSO2RRadioButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(vfoARadioButton)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(vfoBRadioButton)
                .addContainerGap(12, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel2)
                            .add(jLabel1))
                        .add(46, 46, 46)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, radioPortField)
                            .add(GroupLayout.LEADING, rotorPortField)))
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .add(12, 12, 12)
                .add(okButton, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(cancelButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(20, 20, 20))
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(radioPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rotorPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(okButton)
                    .add(cancelButton))
                .addContainerGap())
        );

        jPanel1.getAccessibleContext().setAccessibleName("Display Controls From:");

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Cancel leaves the ports and the VFO untouched. Hiding still goes through setVisible(false),
     * which saves the unchanged member values.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        returnVal = CANCEL_OPTION;
        this.setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        try {
            // The radio port goes into a local first, so a non-integer in either field changes
            // neither port. A bad radio field throws before anything is assigned, and a bad rotor
            // field throws before radioPort is set.
            int newRadioPort = Integer.parseInt(this.radioPortField.getText());
            rotorPort = Integer.parseInt(this.rotorPortField.getText());
            radioPort = newRadioPort;

            // The ButtonGroup allows at most one selected button. If none is selected, selectedVFO
            // keeps its previous value.
            if(vfoARadioButton.isSelected()) selectedVFO = VFOA;
            else if(vfoBRadioButton.isSelected()) selectedVFO = VFOB;
            else if(vfoSO2RRadioButton.isSelected()) selectedVFO = VFO_SO2R;

            // Set before saving, so OK is reported even if writing the file fails.
            returnVal = OK_OPTION;
            try {
                saveSettings();
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
                // After these returns, the finally block still hides the dialog, and hiding calls
                // saveSettings again.
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return;
            }   
            finally {
                this.setVisible(false);
            }       
        }
        catch(NumberFormatException nfe) {
            // The dialog stays open with returnVal and the ports unchanged, and nothing is saved.
            JOptionPane.showMessageDialog(this, "Port must be integer");
        }
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Returns OK_OPTION or CANCEL_OPTION.
     */
    public int getUserSelection() {
        return returnVal;
    }
    
    public int getRadioPort() {
        return radioPort;
    }
    
    public int getRotorPort() {
        return rotorPort;
    }
    
    public int getSelectedVFO() {
        return selectedVFO;
    }
    
    /**
     * Loads the existing file first, so keys other than these three survive the rewrite. A missing
     * file is first created empty.
     */
    public void saveSettings() throws FileNotFoundException, IOException {
        Properties prop = new Properties();
        File file = new File(RotorUI.getUserDirectory() + "settings.ini");
        if(!file.exists())
            file.createNewFile();
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        
        /** Save the ports and VFO selection to the settings file */
        prop.put("rotorPort", "" + rotorPort);
        // Values are written as decimal strings, the form that loadSettings parses back with
        // Integer.parseInt.
        prop.put("radioPort", "" + radioPort);
        prop.put("n1mmSelectedVFO", "" + selectedVFO);

        /** Store the properties file */
        try (FileOutputStream out = new FileOutputStream(file)) {
            prop.store(out, "");
        }
    }
    
    /**
     * Reads the three keys with defaults of radio 12060, rotor 12045 and VFO 1 (VFOA). A stored
     * value that is not an integer throws NumberFormatException.
     */
    private void loadSettings() throws IOException {
        Properties prop = new Properties();
        File file = new File(RotorUI.getUserDirectory() + "settings.ini");
        if(!file.exists())
            file.createNewFile();
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        radioPort = Integer.parseInt(prop.getProperty("radioPort", "12060"));
        rotorPort = Integer.parseInt(prop.getProperty("rotorPort", "12045"));
        selectedVFO = Integer.parseInt(prop.getProperty("n1mmSelectedVFO", "1"));
        // Saving right away writes any defaults that were used, so after a successful load the
        // file holds all three keys.
        saveSettings();
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if(b) {
            try {
                // Re-reads the file after super.setVisible returns. The finally block then copies
                // the member values into the controls even if loading failed.
                loadSettings();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                radioPortField.setText("" + radioPort);
                rotorPortField.setText("" + rotorPort);
                if(selectedVFO == VFOA) {
                    vfoARadioButton.setSelected(true);
                }
                else if(selectedVFO == VFOB) {
                    vfoBRadioButton.setSelected(true);
                }
                else if(selectedVFO == VFO_SO2R) {
                    vfoSO2RRadioButton.setSelected(true);
                }
            }
        }
        else {
            try {
                // Every hide saves the member values, so OK, Cancel and any other
                // setVisible(false) call all rewrite settings.ini.
                saveSettings();
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
