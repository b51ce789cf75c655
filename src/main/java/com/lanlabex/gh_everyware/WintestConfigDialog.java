/*
 * Shows and edits the Win-Test receive settings. The constructor loads them from settings.ini into
 * fields, builds the form and copies the fields into it. OK parses the form back into the fields
 * and writes them to the file, and Cancel copies the fields back into the form. Callers read the
 * getters after the dialog closes, checking getUserSelection first, since the fields always hold
 * the values last loaded or accepted.
 */
package com.lanlabex.gh_everyware;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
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

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog for the Win-Test settings: the UDP port of Win-Test's broadcasts, the local address to
 * receive them on, the station whose messages to follow and the radio (1, 2 or 3 for both). The
 * values are kept in settings.ini under wintestPort, wintestBindAddress, wintestStation and
 * wintestRadio, loaded when the dialog is built and saved on OK. getUserSelection gives 1 after
 * OK.
 */
public class WintestConfigDialog extends JDialog {

    /**
     * 0 until OK succeeds. Cancel sets it back to 0, but closing the window by its frame leaves
     * whatever value it had, so after one OK a later close still reads 1.
     */
    private int returnVal = 0;
    private int radioPort = 9871;
    private InetAddress bindAddress;
    private String stationText = "";
    /**
     * 1, 2 or 3 as set by the radio buttons; a stored value other than 2 or 3 shows as radio 1 and
     * becomes 1 on the next OK.
     */
    private int selectedRadio = 1;

    private JTextField portField = new JTextField();
    private JTextField addressField = new JTextField();
    private JTextField stationField = new JTextField();
    private JRadioButton radio1Button = new JRadioButton("Radio 1 Only");
    private JRadioButton radio2Button = new JRadioButton("Radio 2 Only");
    private JRadioButton bothButton = new JRadioButton("Both Radios (SO2R)");

    /** Creates the dialog and loads the saved settings. */
    public WintestConfigDialog(Frame parent, boolean modal) {
        super(parent, modal);
        Logging.Start(this.getClass().getName());
        // An IOException while loading still leads to a built and filled form, using whatever
        // fields were read before the failure.
        try {
            loadSettings();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            initComponents();
            showValues();
        }
    }

    private void initComponents() {
        JLabel portLabel = new JLabel("UDP Port:");
        JLabel addressLabel = new JLabel("Bind Address:");
        JLabel stationLabel = new JLabel("Station:");
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        JPanel radioPanel = new JPanel();
        ButtonGroup radioGroup = new ButtonGroup();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Win-Test Configuration");
        okButton.addActionListener(this::okButtonActionPerformed);
        cancelButton.addActionListener(this::cancelButtonActionPerformed);

        radioPanel.setBorder(BorderFactory.createTitledBorder("Follow Radio:"));
        radioPanel.setLayout(new javax.swing.BoxLayout(radioPanel, javax.swing.BoxLayout.Y_AXIS));
        // The group lets only one of the three be selected; the panel lists Both first.
        for (JRadioButton b : new JRadioButton[] {bothButton, radio1Button, radio2Button}) {
            radioGroup.add(b);
            radioPanel.add(b);
        }

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        // Labels and fields form two columns and only the field column stretches, the port field
        // starting at 120 pixels; OK is held at 71 pixels.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(portLabel).add(addressLabel).add(stationLabel))
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(portField, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                    .add(addressField).add(stationField)))
            .add(radioPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(okButton, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(cancelButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.BASELINE).add(portLabel).add(portField))
            .add(layout.createParallelGroup(GroupLayout.BASELINE).add(addressLabel).add(addressField))
            .add(layout.createParallelGroup(GroupLayout.BASELINE).add(stationLabel).add(stationField))
            .add(radioPanel)
            .add(layout.createParallelGroup(GroupLayout.BASELINE).add(okButton).add(cancelButton)));
        pack();
    }

    /** Puts the accepted values back in the fields, so Cancel drops what was typed. */
    private void showValues() {
        portField.setText("" + radioPort);
        addressField.setText(bindAddress.getHostAddress());
        stationField.setText(stationText);
        (selectedRadio == 2 ? radio2Button : selectedRadio == 3 ? bothButton : radio1Button).setSelected(true);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        returnVal = 0;
        showValues();
        setVisible(false);
    }

    /**
     * As in the N1MM and N3FJP dialogs, a port that is not an integer or an address that does not
     * resolve shows a message and keeps the dialog open.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        try {
            // The port is parsed and the address resolved before either field is assigned, so a
            // bad port or an unresolved address leaves both bindAddress and radioPort as they
            // were.
            int port = Integer.parseInt(portField.getText());
            bindAddress = InetAddress.getByName(addressField.getText());
            radioPort = port;
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Port must be integer");
            return;
        } catch (UnknownHostException uhe) {
            JOptionPane.showMessageDialog(this, "Could not resolve IP address", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        stationText = stationField.getText();
        // Maps the buttons back to the numbers showValues reads: radio 2 gives 2, Both gives 3 and
        // anything else 1.
        selectedRadio = radio2Button.isSelected() ? 2 : bothButton.isSelected() ? 3 : 1;
        // Set before saving, so a failed save still reports OK and the caller gets the accepted
        // values while the file keeps the old ones.
        returnVal = 1;
        try {
            saveSettings();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The dialog closes whether or not the file could be written.
            setVisible(false);
        }
    }

    public int getUserSelection() {
        return returnVal;
    }

    public int getRadioPort() {
        return radioPort;
    }

    public InetAddress getBindAddress() {
        return bindAddress;
    }

    public String getStationText() {
        return stationText;
    }

    public int getSelectedRadio() {
        return selectedRadio;
    }

    /** Replaces only the Win-Test keys; the other settings in the file are kept. */
    private void saveSettings() throws IOException {
        Properties prop = new Properties();
        File file = new File(RotorUI.getUserDirectory() + "settings.ini");
        // Makes an empty file when none exists, so the read below has something to load instead of
        // failing.
        file.createNewFile();
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        prop.put("wintestPort", "" + radioPort);
        prop.put("wintestBindAddress", bindAddress.getHostAddress());
        prop.put("wintestStation", stationText);
        prop.put("wintestRadio", "" + selectedRadio);
        // store rewrites the whole file, the keys loaded above included, headed by a blank comment
        // line and a date line.
        try (FileOutputStream out = new FileOutputStream(file)) {
            prop.store(out, "");
        }
    }

    /** Missing keys give port 9871, every local address (0.0.0.0), any station and radio 1. */
    private void loadSettings() throws IOException {
        Properties prop = new Properties();
        // Set before the file is read so that a failure below, an unresolvable wintestBindAddress
        // included, still leaves an address for showValues.
        bindAddress = InetAddress.getByName("0.0.0.0");
        File file = new File(RotorUI.getUserDirectory() + "settings.ini");
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                prop.load(in);
            }
        }
        radioPort = Integer.parseInt(prop.getProperty("wintestPort", "9871"));
        // getByName resolves host names too, so the saved text can be a name as well as an IP
        // literal.
        bindAddress = InetAddress.getByName(prop.getProperty("wintestBindAddress", "0.0.0.0"));
        stationText = prop.getProperty("wintestStation", "");
        selectedRadio = Integer.parseInt(prop.getProperty("wintestRadio", "1"));
    }
}
