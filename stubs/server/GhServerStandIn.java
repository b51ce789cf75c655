/*
 * Stand-in for the rotator/switch server ("GH Server" in Configuration > Servers...) and, with
 * -terminal, for a TCP terminal server in front of one rotor controller. It drives no hardware:
 * it keeps the state of the devices listed in a small text file (default
 * stubs/server/devices.txt) and answers the client from it, so the client's own code can run.
 *
 *   java stubs/server/GhServerStandIn.java PORT [-user NAME -pass PASSWORD] [-devices FILE] [-terminal]
 *
 * PORT 0 picks a free port. The first stdout line is "# GhServerStandIn listening on port N";
 * after it every command received from a client is printed as it came (fields split by the
 * invisible US character 0x1F; terminal frames with their ';' and without the '\r').
 */
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class GhServerStandIn {

    static final String US = "\u001F", GS = "\u001D";
    static final Object LOCK = new Object();
    static final List<PrintStream> clients = new CopyOnWriteArrayList<>();
    static final Map<String, Rotor> rotors = new LinkedHashMap<>();
    static final Map<String, Switch> switches = new LinkedHashMap<>();
    static String[] stack, tuner; // tuner: name, rotors, positions, lows, highs (GS lists)
    static String tunerPos;
    static int[] tunerHeadings;
    static String user, pass = "";

    /** A rotor: its heading, the heading it turns to (-1 none) and its free turn (+1 CW, -1 CCW). */
    static class Rotor {
        double heading, target = -1;
        int spin;
        boolean stacked;
    }

    /** A switch; a bank (type 4) keeps its ON positions, the others one position. */
    static class Switch {
        int type;
        String[] positions;
        String at;
        Set<String> on = new TreeSet<>();
    }

    public static void main(String[] a) throws Exception {
        boolean terminal = false;
        String devices = "stubs/server/devices.txt";
        for (int i = 1; i < a.length; i++) {
            switch (a[i]) {
                case "-user": user = a[++i]; break;
                case "-pass": pass = a[++i]; break;
                case "-devices": devices = a[++i]; break;
                case "-terminal": terminal = true; break;
                default: throw new IllegalArgumentException(a[i]);
            }
        }
        if (terminal) {
            rotors.put("", new Rotor());
        } else {
            load(devices);
        }
        ServerSocket ss = new ServerSocket(Integer.parseInt(a[0]));
        System.out.println("# GhServerStandIn listening on port " + ss.getLocalPort()
                + (terminal ? " as a terminal server" : ""));
        Thread ticker = new Thread(GhServerStandIn::tick);
        ticker.setDaemon(true);
        ticker.start();
        while (true) {
            Socket s = ss.accept();
            boolean t = terminal;
            new Thread(() -> serve(s, t)).start();
        }
    }

    static void load(String file) throws Exception {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("rotor")) {
                Rotor r = new Rotor();
                r.heading = Double.parseDouble(f[2]);
                rotors.put(f[1], r);
            } else if (f[0].equals("stack")) {
                stack = f[1].split(",");
            } else if (f[0].equals("switch")) {
                Switch sw = new Switch();
                sw.type = Integer.parseInt(f[1]);
                sw.positions = new String[f.length - 3];
                for (int i = 3; i < f.length; i++) {
                    sw.positions[i - 3] = f[i].replace("/", GS);
                }
                sw.at = sw.type == 4 ? "" : f[3].split("/")[0];
                switches.put(f[2], sw);
            } else if (f[0].equals("tuner")) {
                tuner = line.trim().replace("/", GS).split("\\s+", 2)[1].split("\\s+");
                tunerPos = tuner[2].split(GS)[0];
                tunerHeadings = new int[tuner[1].split(GS).length];
            }
        }
    }

    /**
     * Moves the turning rotors a few degrees every 200 ms; sends POINT, STACK and SWITCHUPDATE
     * every 2 s.
     */
    static void tick() {
        for (int n = 1; ; n++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (LOCK) {
                for (Map.Entry<String, Rotor> e : rotors.entrySet()) {
                    Rotor r = e.getValue();
                    int dir = r.spin;
                    if (dir != 0) {
                        r.heading = (r.heading + 5 * dir + 360) % 360;
                    } else if (r.target >= 0) {
                        double d = r.target - r.heading;
                        dir = d > 0 ? 1 : -1;
                        r.heading = Math.abs(d) <= 5 ? r.target : r.heading + 5 * dir;
                    }
                    if (r.target == r.heading) {
                        r.target = -1;
                        send(point(e.getKey()));
                    } else if (dir != 0) {
                        send("POINT" + US + e.getKey() + US + r.heading + US + (dir > 0 ? 3 : 4));
                    }
                }
                if (n % 10 == 0) {
                    // A controller's positions are reported again every 2 s, changed or not.
                    for (String name : rotors.keySet()) {
                        send(point(name));
                    }
                    if (stack != null) {
                        send(stackLine());
                    }
                    for (String name : switches.keySet()) {
                        send(switchLine(name));
                    }
                }
            }
        }
    }

    static void serve(Socket s, boolean terminal) {
        PrintStream out = null;
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            out = new PrintStream(s.getOutputStream(), true);
            if (terminal) {
                terminal(in, out);
                return;
            }
            if (user != null && !login(in, out)) {
                return;
            }
            synchronized (LOCK) {
                announce(out);
                clients.add(out);
            }
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println(line);
                if (line.equals("QUIT")) {
                    return;
                }
                synchronized (LOCK) {
                    try {
                        command(line.split(US, -1));
                    } catch (NumberFormatException e) {
                        System.out.println("# " + e);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("# " + e);
        } finally {
            clients.remove(out);
        }
    }

    /** Asks USER: and PASS:token, checks the 32-byte digest as GH_TCPServer makes it. */
    static boolean login(InputStream in, PrintStream out) throws Exception {
        out.println("USER:");
        String u = readLine(in);
        String token = Long.toHexString(System.nanoTime());
        out.println("PASS:" + token);
        byte[] digest = in.readNBytes(32);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(user.getBytes());
        for (char c : pass.toCharArray()) {
            md.update((byte) c);
        }
        byte[] p = md.digest();
        md.update(user.getBytes());
        md.update(token.getBytes());
        md.update(p);
        if (user.equals(u) && MessageDigest.isEqual(md.digest(), digest)) {
            return true;
        }
        System.out.println("# wrong user or password from " + u);
        out.println("INVALID USER/PASS");
        return false;
    }

    static void announce(PrintStream out) {
        for (String name : rotors.keySet()) {
            out.println("ADD" + US + name);
            out.println(point(name));
        }
        if (stack != null) {
            out.println("STACKADD" + US + String.join(",", stack));
            out.println(stackLine());
        }
        for (Map.Entry<String, Switch> e : switches.entrySet()) {
            Switch sw = e.getValue();
            out.println("SWITCHADD" + US + sw.type + US + e.getKey() + US + String.join(US, sw.positions));
            out.println(switchLine(e.getKey()));
        }
        if (tuner != null) {
            out.println("TORNADOADD" + US + String.join(US, tuner));
            out.println(tunerLine());
        }
    }

    static void command(String[] f) {
        Rotor r = rotors.get(f.length > 1 ? f[1] : "");
        Switch sw = switches.get(f.length > 1 ? f[1] : "");
        boolean isTuner = tuner != null && f.length > 2 && tuner[0].equals(f[1]);
        if (f[0].equals("TURN") && r != null && f.length > 2) {
            r.spin = f[2].equals("CW") ? 1 : f[2].equals("CCW") ? -1 : 0;
            r.target = r.spin == 0 ? Double.parseDouble(f[2]) : -1;
        } else if (f[0].equals("STOP") && r != null) {
            r.spin = 0;
            r.target = -1;
            send(point(f[1]));
        } else if (f[0].equals("SET_STACK") && r != null && f.length > 2) {
            r.stacked = Boolean.parseBoolean(f[2]);
            if (stack != null) {
                send(stackLine());
            }
        } else if (f[0].equals("SET_SWITCH") && sw != null && f.length > 2) {
            if (sw.type != 4) {
                sw.at = f[2];
            } else if (f.length > 3 ? Boolean.parseBoolean(f[3]) : !sw.on.contains(f[2])) {
                sw.on.add(f[2]);
            } else {
                sw.on.remove(f[2]);
            }
            send(switchLine(f[1]));
        } else if (isTuner && f[0].equals("SET_TORNADO")) {
            tunerPos = f[2];
            send(tunerLine());
        } else if (isTuner && (f[0].equals("TORNADOTURN") || f[0].equals("TORNADO_CAL"))) {
            List<String> names = List.of(tuner[1].split(GS));
            int i = names.indexOf(f[2]);
            if (i >= 0) {
                int step = f.length < 4 ? 0 : f[3].equals("CW") ? 5 : -5;
                tunerHeadings[i] = step == 0 ? 0 : (tunerHeadings[i] + step + 360) % 360;
                send(tunerLine());
            }
        }
    }

    static String point(String name) {
        return "POINT" + US + name + US + rotors.get(name).heading + US + 2;
    }

    static String stackLine() {
        List<String> f = new ArrayList<>(List.of("STACK", String.join(",", stack), "x", "x", "x", "x", "0", "0"));
        for (int i = 0; i < stack.length && i < 4; i++) {
            Rotor r = rotors.get(stack[i]);
            f.set(2 + i, "" + (r != null && r.stacked));
        }
        return String.join(US, f);
    }

    static String switchLine(String name) {
        Switch sw = switches.get(name);
        String pos = sw.at;
        if (sw.type == 4) {
            List<String> on = new ArrayList<>();
            for (String p : sw.positions) {
                if (sw.on.contains(p.split(GS)[0])) {
                    on.add(p.split(GS)[0]);
                }
            }
            pos = String.join(",", on);
        }
        return "SWITCHUPDATE" + US + name + US + pos + US + 0 + US + 0;
    }

    static String tunerLine() {
        StringBuilder sb = new StringBuilder("TORNADO" + US + tuner[0] + US + 0 + US + 0 + US + tunerPos);
        for (int h : tunerHeadings) {
            sb.append(US).append(h);
        }
        return sb.toString();
    }

    static void send(String line) {
        for (PrintStream c : clients) {
            c.println(line);
        }
    }

    /** A line of bytes up to '\n', without '\r' and the client's 0x00 keepalive bytes. */
    static String readLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return sb.length() > 0 ? sb.toString() : null;
            }
            if (b != 0 && b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    /** Terminal server: "AI2;" gives the heading, "AP2hhh\r;" turns to hhh, a bare ";" stops. */
    static void terminal(InputStream in, PrintStream out) throws Exception {
        Rotor r = rotors.get("");
        StringBuilder frame = new StringBuilder();
        for (int b; (b = in.read()) >= 0; ) {
            if (b != ';') {
                if (b != '\r') {
                    frame.append((char) b);
                }
                continue;
            }
            String cmd = frame.toString().trim();
            frame.setLength(0);
            System.out.println(cmd + ";");
            synchronized (LOCK) {
                if (cmd.startsWith("AI2")) {
                    out.print(String.format("AI2%03d;", Math.round(r.heading)));
                    out.flush();
                } else if (cmd.startsWith("AP2")) {
                    r.target = Double.parseDouble(cmd.substring(3));
                } else if (cmd.isEmpty()) {
                    r.target = -1;
                }
            }
        }
    }
}
