/*
 * Drives a rotor controller over a TCP connection. connect opens the socket and starts a
 * ServiceThread, whose run method wraps the socket in the shared in and out fields, starts the
 * five-second poll timer, reports the connection and registers the rotor under its mapped name.
 * The poll timer and the turn and stop methods write text commands through out. The thread reads
 * replies one character at a time and turns each ';'-terminated reply into a heading that it fires
 * as a POINT event. disconnect closes the thread's socket, which ends the blocking read, and the
 * thread's finally block then closes the streams.
 */
package com.lanlabex.gh_everyware;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Set;

import javax.swing.Timer;

public class TCPTerminalServer extends ServerModel {
    
    /**
     * Field separator used in the POINT event text and in the commands that turnRotor splits; the
     * third field of such a command holds the heading.
     */
    public static final String US = "\u001F";
    private Socket s;
    private boolean isConnecting = false;
    private boolean isDisconnecting;
    private BufferedReader in = null;
    private PrintWriter out = null;
    private ServiceThread serviceThread;
    /**
     * Swing timer that fires every 5000 ms on the event dispatch thread; it is started only in
     * ServiceThread.run after out exists, and an IOException from a poll stops it and disconnects.
     */
    private Timer pollTimer = new javax.swing.Timer(5000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                pollTimerActionPerformed(evt);
            } catch (IOException ex) {
                ex.printStackTrace();
                stopPollTimer();
                disconnect();
            }
        }
    });

    public TCPTerminalServer(ConnectionManager connectionManager, InetAddress address, int port) {
        super(connectionManager, address, port);

    }

    public void stopPollTimer() {
        pollTimer.stop();
    }

    /**
     * The Socket constructor blocks until the connection succeeds or fails; a failure leaves s
     * null, so the branch below reports a disconnect instead of starting the thread.
     */
    public void connect() {
        try {
            isConnecting = true;
            synchronized (this) {
                s = new Socket(address, port);
            }

        } catch (UnknownHostException uhe) {
            fireDisconnectMessage();
            s = null;
            this.notifyAll();
        } catch (java.io.IOException e) {
            fireDisconnectMessage();
            s = null;
        }

        if (s != null) {
            serviceThread = new ServiceThread(s);
            serviceThread.setServerModel(this);
            serviceThread.start();
            isConnecting = false;
        } else {
            fireDisconnectMessage();
        }
    }

    /**
     * Closing the socket makes the service thread's blocked read throw or return -1, so its run
     * method ends and closes the streams; the finally block reports the disconnect even when
     * closing fails.
     */
    public void disconnect() {
        isDisconnecting = true;
        try {
            if (serviceThread != null) {
                Socket sock = serviceThread.getSocket();
                if (sock != null) {
                    sock.close();
                }
            }
        } catch (Exception e) {
            isDisconnecting = false;
            e.printStackTrace();
            return;
        } finally {
            isDisconnecting = false;
            fireDisconnectMessage();
        }
    }

    /**
     * Returns the value mapped to str in rotornames.ini, or str itself when there is no entry or
     * the file cannot be read.
     */
    private String getRotorFromFile(String str) {
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(RotorUI.getUserDirectory() + "rotornames.ini"));
            return prop.getProperty(str, str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Writes a lone ';' to the controller; the command argument is not used, and out must already
     * have been set by the service thread.
     */
    public void stopRotor(String command) {
        out.print(";");
        out.flush();
    }

    /**
     * Reads the heading from the third US-separated field of command; a non-numeric heading is
     * printed and nothing is sent.
     */
    public void turnRotor(String command) {
        try {
            String[] strs = command.split(US);
            String bareRotorCommand;
            int heading = (int) Math.round(Double.parseDouble(strs[2]));
            String headingString;
            // Pads to three digits, e.g. 7.6 rounds to 8 and gives AP2008;AM2;, while 45 gives
            // AP2045;AM2;.
            if (heading < 10) {
                headingString = "00" + heading;
            } else if (heading < 100) {
                headingString = "0" + heading;
            } else {
                headingString = "" + heading;
            }
            bareRotorCommand = "AP2" + headingString + ";AM2;";
            out.print(bareRotorCommand);
            out.flush();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();

        }
    }

    @Override
    public void setStack(String command) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void toPresetRotor(String command) {
    }

    @Override
    public void toDec(String command) {
    }

    @Override
    public boolean isActive() {
        // True while the socket exists and is still open, or while a connect attempt is marked in
        // progress; false before the first connect.
        if (s != null) {
            return !s.isClosed() || isConnecting;
        } else {
            return false;
        }
    }

    @Override
    public void setSwitch(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getPresets(String cmd) {
    }

    /**
     * Owns the connected socket for the read loop, and fills the outer in and out fields that the
     * writing methods and queryPosition use.
     */
    class ServiceThread extends Thread {

        Socket socket;
        ServerModel ipConnection;

        ServiceThread(Socket socket) {
            this.socket = socket;
            setName(getName());
        }

        public Socket getSocket() {
            return socket;
        }

        public Set getRotors() {
            return getRotorNames();
        }

        public void setServerModel(ServerModel sm) {
            ipConnection = sm;
        }

        public ServerModel getServerModel() {
            return ipConnection;
        }

        public void run() {

            try {
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
                // The timer starts only here, after out is set, because each poll writes through
                // out.
                pollTimer.start();
                fireConnectMessage();
                String rotor = getMappedName(ipConnection.getName()) + '\u001e' + address + ":" + port;
                addRotor(getMappedName(ipConnection.getName()) + '\u001e' + address + ":" + port);
                // register the rotor and send an update to the rotor controller
                fireActionEvent(new ActionEvent(this, 384923, "UPDATE_ROTORS"));
                String str = "";

                // isConnected stays true once a socket has connected, even after it is closed, so
                // the loop ends only when read returns -1 at end of stream or throws when the
                // socket is closed.
                while (socket.isConnected()) {
                    int read = in.read();
                    if (read == -1) {
                        break;
                    }
                    char ch = (char) read;
                    str += ch;

                    if (ch == ';') {
                        // each reply ends with ';', the last four characters before it hold the heading
                        str = str.replaceAll(";", " ");
                        // A buffer of three characters or fewer is kept, so its text becomes a
                        // prefix of the next reply.
                        if (str.length() > 3) {
                            str = str.substring(str.length() - 4);
                            try {
                                double degrees = Double.parseDouble(str);
                                fireActionEvent(new ActionEvent(this, 476392,
                                        "POINT" + US
                                        + rotor + US
                                        + "" + degrees + "" + US + "" + 0));
                            } catch (NumberFormatException nfe) {
                                str = "";
                                nfe.printStackTrace();
                            }
                            str = "";
                        }

                    }
                }
            } catch (java.net.SocketException se) {
                if (se.getMessage().contains("Connection reset")) {
                }
                fireDisconnectMessage();
            } catch (java.io.IOException ioe) {
                ioe.printStackTrace();
                fireDisconnectMessage();
            } finally {
                // Closes the writer, reader and socket on every exit from the loop, whether normal
                // or by exception.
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

    public void fireConnectMessage() {
        connectionManager.serverHasConnected(getName());
    }

    public void fireDisconnectMessage() {
        connectionManager.serverHasDisconnected(getName());
    }

    public void fireInvalidMessage() {
        connectionManager.setInvalid(getName());
        disconnect();
    }

    @Override
    public void setUser(String user) {
    }

    @Override
    public void setPassword(byte[] pass) {
    }

    /**
     * Each tick sends the position query; the replies come back through the service thread's read
     * loop.
     */
    public void pollTimerActionPerformed(ActionEvent evt) throws IOException {
        queryPosition();
    }

    /**
     * Loads rotornames.ini from the user directory and returns the value mapped to string, or
     * string unchanged when there is no entry or reading fails.
     */
    private String getMappedName(String string) {
        Properties prop = new Properties();
        try {
            try (FileInputStream fis = new FileInputStream(RotorUI.getUserDirectory() + "rotornames.ini")) {
                prop.load(fis);
            }
            String value = prop.getProperty(string);
            if (value == null) {
                return string;
            } else {
                return value;
            }

        } catch (java.io.FileNotFoundException ex) {
            try {
                File f = new File(RotorUI.getUserDirectory() + "rotornames.ini");
                f.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(RotorUI.getUserDirectory() + "rotornames.ini")) {
                    prop.store(fos, "File maps TCP Terminal server names to IP addresses.");
                }
                ex.printStackTrace();
            } catch (java.io.FileNotFoundException ex2) {
                ex2.printStackTrace();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return string;

    }

    /**
     * Position query written on every poll tick; out must be set before the timer's first tick.
     */
    private void queryPosition() {
        out.print("AI2;");
        out.flush();
    }
}
