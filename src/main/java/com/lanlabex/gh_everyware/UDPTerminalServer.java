/*
 * Sends the same rotor commands as the TCP variant, but over UDP. connect binds a DatagramSocket
 * to a local port equal to the configured port, and sendData sends each command to the configured
 * address and port. A ServiceThread reports the connection, starts the five-second poll timer and
 * registers the rotor under its mapped name. It then receives datagrams and prints them without
 * turning them into heading events. disconnect stops the thread's loop and closes the socket, and
 * every send failure stops the poll timer and disconnects.
 */
package com.lanlabex.gh_everyware;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Properties;

import javax.swing.Timer;

public class UDPTerminalServer extends ServerModel {

    /**
     * Separator between the fields of an incoming turn command, whose third field is the heading.
     */
    public static final String US = "\u001F";
    private String name;
    private boolean isConnecting = false;
    private boolean isDisconnecting;
    private DatagramSocket socket = null;
    private ServiceThread serviceThread;
    /**
     * Sends the position query every 5000 ms; a send IOException stops this timer and disconnects.
     */
    private Timer pollTimer = new javax.swing.Timer(5000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                pollTimerActionPerformed(evt);
            } catch (IOException ex) {
                ex.printStackTrace();
                pollTimer.stop();
                disconnect();
            }
        }
    });

    public UDPTerminalServer(ConnectionManager connectionManager, InetAddress address, int port) {
        super(connectionManager, address, port);

    }

    @Override
    public void connect() {
        try {

            // The configured port serves as the local bind port as well as the destination, so
            // connect fails and reports a disconnect if that local port is already bound.
            socket = new DatagramSocket(port);

        } catch (SocketException ex) {
            socket = null;
            ex.printStackTrace();
        }

        if (socket != null) {
            serviceThread = new ServiceThread(socket);
            serviceThread.setServerModel(this);
            serviceThread.start();
            isConnecting = false;
        } else {
            fireDisconnectMessage();
        }
    }

    /**
     * stopServer clears the loop flag, and closing the socket unblocks the pending receive so the
     * thread leaves the loop. The finally block notifies listeners, including after an exception,
     * unless the service thread is still alive and will notify them as it exits.
     */
    public void disconnect() {
        try {
            if (serviceThread != null) {
                DatagramSocket sock = serviceThread.getSocket();

                serviceThread.stopServer();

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
            if (serviceThread == null || !serviceThread.isAlive()) {
                fireDisconnectMessage();
            }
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
     * Sends a lone ';' datagram; rotorName is not used, and a send failure stops polling and
     * disconnects.
     */
    public void stopRotor(String rotorName) {
        try {
            sendData(";");
        } catch (IOException ex) {
            ex.printStackTrace();
            pollTimer.stop();
            disconnect();
        }
    }

    /**
     * Takes the heading from the third US-separated field of command; a non-numeric heading is
     * printed and nothing is sent.
     */
    public void turnRotor(String command) {
        try {
            String[] strs = command.split(US);
            String rotorCommand;
            int heading = (int) Math.round(Double.parseDouble(strs[2]));
            String headingString;
            // Rounds and pads to three digits, e.g. 99.5 rounds to 100 and gives AP2100;AM2;,
            // while 3.2 gives AP2003;AM2;.
            if (heading < 10) {
                headingString = "00" + heading;
            } else if (heading < 100) {
                headingString = "0" + heading;
            } else {
                headingString = "" + heading;
            }
            rotorCommand = "AP2" + headingString + ";AM2;";
            try {
                sendData(rotorCommand);
            } catch (IOException ex) {
                ex.printStackTrace();
                pollTimer.stop();
                disconnect();
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();

        }
    }

    @Override
    public void toPresetRotor(String command) {
    }

    @Override
    public void toDec(String command) {
    }

    /**
     * Encodes with the platform default charset. Send failures are printed and rethrown to the
     * callers' IOException handlers.
     */
    private void sendData(String str) throws IOException {
        byte[] data = str.getBytes();
        // Every datagram goes to the configured address and port, whatever address replies arrive
        // from.
        DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
        try {
            socket.send(packet);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    public void pollTimerActionPerformed(ActionEvent evt) throws IOException {
        queryPosition();
    }

    private void queryPosition() throws IOException {
        sendData("AI2;");
    }

    public void stopPollTimer() {
        pollTimer.stop();
    }

    public void fireConnectMessage() {
        connectionManager.serverHasConnected(getName());
    }

    public void fireDisconnectMessage() {
        connectionManager.serverHasDisconnected(getName());
    }

    @Override
    public boolean isActive() {
        // isConnecting is only ever assigned false in this class, so this reduces to whether the
        // socket exists and is still open.
        if (socket != null) {
            return !socket.isClosed() || isConnecting;
        } else {
            return false;
        }
    }

    @Override
    void setUser(String user) {
    }

    @Override
    public void setPassword(byte[] pass) {
    }

    @Override
    public void getPresets(String cmd) {
    }

    @Override
    public void setStack(String command) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Prints the name being looked up, then returns its mapping from rotornames.ini in the user
     * directory, or the name unchanged when there is no entry or reading fails.
     */
    private String getMappedName(String string) {
        System.out.println("Looking up: " + string);
        Properties prop = new Properties();
        try {
            FileInputStream in = new FileInputStream(RotorUI.getUserDirectory() + "rotornames.ini");
            try {
                prop.load(in);
            } finally {
                in.close();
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
                FileOutputStream out = new FileOutputStream(RotorUI.getUserDirectory() + "rotornames.ini");
                try {
                    prop.store(out, "File maps Terminal server names to IP addresses.");
                } finally {
                    out.close();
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
     * Runs the receive loop on the socket that connect created; serverIsRunning is the loop flag
     * that stopServer clears.
     */
    class ServiceThread extends Thread {

        private DatagramSocket socket;
        private ServerModel ipConnection;
        private boolean serverIsRunning = false;

        ServiceThread(DatagramSocket socket) {
            this.socket = socket;
            setName(getName());
        }

        public void stopServer() {
            serverIsRunning = false;
        }

        public void run() {
            serverIsRunning = true;
            fireConnectMessage();

            // Polling starts only once the thread runs; the receive catch below and the disconnect
            // paths stop it.
            pollTimer.start();

            addRotor(getMappedName(ipConnection.getName()) + '\u001e' + address + ":" + port);
            // register the rotor and send an update to the rotor controller
            fireActionEvent(new ActionEvent(this, 384923, "UPDATE_ROTORS"));
            while (serverIsRunning) {
                try {
                    // A fresh 256-byte buffer is used for each datagram, and receive truncates
                    // longer datagrams to that size.
                    byte[] buf = new byte[256];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    System.out.println("" + packet.getAddress());
                    String dataString = new String(packet.getData());

                    System.out.println(dataString);

                } catch (IOException e) {
                    // Closing the socket makes a pending receive throw and land here; clearing the
                    // flag ends the loop even when stopServer was not called, and the timer is
                    // stopped so polling ends with it.
                    e.printStackTrace();
                    serverIsRunning = false;
                    socket.close();
                    pollTimer.stop();
                }
            }
            // Listeners get the disconnect notice here whenever the loop ends, whether through
            // stopServer or through a receive failure.
            fireDisconnectMessage();
            socket.close();
        }

        public void setServerModel(ServerModel sm) {
            ipConnection = sm;
        }

        public ServerModel getServerModel() {
            return ipConnection;
        }

        private DatagramSocket getSocket() {
            return socket;
        }
    }

    @Override
    public void setSwitch(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
