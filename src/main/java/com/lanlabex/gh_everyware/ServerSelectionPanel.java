package com.lanlabex.gh_everyware;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Code for panel that has controls to allow a user to type in an IP address,
 * port, and select some sort of server.
 *
 */
public class ServerSelectionPanel extends JPanel
{
    public static final String US = (char) 0x1F + "";
    public static final int DISCONNECTED_STATE = 111;
    public static final int CONNECTED_STATE = 222;
    public static final int RETRYING_STATE = 333;
    public static final int CONNECTING_STATE = 444;
    public static final int DISCONNECTING_STATE = 555;
    
    private Properties prop;
    private EventListenerList listenerList;
    private Set connectedAddresses;
    
    private int serverType;
    private Timer retryTimer;
    
    private InetAddress address;
    private int port;
    private int currentState;
    private ServerDialog serverDialog;
    private byte[] password;
    private int connectionType;
    
    //Icons
    private Icon disconnectedIcon;
    private Icon retryingIcon;
    private Icon connectedIcon;
    private Icon connectingIcon;
    private Icon disconnectingIcon;
    private Icon errorIcon;
    
    private JTextField addressTextField;
    private JToggleButton connectButton;
    private ConnectionLED connectionLED1;
    private JTextField messageTextField;
    private JPasswordField passwordField;
    private JTextField portTextField;
    private JTextField rotornameTextField;
    private JComboBox serverComboBox;
    private ButtonGroup serverTypeButtonGroup;
    private JTextField userTextField;

