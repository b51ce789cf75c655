/*
 * Shows a fixed grid of ten ServerSelectionPanel rows in which the user enters server address,
 * port, user, rotor name and type, and saves them between runs. saveSettings and loadSettings keep
 * the password option in settings.ini and one key per filled row in server.ini, together with
 * whether that row was connected. Passwords are kept per user in a serialized map in the file
 * userpass. Connect and disconnect requests go to RotorUI, and status calls are routed back to
 * each row whose name matches the server name. Listeners, RotorUI first, receive action events on
 * the firing thread.
 */
package com.lanlabex.gh_everyware;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

import org.jdesktop.layout.GroupLayout;

public class ServerDialog extends javax.swing.JDialog {
    private EventListenerList listenerList;
    /**
     * The same set is handed to every panel, so all rows share one record of connected addresses.
     */
    private Set connectedAddresses;
    private Vector<ServerSelectionPanel> panels;

    private RotorUI rotorUI;

    /**
     * Passwords are keyed by user name only, so two servers with the same user name share one
     * stored password.
     */
    private HashMap<String, byte[]> passMap;
    /**
     * Control character 31 separates the fields packed into each server.ini key; a control
     * character is unlikely to appear in typed field values.
     */
    public final static String US = ((char) 31 + "");
    
    private JPanel centerPanel;
    private JMenuItem deletePasswordsMenuItem;
    private JPanel headingPanel;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JCheckBoxMenuItem savePasswordsCheckBox;
    private JPanel southPanel;

    /**
     * Must agree with the ten rows of the GridLayout in initComponents; loadSettings also uses the
     * stored row index directly into the panels vector.
     */
    private final static int NUM_PANELS = 10;

    public ServerDialog(RotorUI parent, boolean modal) {
        super(parent, modal);
        Logging.Start(getClass().getName());
        rotorUI = parent;

        passMap = new HashMap<String, byte[]>();
        panels = new Vector<>();
        setIconImage(RotorUI.IMAGE_ICON.getImage());
        connectedAddresses = Collections.synchronizedSet(new HashSet());
        listenerList = new EventListenerList();
        // The owner RotorUI is registered as the first listener, so events from fireActionEvent
        // reach it.
        this.addActionListener(parent);
        initComponents();
        for (int i = 0; i < NUM_PANELS; i++) {
            // Every row gets the dialog itself, which lets a panel call back into connectToServer,
            // getPassword and the other dialog methods.
            ServerSelectionPanel p = new ServerSelectionPanel(this);
            p.setConnectedList(connectedAddresses);
            panels.add(p);
            centerPanel.add(p);
        }
        pack();
    }
    
    private void initComponents() {
        headingPanel = new JPanel();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        centerPanel = new JPanel();
        southPanel = new JPanel();
        jButton1 = new JButton();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        savePasswordsCheckBox = new JCheckBoxMenuItem();
        deletePasswordsMenuItem = new JMenuItem();

        setTitle("Servers");
        setResizable(false);
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Port");                

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("IP Address/Name");                

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Messages");                

        jLabel4.setText("Username");                

        jLabel5.setText("Password");                

        jLabel6.setText("Rotor Name");                

        jLabel7.setText("Type");                

        GroupLayout headingPanelLayout = new GroupLayout(headingPanel);
        headingPanel.setLayout(headingPanelLayout);
        // The fixed gaps between the heading labels line them up over the columns of the panels
        // below.
        headingPanelLayout.setHorizontalGroup(headingPanelLayout.createParallelGroup(GroupLayout.LEADING).add(headingPanelLayout.createSequentialGroup().addContainerGap().add(jLabel1).add(27, 27, 27).add(jLabel2, -2, 46, -2).add(23, 23, 23).add(jLabel7).add(132, 132, 132).add(jLabel4).add(42, 42, 42).add(jLabel5).add(44, 44, 44).add(jLabel6).add(55, 55, 55).add(jLabel3).addContainerGap(195, Short.MAX_VALUE)));
        headingPanelLayout.setVerticalGroup(headingPanelLayout.createParallelGroup(GroupLayout.LEADING).add(headingPanelLayout.createSequentialGroup().add(5, 5, 5).add(headingPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(jLabel2).add(jLabel7).add(jLabel4).add(jLabel5).add(jLabel6).add(jLabel3))));
        getContentPane().add(headingPanel, BorderLayout.NORTH);

        centerPanel.setLayout(new GridLayout(10, 1, 0, 3));
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        jButton1.setText("Close");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        southPanel.add(jButton1);

        getContentPane().add(southPanel, BorderLayout.SOUTH);

        jMenu1.setMnemonic('O');
        jMenu1.setText("Password Options");        
        savePasswordsCheckBox.setText("Save Passwords");        
        jMenu1.add(savePasswordsCheckBox);

        deletePasswordsMenuItem.setText("Delete saved Passwords...");        
        deletePasswordsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deletePasswordsMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(deletePasswordsMenuItem);
        jMenuBar1.add(jMenu1);
        setJMenuBar(jMenuBar1);
        pack();
    }

