package com.lanlabex.gh_everyware;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runs stubs/server/GhServerStandIn.java as a subprocess on a free port for the tests and keeps
 * the command lines it prints as it receives them from the client.
 */
final class ServerStandIn {

    private static final String LISTENING = "# GhServerStandIn listening on port ";

    private final Process process;
    private final List<String> lines = new ArrayList<String>();
    /** The port the stand-in listens on. */
    final int port;

    private ServerStandIn(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /**
     * Starts the stand-in with these options (-user NAME, -pass PASSWORD, -devices FILE,
     * -terminal) and returns once it listens.
     */
    static ServerStandIn start(String... options) throws IOException {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/server/GhServerStandIn.java", "0"));
        cmd.addAll(Arrays.asList(options));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder out = new StringBuilder();
        for (String line; (line = r.readLine()) != null; out.append(line).append('\n')) {
            if (line.startsWith(LISTENING)) {
                ServerStandIn s = new ServerStandIn(p, Integer.parseInt(line.substring(LISTENING.length()).split(" ")[0]));
                Thread t = new Thread(() -> s.read(r));
                t.setDaemon(true);
                t.start();
                return s;
            }
        }
        throw new IOException("stand-in did not start:\n" + out);
    }

    /** Starts the stand-in with these lines as its devices file (as stubs/server/devices.txt). */
    static ServerStandIn withDevices(String... devices) throws IOException {
        File file = File.createTempFile("devices", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(devices));
        return start("-devices", file.getPath());
    }

    private void read(BufferedReader r) {
        try {
            for (String line; (line = r.readLine()) != null; ) {
                synchronized (this) {
                    lines.add(line);
                    notifyAll();
                }
            }
        } catch (IOException e) {
            // the stand-in has ended
        }
    }

    /**
     * Removes and gives the first received line, not taken before, that starts with prefix,
     * waiting up to ms; null if none came.
     */
    synchronized String waitForLine(String prefix, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            for (Iterator<String> it = lines.iterator(); it.hasNext(); ) {
                String line = it.next();
                if (line.startsWith(prefix)) {
                    it.remove();
                    return line;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Connects the client to the stand-in as a "GH Server" row with no login does. */
    void connect(RotorUI ui) {
        ui.connectToServer("127.0.0.1", port, "", new byte[0], ConnectionManager.GH_TCP_SERVER);
    }

    void stop() {
        process.destroy();
    }
}