    /**
     * Constructs a new instance of a ServerSelectionPanel.
     *
     * @param serverDialog the dialog that manages the server connections
     */
    public ServerSelectionPanel(ServerDialog serverDialog) 
    {                
        Logging.Start(this.getClass().getName());
        this.serverDialog = serverDialog;
        currentState = DISCONNECTED_STATE;        
        listenerList = new EventListenerList();
        
        retryTimer = new Timer(15000, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                retryTimerActionPerformed(evt);
            }
        });
        
        retryTimer.setInitialDelay(15000);
        retryTimer.setRepeats(false);
        connectedIcon = new ImageIcon(getClass().getResource("server_connected.jpg"));
        disconnectedIcon = new ImageIcon(getClass().getResource("server_disconnected.jpg"));
        retryingIcon = new ImageIcon(getClass().getResource("server_retrying.jpg"));
        errorIcon = new ImageIcon(getClass().getResource("server_error.jpg"));
        disconnectingIcon = retryingIcon;
        connectingIcon = retryingIcon;
        initComponents();
        prop = new Properties();
        try (FileInputStream in = new FileInputStream(RotorUI.getUserDirectory()+
                "rotornames.ini")) {
            prop.load(in);
        } catch (FileNotFoundException ex) {
            try {
                File f = new File(RotorUI.getUserDirectory()+
                    "rotornames.ini");
                f.createNewFile();
                try (FileOutputStream out = new FileOutputStream(RotorUI.getUserDirectory()+
                        "rotornames.ini")) {
                    prop.store(out, 
                        "File maps TCP Terminal server names to IP addresses. \n"+
                        " Do not edit by hand.");
                }
                ex.printStackTrace();
            } catch (FileNotFoundException ex2) {
                ex2.printStackTrace();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    private void initComponents()
    {
        serverTypeButtonGroup = new ButtonGroup();
        connectionLED1 = new ConnectionLED();
        addressTextField = new JTextField();
        portTextField = new JTextField();
        connectButton = new JToggleButton();
        
        messageTextField = new JTextField();
        passwordField = new JPasswordField();
        userTextField = new JTextField();
        serverComboBox = new JComboBox();
        rotornameTextField = new JTextField();
        
        GroupLayout connectionLED1Layout = new GroupLayout(connectionLED1);
        connectionLED1.setLayout(connectionLED1Layout); 
        connectionLED1Layout.setHorizontalGroup(
            connectionLED1Layout.createParallelGroup(GroupLayout.LEADING).
            add(0, 31, Short.MAX_VALUE));

        connectionLED1Layout.setVerticalGroup(
                connectionLED1Layout.createParallelGroup(GroupLayout.LEADING).
                add(0, 25, Short.MAX_VALUE));
        
        addressTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        addressTextField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent evt)
            {                    
                    addressTextFieldFocusGained(evt);
            }
        });
        portTextField.setHorizontalAlignment(SwingConstants.TRAILING);
        portTextField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent evt)
            {                    
                    portTextFieldFocusGained(evt);
            }
        });
        connectButton.setIcon(disconnectedIcon);
        connectButton.setText("Disconnected");
        connectButton.setHorizontalAlignment(SwingConstants.LEFT);
        connectButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {                    
                    connectButtonActionPerformed(evt);
            }
        });

        messageTextField.setEditable(false);
        messageTextField.setDisabledTextColor(new Color(0, 0, 0));
        messageTextField.setEnabled(false);
        passwordField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent evt)
            {                    
                    passwordFieldFocusGained(evt);
            }
        });
        userTextField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent evt)
            {                    
                    userTextFieldFocusGained(evt);
            }
        });
        serverComboBox.setModel(new DefaultComboBoxModel(new String[] {"GH Server",
            "Terminal Server (TCP)"}));
        serverComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {                    
                    serverComboBoxActionPerformed(evt);
            }
        });
        
        rotornameTextField.setEnabled(false);
            
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(addressTextField, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portTextField, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(serverComboBox, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(userTextField, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(passwordField, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rotornameTextField, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(messageTextField, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(connectButton, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(connectionLED1, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(addressTextField, GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(portTextField, GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(rotornameTextField, GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(serverComboBox, GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(userTextField, GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(passwordField, GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(messageTextField, GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) 
                .add(connectButton))
            .add(connectionLED1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
        );
    }

    //<editor-fold defaultstate="collapsed" desc="GUI events.">
     private void serverComboBoxActionPerformed(ActionEvent evt)
    {
        String str = (String)serverComboBox.getSelectedItem();
        if(str.equals("GH Server"))
        {
            rotornameTextField.setEnabled(false);
            rotornameTextField.setDisabledTextColor(rotornameTextField.getBackground());
            userTextField.setEnabled(true);
            passwordField.setEnabled(true);
        }
        else
        {
            rotornameTextField.setEnabled(true);
            rotornameTextField.setDisabledTextColor(Color.GRAY);
            userTextField.setEnabled(false);
            passwordField.setEnabled(false);
        }
    }
    
    private void passwordFieldFocusGained(FocusEvent evt)
    {
        passwordField.selectAll();
    }
    
    private void userTextFieldFocusGained(FocusEvent evt)
    {
        userTextField.selectAll();
    }
    
    private void portTextFieldFocusGained(FocusEvent evt)
    {
        portTextField.selectAll();
    }
    
    private void addressTextFieldFocusGained(FocusEvent evt)
    {
        addressTextField.selectAll();
    }
    
    private void connectButtonActionPerformed(ActionEvent evt)
    {
        retryTimer.stop();
        messageTextField.setText("");
        if(currentState == DISCONNECTED_STATE)
        {   
            String s = (String)serverComboBox.getSelectedItem();
            if(s.equals("GH Server"))
                connectionType = ConnectionManager.GH_TCP_SERVER;
            else if(s.equals("Terminal Server (TCP)"))
                connectionType = ConnectionManager.TCP_TERMINAL_SERVER;
            else if(s.equals("Terminal Server (UDP)"))
            {
                connectionType = ConnectionManager.UDP_TERMINAL_SERVER;
            }
            else
                connectionType = ConnectionManager.GH_TCP_SERVER;            
            //If port entered is valid.
            try
            {
                port = Integer.parseInt(portTextField.getText());
            }
            catch(NumberFormatException nfe)
            {   
                messageTextField.setText("Invalid TCP port");
                //Set display to reflect error connecting.
                connectionLED1.setStatus(234235);
                connectButton.setSelected(false);
                connectButton.setIcon(errorIcon);
                enableControls(true);                
                return;
            }
            //What if server is blank?
            if(addressTextField.getText().trim().equals(""))
            {   
                setState(DISCONNECTED_STATE);
                messageTextField.setText("No IP Address");
                connectionLED1.setStatus(234235);
                connectButton.setIcon(errorIcon);
                return;
            }
            //Use the stored password if the field is blank.
            //Reject passwords containing spaces.
            if(connectionType == ConnectionManager.GH_TCP_SERVER)
            {
                if(passwordField.getPassword().length == 0)
                {             
                    password = serverDialog.getPassword(userTextField.getText());
                    if(password == null)
                    {
                        try
                        {
                            password = hash(userTextField.getText(), passwordField.getPassword());
                        }
                        catch(NoSuchAlgorithmException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    try
                    {
                        password = hash(userTextField.getText(), passwordField.getPassword());
                    }
                    catch(NoSuchAlgorithmException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                if((new String(passwordField.getPassword())).contains(" "))
                {
                    setState(DISCONNECTED_STATE);
                    messageTextField.setText("No spaces in password");
                    connectionLED1.setStatus(234235);
                    connectButton.setIcon(errorIcon);
                    return;
                }                
            }
            else
            {
                try
                {
                    password = hash(userTextField.getText(), passwordField.getPassword());
                }
                catch(NoSuchAlgorithmException ex)
                {
                    ex.printStackTrace();
                }
            }
            //Resolve the server address.
            try
            {
                address = InetAddress.getByName(addressTextField.getText());
                String str = address.getHostAddress()+":" + port;
                if(connectedAddresses.contains(str))
                {
                    setState(DISCONNECTED_STATE);
                    connectionLED1.setStatus(234235);
                    connectButton.setIcon(errorIcon);
                    messageTextField.setText("Already Connected");
                    return;
                }

                this.setName(str);
            }
            //Server address could not be resolved.
            catch(UnknownHostException ex)
            {
                setState(DISCONNECTED_STATE);
                this.setName(null);
                connectionLED1.setStatus(234235);
                connectButton.setIcon(errorIcon);
                messageTextField.setText("Unknown host");
                connectButton.setSelected(false);
                connectButton.setText("Disconnected");
                enableControls(true);
                return;
            }
            setState(CONNECTING_STATE);
            
            if(connectionType != ConnectionManager.GH_TCP_SERVER)
                saveRotorName();
            serverDialog.setPassword(userTextField.getText(), password);
            serverDialog.connectToServer(address.getHostAddress(), port, userTextField.getText(), password,
                connectionType);
            if(serverDialog.savePasswordsIsSelected())
                serverDialog.savePasswords();
        }
        //If connected disconnect.
        else
        {
            setState(DISCONNECTING_STATE);
            serverDialog.disconnectFromServer(address.getHostAddress(), port);
        }
    }
    //</editor-fold>
    
    public int getState()
    {
        return currentState;
    }
    
    private void enableControls(boolean b)
    {
        addressTextField.setEnabled(b);
        portTextField.setEnabled(b);
        serverComboBox.setEnabled(b);
        String s = (String)serverComboBox.getSelectedItem();
        if(!s.equals("GH Server"))
        {
            rotornameTextField.setEnabled(b);
        }
        else
        {
            userTextField.setEnabled(b);
            passwordField.setEnabled(b);
        }
    }
        
    /**
     * Sets the set of all currently connected addresses which is kept by the
     * server dialog.
     */
    public void setConnectedList(Set connectedAddresses)
    {
        this.connectedAddresses = connectedAddresses;
    }
    
    public void setAddressField(String s)
    {
        addressTextField.setText(s);
    }
    
    public String getAddressField()
    {
        return addressTextField.getText();
    }

    public void setPortField(String s)
    {
        portTextField.setText(s);
    }  
    
    public String getPortField()
    {
        return portTextField.getText();
    }
    
    public void setUserField(String user)
    {
        userTextField.setText(user);
    }
    
    public String getUserField()
    {
        return userTextField.getText();
    }
    
    public void setPasswordField(String pass)
    {
        passwordField.setText(pass);
    }
    
    public char[] getPasswordField()
    {
        return passwordField.getPassword();
    }
    
    public void setRotornameField(String name)
    {
        rotornameTextField.setText(name);
    }
    
    public void setServerComboBox(String number)
    {
        try
        {
            int i = Integer.parseInt(number);
            serverComboBox.setSelectedIndex(i);
        }
        catch(NumberFormatException e)
        {
        }
        
    }
    
    /**
     * Is called when server for this dialog has reported an invalid password.
     */
    public void setInvalid(String serverName)
    {
        setState(DISCONNECTED_STATE);
        connectedAddresses.remove(serverName);
        this.setName(null);
        connectionLED1.setStatus(234235);
        connectButton.setIcon(errorIcon);
        connectButton.setText("Disconnected");
        connectButton.setSelected(false);
        messageTextField.setText("Invalid user/pass");
    }
    
    /**
     * Presses the connection button for this panel if requested.
     */
    public void doConnectClick(boolean b)
    {
        if(b && getState() == DISCONNECTED_STATE)
            connectButton.doClick();
    }

    /**
     * Tries to connect to the server again when the retry timer fires.
     *
     * @param evt the timer event
     */
    private void retryTimerActionPerformed(ActionEvent evt)
    {
        serverDialog.connectToServer(address.getHostAddress(), port, 
            userTextField.getText(), password, connectionType);
    }
    
    /**
     * This is called when the server has reported that it has now connected.
     */
    public void serverHasConnected()
    {
        connectedAddresses.add(getName());
        setState(CONNECTED_STATE);
    }
    
    /**
     * This is called when the server has reported that it has now 
     * disconnected.
     */
    public void serverHasDisconnected()
    {
        connectedAddresses.remove(getName());
        if(!(currentState == DISCONNECTING_STATE ||
            currentState == DISCONNECTED_STATE))
        {
            setState(RETRYING_STATE);
        }
        else
        {
            System.out.println("Disconnected called in serverselectionpanel.");
            setState(DISCONNECTED_STATE);
        }
    }
    
    private byte[] hash(String user, char [] pass) throws NoSuchAlgorithmException
    {   
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(user.getBytes());
        md.update(getBytes(pass));
        byte digest[] = md.digest();
        return digest;
    }
    
    private static byte[] getBytes(char[] ca) {

        byte[] ba = new byte[ca.length];

        for (int i = 0; i < ca.length; i++) {
            ba[i] = (byte) ca[i];
        }

        return(ba);

    }
    
    private void setState(int s)
    {
        switch(s)
        {
            case RETRYING_STATE:
                currentState = RETRYING_STATE;
                connectionLED1.setStatus(1344325);
                connectButton.setIcon(retryingIcon);
                connectButton.setSelected(true);
                connectButton.setText("Retrying");
                retryTimer.start();
                break;
            case CONNECTED_STATE:
                retryTimer.stop();
                currentState = CONNECTED_STATE;
                connectionLED1.setStatus(893724);
                connectButton.setIcon(connectedIcon);
                connectButton.setText("Connected");
                connectButton.setSelected(true);
                break;
            case DISCONNECTED_STATE:
                currentState = DISCONNECTED_STATE;
                this.setName(null);
                connectionLED1.setStatus(9837825);
                connectButton.setIcon(disconnectedIcon);
                connectButton.setSelected(false);
                connectButton.setText("Disconnected");
                enableControls(true);
                break;
            case DISCONNECTING_STATE:
                currentState = DISCONNECTING_STATE;
                connectionLED1.setStatus(1344325);
                connectButton.setIcon(disconnectingIcon);
                connectButton.setText("Disconnecting");
                connectButton.setSelected(true);
                enableControls(false);
                break;
            case CONNECTING_STATE:
                currentState = CONNECTING_STATE;
                connectionLED1.setStatus(893724);
                connectButton.setIcon(connectingIcon);
                connectButton.setText("Connecting");
                connectButton.setSelected(true);
                enableControls(false);
                break;
        }        
    }
    
    private void saveRotorName()
    {
        try {
            // Reloads the file first, so the names other rows saved since are kept.
            try (FileInputStream in = new FileInputStream(RotorUI.getUserDirectory()+
                    "rotornames.ini")) {
                prop.load(in);
            }
            prop.setProperty(address.getHostAddress()+
                ":"+port, rotornameTextField.getText());
            try (FileOutputStream out = new FileOutputStream(RotorUI.getUserDirectory()+
                    "rotornames.ini")) {
                prop.store(out, 
                    "File maps TCP Terminal server names to IP addresses.");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public String getRotornameField()
    {
        return rotornameTextField.getText();
    }
    
    public String getServerType()
    {
        return "" + serverComboBox.getSelectedIndex();
    }
}