    private void deletePasswordsMenuItemActionPerformed(ActionEvent evt) {
        // Clears the map and writes the empty map to disk whatever the Save Passwords option is,
        // so the stored file is emptied too.
        passMap.clear();
        savePasswords();
        JOptionPane.showMessageDialog(this, "Passwords deleted.");
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        setVisible(false);
    }
    
    // METHODS FOR MANAGING ACTION LISTENERS
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }
    
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }
    
    public void fireActionEvent(ActionEvent evt) {
        // Unlike ServerModel.fireActionEvent, listeners run at once on the caller's thread.
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
            }
        }
    }

    public void actionPerformed(ActionEvent evt) {
        evt.getActionCommand();
    }

    public void connectServer(String serverName) {
        // Matches on the panel's name; the null check skips rows that have no name, and every row
        // with that name is updated, not just the first.
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).getName() != null) {
                if (panels.get(i).getName().equals(serverName)) {
                    panels.get(i).serverHasConnected();
                }
            }
        }
    }

    public void serverHasDisconnected(String serverName) {
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).getName() != null) {
                if (panels.get(i).getName().equals(serverName)) {
                    panels.get(i).serverHasDisconnected();
                }
            }
        }
    }

    public void serverHasConnected(String serverName) {
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).getName() != null) {
                if (panels.get(i).getName().equals(serverName)) {
                    panels.get(i).serverHasConnected();
                }
            }
        }
    }

    public void setInvalid(String serverName) {
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).getName() != null) {
                if (panels.get(i).getName().equals(serverName)) {
                    panels.get(i).setInvalid(serverName);
                }
            }
        }
    }

    public synchronized void saveSettings() throws IOException {
        Properties settings = new Properties();
        File settingsFile = new File(RotorUI.getUserDirectory() + "settings.ini");

        if (!settingsFile.exists()) {
            settingsFile.createNewFile();
        }

        // The existing file is read first so that keys other than savePasswords survive the
        // rewrite below.
        try (FileInputStream fis = new FileInputStream(settingsFile)) {
            settings.load(fis);
        }
        settings.setProperty("savePasswords", savePasswordsCheckBox.isSelected() + "");
        try (FileOutputStream fos = new FileOutputStream(settingsFile)) {
            settings.store(fos, "");
        }


        Properties prop = new Properties();
        for (int i = 0; i < panels.size(); i++) {
            ServerSelectionPanel panel = panels.get(i);
            // Rows whose address is null are not written, so they come back empty on the next
            // load.
            if (panel.getAddressField() != null) {
                // The row index is appended as a sixth field, so loadSettings puts the row back in
                // the same place. For example, row 3 with address hostA, port 4001, user op, rotor
                // R1 and type T gives the fields hostA, 4001, op, R1, T and 3, joined by US.
                String address = panel.getAddressField() + US + panel.getPortField() + US + panel.getUserField() + US + panel.getRotornameField() + US + panel.getServerType() + US + "" + i;
                int state = panel.getState();

                // these panel states count as connected for the next start
                boolean b = false;
                if (state == 222 || state == 333 || state == 444) {
                    b = true;
                }

                prop.setProperty(address, b + "");
            }
        }

        File serverFile = new File(RotorUI.getUserDirectory() + "server.ini");
        // The file is rewritten in full, so it keeps only the rows written in this call.
        serverFile.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(serverFile)) {
            prop.store(fos, "");
        }

        // Passwords are written only when the option is ticked; otherwise the existing userpass
        // file is left as it was.
        if (savePasswordsCheckBox.isSelected()) {
            savePasswords();
        }
    }

    public synchronized void savePasswords() {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        File passwordFile = new File(RotorUI.getUserDirectory() + "userpass");

        try {
            fos = new FileOutputStream(passwordFile);
            out = new ObjectOutputStream(fos);
            // Serializes the whole map in one object. Errors are printed and not rethrown, so a
            // failed save is invisible to callers.
            out.writeObject(passMap);
            out.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized void loadSettings() throws IOException {
        Properties settings = new Properties();
        File settingsFile = new File(RotorUI.getUserDirectory() + "settings.ini");

        // Missing files are created empty, so a first run loads no rows and defaults savePasswords
        // to false.
        if (!settingsFile.exists()) {
            settingsFile.createNewFile();
        }

        try (FileInputStream fis = new FileInputStream(settingsFile)) {
            settings.load(fis);
        }
        savePasswordsCheckBox.setSelected((new Boolean(settings.getProperty("savePasswords", "false"))).booleanValue());
        settings.setProperty("savePasswords", savePasswordsCheckBox.isSelected() + "");


        Properties prop = new Properties();
        File serverFile = new File(RotorUI.getUserDirectory() + "server.ini");

        if (!serverFile.exists()) {
            serverFile.createNewFile();
        }

        try (FileInputStream fis = new FileInputStream(serverFile)) {
            prop.load(fis);
        }

        // Properties enumerates keys in hash-table order, not file order, so rows without a stored
        // index are placed in that order.
        Enumeration addresses = prop.keys();
        int counter = 0;

        // Passwords are loaded before the loop, so the map is filled before any doConnectClick
        // runs.
        loadPasswordFile();
        while (addresses.hasMoreElements()) {
            String key = (String) addresses.nextElement();

            // String.split drops trailing empty fields, so a five-field key whose last field is
            // empty yields four fields and is skipped, like any key of another length.
            if (key.split("" + US).length == 5) {
                panels.get(counter).setAddressField(key.split("" + US)[0]);
                panels.get(counter).setPortField(key.split("" + US)[1]);
                panels.get(counter).setUserField(key.split("" + US)[2]);
                panels.get(counter).setRotornameField(key.split("" + US)[3]);
                panels.get(counter).setServerComboBox(key.split("" + US)[4]);
                // The stored flag, true when the row was connected at save time, is passed to
                // doConnectClick.
                panels.get(counter).doConnectClick((new Boolean(prop.getProperty(key, "false"))).booleanValue());
                counter++;
            } else if (key.split("" + US).length == 6) {
                // A stored index of 10 or more makes Vector.get throw, and an index that is not a
                // number makes parseInt throw; either ends the load for the remaining keys.
                int p = Integer.parseInt(key.split("" + US)[5]);
                panels.get(p).setAddressField(key.split("" + US)[0]);
                panels.get(p).setPortField(key.split("" + US)[1]);
                panels.get(p).setUserField(key.split("" + US)[2]);
                panels.get(p).setRotornameField(key.split("" + US)[3]);
                panels.get(p).setServerComboBox(key.split("" + US)[4]);
                panels.get(p).doConnectClick((new Boolean(prop.getProperty(key, "false"))).booleanValue());
            }
        }
    }

    private void loadPasswordFile() {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        File passwordFile = new File(RotorUI.getUserDirectory() + "userpass");

        try {
            fis = new FileInputStream(passwordFile);
            in = new ObjectInputStream(fis);
            // Any read failure leaves an empty map in place, so a missing or unreadable file means
            // no saved passwords.
            passMap = (HashMap<String, byte[]>) in.readObject();
        } catch (FileNotFoundException ex) {
            passMap = new HashMap<String, byte[]>();
        } catch (ClassNotFoundException ex) {
            passMap = new HashMap<String, byte[]>();
        } catch (IOException ex) {
            passMap = new HashMap<String, byte[]>();
        } finally {
            try {
                // Closing the object stream also closes the file stream under it, so only one of
                // the two is closed.
                if (in != null) {
                    in.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    public synchronized void resetSettings() throws IOException {
        Properties prop = new Properties();
        File serverFile = new File(RotorUI.getUserDirectory() + "server.ini");
        // Deleting and recreating the file and then calling saveSettings rewrites server.ini from
        // the rows currently in the dialog.
        serverFile.delete();

        serverFile.createNewFile();
        saveSettings();
    }

    public Vector<ServerSelectionPanel> getPanels() {
        return panels;
    }

    public void connectToServer(String ip, int port, String user, byte[] pass, int connectionType) {
        rotorUI.connectToServer(ip, port, user, pass, connectionType);
    }

    void disconnectFromServer(String ip, int port) {
        rotorUI.disconnectFromServer(ip, port);
    }

    public byte[] getPassword(String user) {
        // Returns null when no password is stored for that user.
        return passMap.get(user);
    }

    public void setPassword(String user, byte[] pass) {
        // Changes only the in-memory map; it reaches disk on the next savePasswords or
        // saveSettings with the option ticked.
        passMap.put(user, pass);
    }

    public boolean savePasswordsIsSelected() {
        return savePasswordsCheckBox.isSelected();
    }

    public void setVisible(boolean b) {
        // The dialog is placed relative to RotorUI on each call, including calls that hide it.
        setLocationRelativeTo(rotorUI);
        super.setVisible(b);
    }
}
