package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class ConnectionManager implements ActionListener {

	/**
	 * Type codes for openServer's serverType; a value matching neither these nor
	 * UDP_TERMINAL_SERVER opens nothing.
	 */
	public static final int GH_TCP_SERVER = 478392;
	
	public static final int TCP_TERMINAL_SERVER = 9637284;

	/**
	 * Replaced by a new map on every updateRotors, so a reference taken earlier from getRotors
	 * stops seeing updates.
	 */
	private Map<String, RotorModel> rotors;
	
	private Map<String,SwitchModel> switches;

	private Vector<ServerModel> connections;

	/**
	 * "ALL" in band A makes every rotor and switch visible; "ALL" in band B has no such effect.
	 */
	private String currentBandA = "ALL";

	private String currentBandB = "ALL";

	private EventListenerList listenerList;

	private RotorUI rotorUI;

	/**
	 * Not final and not assigned in this class, so it is 0 unless set elsewhere; openServer then
	 * treats serverType 0 as a UDP terminal server.
	 */
	public static int UDP_TERMINAL_SERVER;

	final static public String US = "\u001F";

	/**
	 * Holds the most recently constructed manager; null until a constructor runs.
	 */
	public static ConnectionManager instance;

	public ConnectionManager(RotorUI rotorUI) {

		this.rotorUI = rotorUI;
		listenerList = new EventListenerList();
		connections = new Vector<ServerModel>();
		rotors = Collections.synchronizedSortedMap(new TreeMap<String, RotorModel>());
		switches = Collections.synchronizedSortedMap(new TreeMap<String, SwitchModel>());
		instance = this;
	}

	public static ConnectionManager getInstance() {
		return instance;

	}

	public Map<String, RotorModel> getRotors() {
		return rotors;
	}
	
	public Map<String,SwitchModel> getSwitches(){
		return switches;
	}
	
	/**
	 * putAll replaces any existing entry with the same name.
	 */
	public synchronized void addSwitchesToList(Map<String,SwitchModel> switches){
		this.switches.putAll(switches);
	}
	
	public synchronized void addSwitch(String name, SwitchModel model){
		switches.put(name, model);
	}
	
	public synchronized void removeSwitch(String switchName){
		switches.remove(switchName);
	}

	/**
	 * Open a connection to a server and add it to the list.
	 */
	public void openServer(InetAddress address, int port, String user,
			byte[] password, int serverType) {

		// Listeners get UPDATE_ROTORS before any connection is changed.
		fireActionEvent(new ActionEvent(this, 3432923, "UPDATE_ROTORS"));

		// A connection is identified by its host address text, a colon and the port, e.g. port
		// 5000 gives "<address>:5000". The duplicate check works only if ServerModel.getName
		// returns that same form.
		String serverKey = address.getHostAddress() + ":" + port;
		Vector<ServerModel> removalList = new Vector<ServerModel>();
		// Disconnect any currently connected servers with the same name.
		for (int i = 0; i < connections.size(); i++) {
			// Matches are collected and removed together, so the index loop never skips an
			// element. Disconnecting first means reopening the same key replaces the old
			// connection instead of adding a second one.
			ServerModel conn = connections.get(i);
			if (conn.getName().equals(serverKey)) {
				conn.disconnect();
				removalList.add(conn);
			}
		}
		connections.removeAll(removalList);

		ServerModel ipc = null;

		// An unknown serverType leaves ipc null, so nothing is added, although any old connection
		// with the same key has already been disconnected.
		if (serverType == GH_TCP_SERVER) {
			ipc = new GH_TCPServer(this, address, port);
		}else if(serverType == TCP_TERMINAL_SERVER){
			ipc = new TCPTerminalServer(this, address, port);
		}
		else if (serverType == UDP_TERMINAL_SERVER) {
			ipc = new UDPTerminalServer(this, address, port);
		}

		if (ipc != null) {
			// The listener, user and password are set before connect so they are in place while it
			// runs and anything it reports reaches actionPerformed.
			ipc.addActionListener(this);
			ipc.setUser(user);
			ipc.setPassword(password);
			ipc.connect();
			connections.add(ipc);
		}
	}

	/**
	 * Close a connection to a server and remove it from the active connections
	 * list.
	 */
	public synchronized void closeServer(InetAddress address, int port) {
		String serverKey = address.getHostAddress() + ":" + port;

		for (int i = 0; i < connections.size(); i++) {

			ServerModel model = connections.get(i);

		}

		Vector<ServerModel> removalList = new Vector<ServerModel>();
		// Disconnect any currently connected servers with the same name.
		for (int i = 0; i < connections.size(); i++) {
			ServerModel conn = connections.get(i);

			if (conn.getName().equals(serverKey)) {
				conn.disconnect();
				removalList.add(conn);
			}
		}
		connections.removeAll(removalList);

		// Rebuilds the merged rotor map from the remaining connections and refreshes the UI.
		updateRotors();

	}

	/**
	 * Only disconnects: the connections stay in the list and the rotor map is not rebuilt.
	 */
	public void closeAllServers() {
		for (int i = 0; i < connections.size(); i++) {
			ServerModel conn = connections.get(i);
			conn.disconnect();
		}
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	 * Listeners run on the caller's thread in the order they were added, and each receives the
	 * same event object.
	 */
	public void fireActionEvent(ActionEvent evt) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Notify those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(evt);
			}
		}
	}

	/**
	 * Acts only when band A really changes. A rotor or switch is visible if it has band A or band
	 * B, or if band A is "ALL". For example, A = "20m" and B = "40m" shows items with either band,
	 * and setting A to "ALL" shows every item.
	 */
	public void bandChangedA(String band) {

		if (!band.equals(currentBandA)) {
			currentBandA = band;

			Iterator itr = rotors.keySet().iterator();
			while (itr.hasNext()) {
				RotorModel rotor = rotors.get(itr.next());
				if (rotor.containsBand(currentBandA)
						|| rotor.containsBand(currentBandB)
						|| currentBandA.equals("ALL")) {
					rotor.setVisible(true);
				} else {
					rotor.setVisible(false);
				}
			}
			// Fired after the visibility flags are set, so listeners redraw with the new flags.
			fireActionEvent(new ActionEvent(this, 3432923,
					"UPDATE_ROTORS"));
			
			// Iterating a synchronized map's key set requires holding the map's lock; without it a
			// concurrent put can throw ConcurrentModificationException.
			synchronized (switches) {
				Iterator<String> itr2 = switches.keySet().iterator();
				while(itr2.hasNext()){
					SwitchModel model = switches.get(itr2.next());
					if(model.containsBand(currentBandA)||model.containsBand(currentBandB)||currentBandA.equals("ALL")){
						model.setVisible(true);
						model.getSCP().setVisible(true);
					}else{
						model.setVisible(false);
						model.getSCP().setVisible(false);
					}
				}
			}
			SwitchUI.getInstance().updateAllSwitches();
			
			
			System.out.println("band changed 'A'");

			// Returns focus to the window remembered by FocusReturnWindow, if one is set.
			FocusReturnWindow.FocusReturn();
		}
	}

	/**
	 * Does the same for the second band; the "ALL" test still looks only at band A.
	 */
	public void bandChangedB(String band) {

		if (!band.equals(currentBandB)) {
			currentBandB = band;
			Iterator itr = rotors.keySet().iterator();
			while (itr.hasNext()) {
				RotorModel rotor = rotors.get(itr.next());
				if (rotor.containsBand(currentBandA)
						|| rotor.containsBand(currentBandB)
						|| currentBandA.equals("ALL")) {
					rotor.setVisible(true);
				} else {
					rotor.setVisible(false);
				}
			}
			fireActionEvent(new ActionEvent(this, 3432923,
					"UPDATE_ROTORS"));
			
			synchronized (switches) {
				Iterator<String> itr2 = switches.keySet().iterator();
				while(itr2.hasNext()){
					SwitchModel model = switches.get(itr2.next());
					if(model.containsBand(currentBandA)||model.containsBand(currentBandB)||currentBandA.equals("ALL")){
						model.setVisible(true);
						model.getSCP().setVisible(true);
					}else{
						model.setVisible(false);
						model.getSCP().setVisible(false);
					}
				}
			}
			SwitchUI.getInstance().updateAllSwitches();
			
			System.out.println("band changed 'B'");

			FocusReturnWindow.FocusReturn();
		}
	}

	/**
	 * Always has two entries, band A first.
	 */
	public List<String> getCurrentBands() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(currentBandA);
		list.add(currentBandB);
		return list;
	}

	public String getCurrentBandA() {
		return currentBandA;
	}

	public String getCurrentBandB() {
		return currentBandB;
	}

	public void turnRotor(String heading) {
		for (int i = 0; i < connections.size(); i++) {
			ServerModel ipc = connections.get(i);
			Iterator itr = rotors.keySet().iterator();
			Set serverRotors = ipc.getRotorNames();
			while (itr.hasNext()) {
				String rotorName = (String) itr.next();
				RotorModel model = rotors.get(rotorName);
				String shortName = rotorName.split("\u001e")[0];
				if (model.isActive() && model.isVisible()
						&& serverRotors.contains(rotorName)) {
					ipc.turnRotor("TURN" + ConnectionManager.US + shortName
							+ ConnectionManager.US + heading);
				}
			}

		}
	}

	/**
	 * Dispatches on the command prefix with startsWith. Some branches are separate if statements
	 * and others form an else-if chain, so a branch in the chain runs only when no earlier branch
	 * of that chain matched.
	 */
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		if (command.startsWith("POINT")) {
			// Expects POINT, a name, a heading, then an optional status and remote RSSI. "POINT",
			// US, "Beam", US, "90" yields status "2" and RSSI "0", and the heading is sent on as
			// "90.0" because it passes through Double.parseDouble. A non-numeric heading throws
			// NumberFormatException.
			String[] strs = command.split(ConnectionManager.US);
			String rotor = strs[1];
			double heading = Double.parseDouble(strs[2]);
			String remoteRSSI = "0";
			String status;
			if (strs.length > 3) {
				status = strs[3];
				if (strs.length > 4) {
					remoteRSSI = strs[4];
				}
			} else {
				status = "2";
			}

			fireActionEvent(new ActionEvent(this, 476392,
					"UPDATE_ROTOR_DISPLAY" + ConnectionManager.US + rotor
							+ ConnectionManager.US + ""+ heading + ConnectionManager.US
							+ status + ConnectionManager.US + remoteRSSI));
		}
		if (command.startsWith("STACK")) {
			// Needs at least five fields, or ArrayIndexOutOfBoundsException is thrown; fields 2 to
			// 4 are passed on unchanged.
			String[] strs = command.split(ConnectionManager.US);
			String name = strs[1];
			fireActionEvent(new ActionEvent(this, 476392,
					"UPDATE_STACK_DISPLAY" + ConnectionManager.US + name
							+ ConnectionManager.US + strs[2] + ConnectionManager.US
							+ strs[3] + ConnectionManager.US + strs[4]));
		}
		if (command.startsWith("ROTOR_MODEL_CHANGED")) {
			// Reapplies the band visibility rule to the existing map without rebuilding it.
			Iterator itr = rotors.keySet().iterator();
			while (itr.hasNext()) {
				RotorModel rotor = rotors.get(itr.next());
				if (rotor.containsBand(currentBandA)
						|| rotor.containsBand(currentBandB)
						|| currentBandA.equals("ALL")) {
					rotor.setVisible(true);
				} else {
					rotor.setVisible(false);
				}
			}

		}
		if (command.startsWith("TURN")) {
			// If the named rotor is known, active and visible, the turn is ganged: each server
			// turns every active, visible rotor it lists to the same heading. Otherwise only
			// servers listing the full name get a TURN for that one rotor.
			String[] strs = command.split(ConnectionManager.US);
			String rotorName = strs[1].split("\u001e")[0];
			RotorModel rotor = rotors.get(strs[1]);

			for (int i = 0; i < connections.size(); i++) {
				ServerModel server = connections.get(i);
				Set serverRotors = server.getRotors().keySet();
				if (rotor != null && rotor.isActive() && rotor.isVisible()) {
					// every active, visible rotor on this server follows the
					// turned rotor
					for (Iterator itr = serverRotors.iterator(); itr.hasNext();) {
						String rn = (String) itr.next();
						RotorModel model = rotors.get(rn);
						String shortName = rn.split("\u001e")[0];
						if (model != null && model.isActive() && model.isVisible()) {
							server.turnRotor("TURN" + ConnectionManager.US
									+ shortName + ConnectionManager.US + strs[2]);
						}
					}

				} else {

					if (server.getRotorNames().contains(strs[1])) {
						server.turnRotor("TURN" + ConnectionManager.US + (rotor != null ? rotor.getShortName() : rotorName)
								+ ConnectionManager.US + strs[2]);
					}
				}

			}
		} else if (command.startsWith("TORNADO_CAL")) {
			// Tuner commands are routed by switch names rather than rotor names, yet are sent
			// through turnRotor.
			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String tunerName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				if (ipc.getSwitchNames().contains(strs[1])) {
					ipc.turnRotor("TORNADO_CAL" + ConnectionManager.US + tunerName
							+ ConnectionManager.US + strs[2]);
				}
			}
		} else if (command.startsWith("SET_TORNADO")) {
			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String tunerName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				if (ipc.getSwitchNames().contains(strs[1])) {
					ipc.turnRotor("SET_TORNADO" + ConnectionManager.US + tunerName
							+ ConnectionManager.US + strs[2]);
				}
			}
		} else if (command.startsWith("TORNADOTURN")) {
			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String tunerName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				if (ipc.getSwitchNames().contains(strs[1])) {
					ipc.turnRotor("TORNADOTURN" + ConnectionManager.US + tunerName
							+ ConnectionManager.US + strs[2] + ConnectionManager.US
							+ strs[3]);
				}
			}
		} else if (command.startsWith("SET_STACK")) {
			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String rotorName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				if (ipc.getRotorNames().contains(strs[1])) {
					ipc.setStack("SET_STACK" + ConnectionManager.US + rotorName
							+ ConnectionManager.US + strs[2]);
				}
			}
		} else if (command.startsWith("SET_SWITCH")) {
			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String switchName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				ipc.getSwitchNames().iterator();
				if (ipc.getSwitchNames().contains(strs[1])) {
					// An optional fourth field is forwarded when present.
					if (strs.length > 3) {
						ipc.setSwitch("SET_SWITCH" + ConnectionManager.US + switchName
								+ ConnectionManager.US + strs[2] + ConnectionManager.US + strs[3]);
					} else {
						ipc.setSwitch("SET_SWITCH" + ConnectionManager.US + switchName
								+ ConnectionManager.US + strs[2]);
					}
				}
			}
		} else if (command.startsWith("STOP")) {
			// STOP gangs like TURN: stopping a known, active, visible rotor stops every active,
			// visible rotor each server lists.
			String[] strs = command.split(ConnectionManager.US);
			for (int i = 0; i < connections.size(); i++) {
				String rotorName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				Set serverRotors = ipc.getRotorNames();
				Iterator itr = rotors.keySet().iterator();
				RotorModel turnedrotor = rotors.get(strs[1]);
				if (turnedrotor != null && turnedrotor.isActive()
						&& turnedrotor.isVisible()) {
					// stop every active, visible rotor on this server
					while (itr.hasNext()) {
						String rn = (String) itr.next();
						RotorModel model = rotors.get(rn);
						String shortName = rn.split("\u001e")[0];
						if (model.isActive() && model.isVisible()
								&& serverRotors.contains(rn)) {
							ipc.stopRotor("STOP" + ConnectionManager.US + shortName);
						}
					}

				} else {

					if (ipc.getRotorNames().contains(strs[1])) {
						ipc.stopRotor("STOP" + ConnectionManager.US + rotorName);
					}
				}

			}

		}

		if (command.startsWith("GET_LOCATIONS")) {

			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String rotorName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				// Each server listing the rotor gets a bare GET_LOCATIONS request that carries no
				// rotor name.
				if (ipc.getRotorNames().contains(strs[1])) {
					ipc.getPresets("GET_LOCATIONS");
				}
			}
		}

		if (command.startsWith("RESTART")) {
			String strs[] = command.split(ConnectionManager.US);
			// The second field must contain "/". The text after the first "/" is matched as a
			// substring of each connection's "address:port" name, so one suffix can match several
			// servers.
			String serverSuffix = strs[1].split("/")[1];
			for (int i = 0; i < connections.size(); i++) {
				ServerModel ipc = connections.get(i);
				if (ipc.getName().contains(serverSuffix)) {
					ipc.turnRotor("RESTART");
				}
			}
		}

		if (command.startsWith("TO_PRESET")) {
			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String rotorName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				if (ipc.getRotorNames().contains(strs[1])) {
					ipc.toPresetRotor("TO_PRESET" + ConnectionManager.US + rotorName
							+ ConnectionManager.US + strs[2]);
				}
			}
		}

		if (command.startsWith("TO_DEC")) {
			for (int i = 0; i < connections.size(); i++) {
				String[] strs = command.split(ConnectionManager.US);
				String rotorName = strs[1].split("\u001e")[0];
				ServerModel ipc = connections.get(i);
				if (ipc.getRotorNames().contains(strs[1])) {
					ipc.toDec("TO_DEC" + ConnectionManager.US + rotorName
							+ ConnectionManager.US + strs[2] + ConnectionManager.US
							+ strs[3]);
				}
			}
		} else if (command.equals("UPDATE_ROTORS")) {
			// Rebuilds the rotor map from all connections.
			updateRotors();
		} else if (command.startsWith("ADD_ACTIVE_ROTOR")) {
			String[] strs = command.split(ConnectionManager.US);
			// The name must already be in the map; an unknown name leaves model null and throws
			// NullPointerException.
			RotorModel model = rotors.get(strs[1]);
			model.setActive(true);
		} else if (command.startsWith("REMOVE_ACTIVE_ROTOR")) {
			String[] strs = command.split(ConnectionManager.US);
			RotorModel model = rotors.get(strs[1]);
			model.setActive(false);
		} else if (command.startsWith("LOCATIONS")) {
			// this needs to be sent out as it was generated.
			fireActionEvent(evt);
		} else if (command.startsWith("BAND_CHANGED")) {
			String[] strs = command.split(ConnectionManager.US);
			String band = strs[1];
			// Always changes band A; band B changes only through bandChangedB.
			bandChangedA(band);
		}

	}

	public void serverHasConnected(String serverName) {
		rotorUI.serverHasConnected(serverName);
	}

	public void serverHasDisconnected(String serverName) {
		rotorUI.serverHasDisconnected(serverName);
	}

	public void setInvalid(String serverName) {
		rotorUI.setInvalid(serverName);
	}

	private void updateRotors() {
		// Swaps in a fresh map, then copies each connection's rotors in list order, so a rotor
		// name present on two servers keeps the later server's model. Visibility is reapplied
		// before rotorUI.updateRotors, so the UI draws the final flags.
		rotors = Collections.synchronizedSortedMap(new TreeMap<String, RotorModel>());
		synchronized (rotors) {
			for (int i = 0; i < connections.size(); i++) {

				Map serverRotorMap = connections.get(i).getRotors();

				rotors.putAll(serverRotorMap);

				connections.get(i).getRotorNames();

			}
			Iterator itr = rotors.keySet().iterator();
			while (itr.hasNext()) {
				RotorModel rotor = rotors.get(itr.next());
				if (rotor.containsBand(currentBandA)
						|| rotor.containsBand(currentBandB)
						|| currentBandA.equals("ALL")) {
					rotor.setVisible(true);
				} else {
					rotor.setVisible(false);
				}
			}

		}

		rotorUI.updateRotors();
	}

	/**
	 * Unlike turnRotor, it does not check which server lists a rotor, so every connection receives
	 * a STOP for each active, visible rotor.
	 */
	void stopRotor() {
		for (int i = 0; i < connections.size(); i++) {
			ServerModel ipc = connections.get(i);
			Iterator itr = rotors.keySet().iterator();
			while (itr.hasNext()) {
				String rotorName = (String) itr.next();
				RotorModel model = rotors.get(rotorName);
				String shortName = rotorName.split("\u001e")[0];
				if (model.isActive() && model.isVisible()) {
					ipc.stopRotor("STOP" + ConnectionManager.US
							+shortName);
				}
			}

		}
	}

}
