/*
 * Keeps a line-based TCP session with a remote rotator server. connect opens the socket and hands
 * it to a ServiceThread. That thread sets up the shared reader and writer fields, answers
 * USER/PASS challenges with a SHA-256 digest and writes a keep-alive byte every five seconds. It
 * also dispatches each incoming line by its prefix to rotor, stack, switch and tornado handlers.
 * The public send methods all write through the same PrintWriter, so they only work after the
 * service thread has assigned it. Local names are the remote name followed by a record separator
 * and the port, and each disconnect message drops switches whose names end with ":" and the port.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchUI;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class GH_TCPServer extends ServerModel {
    
    /**
     * Message fields are split on US. List-valued fields inside TORNADOADD and SWITCHADD are split
     * again on GS.
     */
    public static final String US = "\u001F"; //Unit Separator
    public static final String GS = "\u001D"; //Group Separator
    
    /**
     * Set by connect. isActive reads it, and the ping task closes it when a keep-alive write
     * fails.
     */
    private Socket s;
    /**
     * Set at the start of connect and cleared only after the service thread starts, so a failed
     * connect leaves it true. isActive only consults it while s is non-null.
     */
    private boolean isConnecting = false;

    // Network objects
    private BufferedReader in = null;
    /**
     * These streams stay null until ServiceThread.run assigns them from the socket, so sends must
     * wait until the connect message has been issued.
     */
    private OutputStream outStream = null;
    private InputStream inStream = null;
    private PrintWriter out = null;
    /**
     * Hashed together with the user name and the server's token when a PASS challenge arrives. The
     * array reference is kept as given, so later changes by the caller reach the next digest.
     */
    private byte[] password;
    private String user;

    private boolean isDisconnecting;


    /**
     * Created once per successful connect. disconnect closes this thread's socket, and when the
     * field is null disconnect reports the disconnect itself.
     */
    private ServiceThread serviceThread;


    public GH_TCPServer(ConnectionManager connectionManager, InetAddress address, int port) {
        super(connectionManager, address, port);
    }

    @Override
    public void connect() {
        // The socket is opened on the caller's thread and blocks until it connects or fails. On
        // success the service thread takes over all reading.
        try {
            isConnecting = true;
            synchronized (this) {
                s = new Socket(address, port);
            }
        } catch (UnknownHostException uhe) {
            fireDisconnectMessage();
            s = null;
            this.notifyAll();
        } catch (IOException e) {
            e.printStackTrace();
            fireDisconnectMessage();
            s = null;
        }

        // s is left null by either exception, so this check decides whether a session starts at
        // all.
        if (s != null) {

            serviceThread = new ServiceThread(s);
            serviceThread.start();
            isConnecting = false;

        } else {
            fireDisconnectMessage();
        }
    }

    @Override
    public void disconnect() {
        // QUIT is sent first so the server sees an orderly end. Closing the socket then makes the
        // service thread's blocking readLine throw, and that thread's finally block reports the
        // disconnect.
        isDisconnecting = true;
        try {
            if (out != null) {
                out.println("QUIT");
                out.flush();
            }
            if (serviceThread != null) {
                Socket sock = serviceThread.getSocket();
                if (sock != null) {
                    sock.close();
                }
            }
        } catch (Exception e) {
            isDisconnecting = false;
            e.printStackTrace();
        } finally {
            isDisconnecting = false;
            // With no service thread there is no finally block to report the disconnect, so it is
            // reported here.
            if (serviceThread == null) {
                fireDisconnectMessage();
            }
        }
    }

    @Override
    public boolean isActive() {
        // Example: before the first connect s is null, giving false. After a session ends
        // s.isClosed() is true and isConnecting is false, which also gives false.
        if (s != null) {
            return !s.isClosed() || isConnecting;
        } else {
            return false;
        }
    }

    /**
     * Informs the connection manager on the event dispatch thread that this
     * server has connected.
     */
    public void fireConnectMessage() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                connectionManager.serverHasConnected(getName());
            }
        });
    }

    /**
     * Informs the connection manager on the event dispatch thread that this
     * server has disconnected and removes the switches belonging to this port.
     */
    public void fireDisconnectMessage() {

       
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                connectionManager.serverHasDisconnected(getName());
            }
        });

        // The keys are copied to an array before any removal so that removeSwitch does not change
        // the set while it is being walked. Example: for port 4001, a switch named "Ant" + record
        // separator + ":4001" is removed, while one ending ":4002" is kept.
        Set switchnames = switches.keySet();
        Object[] strs = switchnames.toArray();
        for (int i = 0; i < strs.length; i++) {
            String swname = (String)strs[i];
            if (swname.endsWith(":" + port)) {
                removeSwitch(swname);
            }
        }
    }

    /**
     * Marks this server as having rejected the user/password and disconnects.
     */
    public void fireInvalidMessage() {
        // Runs on the service thread. disconnect then sends QUIT and closes the socket, which ends
        // the read loop.
        connectionManager.setInvalid(getName());
        disconnect();
    }

    @Override
    public void getPresets(String command) {

        // Each command goes out as one text line. It is flushed at once because a PrintWriter
        // built on a Writer has no auto-flush.
        out.println(command);
        out.flush();

    }

    /**
     * Sends the given user name
     * @param username the username
     */
    public void sendUser(String username) {
        out.println(username);
        out.flush();
    }

    /**
     * Sends the given password digest
     * @param dig the password digest
     * @throws IOException if writing to the socket fails
     */
    public void sendPassword(byte[] dig) throws IOException {
        // The digest bytes go straight to the raw socket stream with no line terminator, bypassing
        // the PrintWriter.
        outStream.write(dig);
        outStream.flush();
    }

    @Override
    public void turnRotor(String command) {
        out.println(command);
        out.flush();
    }

    @Override
    public void stopRotor(String command) {

        out.println(command);
        out.flush();
    }

    @Override
    public void toDec(String command) {

        out.println(command);
        out.flush();
    }

    @Override
    public void toPresetRotor(String command) {
        out.println(command);
        out.flush();
    }

    @Override
    public void setPassword(byte [] pass) {
        password = pass;

    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public void setStack(String command) {
        out.println(command);
        out.flush();
    }

    @Override
    public void setSwitch(String command) {
        out.println(command);
        out.flush();
    }

    /**
     * One instance per connection. It owns the read loop, the keep-alive timer and the digest
     * object.
     */
    class ServiceThread extends Thread {

        Socket socket;
        ServerModel ipConnection;
        MessageDigest md;
        /**
         * Cancelled in run's finally block, and also by the ping task itself after a failed write.
         */
        final Timer pingTimer;

        ServiceThread(Socket socket) {
            this.socket = socket;
            this.setName(getName());

            //create a message digest object
            try {
                // SHA-256 is a required algorithm on every Java platform, so this catch is not
                // expected to run.
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }
            pingTimer = new Timer();
        }

        public Socket getSocket() {
            return socket;
        }

        public Set getRotors() {
            return getRotorNames();
        }

        @Override
        public void run() {

            String serverData = null;
            try {
                // The outer class's shared stream fields are assigned here, on this thread.
                // fireConnectMessage is queued only after they are set.
                inStream = socket.getInputStream();
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                outStream = socket.getOutputStream();
                out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
         
                fireConnectMessage();
                                        // After 10 s, and then every 5 s, a single zero byte is
                                        // written as a keep-alive. A failed write closes the outer
                                        // socket, which breaks the blocking readLine below.
                                        pingTimer.scheduleAtFixedRate(new TimerTask() {

                        @Override
                        public void run() {
                            try {
                                socket.getOutputStream().write(0x00);
                            } catch (IOException ex) {
                                try {
                                    ex.printStackTrace();
                                    s.close();
                                } catch (IOException ex1) {
                                    Logger.getLogger(GH_TCPServer.class.getName()).log(Level.SEVERE, null, ex1);
                                }
                                pingTimer.cancel();
                            }

                        }
                    }, 10000, 5000);
           
                while (socket.isConnected() && !socket.isClosed()) {
                    try {
                        serverData = in.readLine();

                        // readLine returns null at end of stream. The loop then sleeps 100 ms and
                        // polls again until the socket is closed.
                        if (serverData == null) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                Logger.getLogger(GH_TCPServer.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        }

                        if (serverData != null) {
                            if (serverData.startsWith("USER:")) {
                                sendUser(user);
                            } else if (serverData.startsWith("PASS:")) {
                                String[] data;
                                String origToken;
                                // Example: "PASS:abc" splits into "PASS" and "abc". The limit of 2
                                // keeps any further colons inside the token.
                                data = serverData.split(":", 2);
                                origToken = data[1];
                                // The digest covers the user bytes, then the token bytes, then the
                                // password bytes, in that order, using the platform default
                                // charset. digest() also resets md for the next challenge.
                                md.update(user.getBytes());
                                md.update(origToken.getBytes());
                                md.update(password);
                                byte[] digest = md.digest();
                                sendPassword(digest);
                            } else if (serverData.equals("INVALID USER/PASS")) {
                                fireInvalidMessage();
                                socket.close();
                            } else if (serverData.startsWith("POINT")) {
                                // data[1] is the rotor name and data[2] the heading, followed by
                                // optional status and remote RSSI fields. Unlike the other names,
                                // the rotor name here carries the address before ":" and the port.
                                String[] data = serverData.split(US);
                                
                                // Names are joined to their origin with a record separator
                                String rotor = data[1] + '\u001e' + address + ":" + port;
                                double degrees = Double.parseDouble(data[2]);
                                String status = "";
                                String remoteRSSI = "0";
                                // Example: a message with only "POINT", "Beam" and "90" gets
                                // status "2" and RSSI "0". A five-field message takes both from
                                // the message.
                                if (data.length > 3) {
                                    status = data[3];
                                    if (data.length > 4) {
                                        remoteRSSI = data[4];
                                    }
                                } else {
                                    // Assume that the rotated changed if the
                                    // old rotator server didn't send this message
                                    status = "2";
                                }

                                // The heading is reformatted through a double, so "90" is sent on
                                // as "90.0".
                                fireActionEvent(new ActionEvent(this, 476392, "POINT" + US + rotor + US + "" + degrees + US + "" + status + "" + US + "" + remoteRSSI));                                
                                RotorUI ui = RotorUI.getInstance();  
                                ui.getRSSITestFrame().setRSSITestData("ROTOR," + data[1] + "," + remoteRSSI);
                            } else if (serverData.startsWith("STACKADD")) {
                                String[] data = serverData.split(US);
                                String[] names = data[1].split(",");

                                RotorUI.getInstance();
                                // At most four names are taken from each message. Any extra names
                                // are ignored.
                                for (int i = 0; i < names.length && i < 4; i++) {
                                    String name = names[i] + '\u001e' + ":" + port;
                                    // Only registered locally; the stack add is not forwarded to the front panel
                                    KeyboardUDPMonitor.getInstance().registerStackItem(name);
                                }

                            } else if (serverData.startsWith("STACKREMOVE")) {
                                String[] data = serverData.split(US);
                                String[] names = data[1].split(",");
                                for (int i = 0; i < names.length && i < 4; i++) {
                                    String name = names[i] + '\u001e' + ":" + port;
                                    KeyboardUDPMonitor.getInstance().removeKey(name, false);
                                }
                            } else if (serverData.startsWith("STACK")) {
                                String[] data = serverData.split(US);
                                String[] names = data[1].split(",");
                                
                                RotorUI ui = RotorUI.getInstance();
                                for (int i = 0; i < names.length && i < 4; i++) {
                                    String name = names[i] + '\u001e' + ":" + port;
                                    // data[2] to data[5] hold one value per stack name, while
                                    // data[6] and data[7] are shared by all of them. A shorter
                                    // message throws ArrayIndexOutOfBoundsException, which is
                                    // caught below, and the line is skipped.
                                    fireActionEvent(new ActionEvent(this, 476392, "STACK" + US + name + US + "" + data[2 + i] + US + "" + data[6] + US + "" + data[7]));
                                }
                                // The test frame gets the first name without the port suffix, plus
                                // the shared value from data[7].
                                ui.getRSSITestFrame().setRSSITestData("STACK," + names[0] + "," + data[7]);
                            } else if (serverData.startsWith("TORNADOADD")) {
                                // trim drops trailing whitespace before splitting. Example: a
                                // data[2] of "A" + GS + "B" yields two rotor names, and the
                                // position and frequency lists are split the same way.
                                String[] data = serverData.trim().split(US);
                                String tunerName = data[1];
                                String[] rotorNames = data[2].split(GS);
                                String[] positionNames = data[3].split(GS);
                                String[] lowerFrequencies = data[4].split(GS);
                                String[] upperFrequencies = data[5].split(GS);
                                String name = tunerName + '\u001e' + ":" + port;
                                
                                // addSwitch has to register the model first, because the UI
                                // receives it by looking it up in switches.
                                addSwitch(name, rotorNames, positionNames, lowerFrequencies, upperFrequencies, 4);
                                
                                SwitchUI.getInstance().addSwitch(switches.get(name));
                            } else if (serverData.startsWith("TORNADOREMOVE")) {
                                String[] data = serverData.trim().split(US);
                                String tunerName = data[1];
                                String name = tunerName + '\u001e' + ":" + port;
                                SwitchModel model = switches.get(name);
                                if (model != null) {
                                    SwitchUI.getInstance().removeSwitch(model);
                                }
                                // The UI is detached before the model is removed, because the
                                // lookup above needs the model still present.
                                removeSwitch(name);
                            } else if (serverData.startsWith("TORNADO")) {
                                String[] data = serverData.trim().split(US);
                                String tunerName = data[1];
                                String tunerStatus = data[2];
                                String tunerRSSI = data[3];
                                String position = data[4];
                                // Every field from index 5 onward is treated as a heading.
                                String[] headings = Arrays.copyOfRange(data, 5, data.length);
                                
                                data = serverData.split(US);
                                if (data.length > 3) {
                                    SwitchUI.getInstance().updateTornado(tunerName + '\u001e' + ":" + port, Integer.valueOf(tunerStatus), Integer.valueOf(tunerRSSI), headings, position);
                                }
                            } else if (serverData.startsWith("SWITCHADD")) {
                                String[] data = serverData.split(US);
                                // data[1] is the display type. Only the first GS part of data[2]
                                // names the switch, and every field from index 3 is a position.
                                int displayType = Integer.parseInt(data[1]);
                                String[] line = data[2].split(GS);
                                String name = line[0] + '\u001e' + ":" + port;
                                String[] positions = Arrays.copyOfRange(data, 3, data.length);
                                addSwitch(name, positions, displayType);
                                
                                SwitchUI.getInstance().addSwitch(switches.get(name));       
                            } else if (serverData.startsWith("SWITCHREMOVE")) {
                                String[] data = serverData.split(US);
                                String name = data[1] + '\u001e' + ":" + port;
                                SwitchModel model = switches.get(name);
 
                                if (model != null) {
                                    SwitchUI.getInstance().removeSwitch(model);
                                }
                                removeSwitch(name);
                            } else if (serverData.startsWith("SWITCHUPDATE")) {
                                String[] data = serverData.split(US);
                                if (data.length > 3) {
                                    // data[3] and data[4] are parsed as integers, and data[4] is
                                    // also the RSSI sent to the test frame.
                                    SwitchUI.getInstance().updateSwitch(data[1] + '\u001e' + ":" + port, data[2], Integer.valueOf(data[3]), Integer.valueOf(data[4]));
                                    RotorUI ui = RotorUI.getInstance();    
                                    ui.getRSSITestFrame().setRSSITestData("SWITCH," + data[1] + "," + data[4]);

                                }          
                            } else if (serverData.startsWith("SWITCHLOCKS")) {
                                String[] data = serverData.split(US);
                                // Every field after the switch name is passed on as a lock
                                // position.
                                String[] positions = Arrays.copyOfRange(data, 2, data.length);

                                SwitchUI.getInstance().updateSwitchLocks(data[1] + '\u001e' + ":" + port, positions);
                            } else if (serverData.startsWith("ADD")) {           
                                String[] data = serverData.split(US);
                                String message = "";
                                String rotor = data[1];
                                addRotor(rotor + '\u001e' + ":" + port);
                                // The rotor list has changed, so a generic UPDATE_ROTORS event
                                // tells listeners to read it again.
                                fireActionEvent(new ActionEvent(this, 384923, "UPDATE_ROTORS"));
                            } else if (serverData.startsWith("REMOVE")) {
                                String[] data = serverData.split(US);
                                String rotor = data[1];
                                removeRotor(rotor + '\u001e' + ":" + port);
                                fireActionEvent(new ActionEvent(this, 384923, "UPDATE_ROTORS"));
                            } else if (serverData.startsWith("LOCATIONS")) {
                                String[] data = serverData.split(US, 2);
                                String message = "";
                                if (data.length < 2) {
                                    //old rotator server, just send on the old message and allow for backwards compatibility
                                    fireActionEvent(new ActionEvent(this, 38463727, serverData));
                                } else {
                                    // Example: "LOCATIONS" + US + "x" becomes "LOCATIONS" + US +
                                    // ":4001" + US + "x", which inserts the port as a second
                                    // field.
                                    message = data[0] + "" + US + ":" + port + "" + US + "" + data[1];
                                    fireActionEvent(new ActionEvent(this, 38463727, message));
                                }
                            } else if (serverData.startsWith("SERVER_FULL")) {
                                // Ignored
                            } else if (serverData.startsWith("CLOSE")) {
                                // Closing here makes the loop condition fail on its next check.
                                socket.close();
                            }

                        }

                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Malformed messages are logged and skipped.
                        e.printStackTrace();                   
                    } catch (NullPointerException npe) {
                        // Other runtime exceptions, such as a NumberFormatException from a bad
                        // number, are not caught here. They leave the loop, and the finally block
                        // reports the disconnect and closes the streams.
                        npe.printStackTrace();
                    }
                }
            } catch (SocketException se) {
                // SocketException is thrown here when disconnect or the ping task closes the
                // socket during readLine.
                se.printStackTrace();
                fireDisconnectMessage();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                fireDisconnectMessage();
            } finally {
                // The keep-alive is stopped and the streams released however the loop ends.
                pingTimer.cancel();
                try {
                    fireDisconnectMessage();
                    out.close();
                    in.close();
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
