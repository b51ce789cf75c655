/*
 * Tracks one remote server's rotors and switches under the name "host address:port" and leaves the
 * protocol-specific connect, turn and login operations to subclasses. Rotors and switches live in
 * synchronized sorted maps keyed by name. The add methods build the models and panels on the Swing
 * event thread and register them with ConnectionManager or KeyboardUDPMonitor. The name sets
 * returned to callers follow the maps only after they are rebound to key-set views. Action events
 * are queued to listeners on the event thread.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.ISwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.LargeBandSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.LargeBankControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.LargeSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.MapControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.MediumBandSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.MediumBankControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.MediumSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SmallBandSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SmallBankControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SmallSwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchModel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchUI;
import com.lanlabex.gh_everyware.switchcontroller.TornadoTunerControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public abstract class ServerModel {
    public final static int DISPLAY_SWITCH = 1;
    public final static int DISPLAY_HEADING = 2;
    public final static int DISPLAY_BANDSWITCH = 3;
    public final static int DISPLAY_ON_OFF_BANK = 4;
    /**
     * TORNADO has the same value as DISPLAY_ON_OFF_BANK, so the two cannot be told apart by a
     * switch on the value.
     */
    public final static int TORNADO = 4;
    protected InetAddress address;
    private String ipString;
    private Set rotorNames=null, switchNames=null;
    protected EventListenerList listenerList;
    protected ConnectionManager connectionManager;
    protected int port;
    protected String name;
    protected SortedMap rotors;
    protected SortedMap<String, SwitchModel> switches;

    public ServerModel(ConnectionManager connectionManager, InetAddress ipAddress, int port) {
        this.connectionManager = connectionManager;
        this.address = ipAddress;
        // Uses the numeric host address rather than the host name, so getName and hashCode stay
        // the same whatever name lookup returns.
        this.name = address.getHostAddress()+":"+port;
        this.port = port;
        // InetAddress.getHostName may perform a reverse name lookup here, so the constructor can
        // block on name resolution.
        ipString = ipAddress.getHostName();
        // These sets start out unrelated to the maps. containsRotor and containsSwitch only track
        // the maps once the fields are rebound to keySet views, except that containsRotor reads rotors directly.
        rotorNames = Collections.synchronizedSet(new HashSet());
        switchNames = Collections.synchronizedSet(new HashSet());
        rotors = Collections.synchronizedSortedMap(new TreeMap());
        switches = Collections.synchronizedSortedMap(new TreeMap());
        listenerList = new EventListenerList();
    }
    
    public String getName() {
        return name;
    }
    /**
     * Returns whichever set is currently bound: the empty set from the constructor until getRotors
     * or removeRotor rebinds it to the live key view of rotors.
     */
    public Set getRotorNames() {
        return rotorNames;
    }
    
    public Set getSwitchNames() {
    	return switchNames;
    }

    public SortedMap getRotors() {
        // Rebinding to keySet makes later getRotorNames results a view backed by the map, so they
        // follow later puts and removes.
        rotorNames = rotors.keySet();
        return rotors;
    }
    
    public SortedMap getSwitches() {
        switchNames = switches.keySet();
        return switches;
    }

    public void addRotor(final String rotor) {
        // The put runs later on the event thread, so when addRotor is called from another thread,
        // containsRotor can still return false right after it returns.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                rotors.put(rotor, new RotorModel(rotor));
            }
        });
        // The three key commands are registered at once on the caller's thread, before the rotor
        // itself may be in the map.
        KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor,"PRESET_TURN_CCW"));
        KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor,"PRESET_TURN_CW"));
        KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor,"EXECUTE_TURN"));
    }

    public void addSwitch(final String name, final String[] positions, final int displayType) {
        try {
            // invokeAndWait blocks until the panel is built and the switch is registered;
            // SwingUtilities throws an Error if this is called on the event thread itself, so
            // callers must be on another thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                	ISwitchControlPanel p;
                	switch(displayType){
                		case DISPLAY_SWITCH: 
			           		// Switch size 10 selects the small panel, 11 the medium one, and any
			           		// other value the large one; the same mapping is used for band and
			           		// bank switches.
			           		int switchSize = RotorUI.getInstance().getSwitchSize();
			            	if (switchSize == 10)
			                    p = new SmallSwitchControlPanel(name, positions);
			                else if (switchSize == 11)
			                    p = new MediumSwitchControlPanel(name, positions);
			                else
			                    p = new LargeSwitchControlPanel(name, positions);
			            	break;
                		case DISPLAY_HEADING : switchSize = RotorUI.getInstance().getSwitchSize();
                			// The heading display always gets a map panel; the switch size read
                			// above does not change the choice.
                			p = new MapControlPanel(name, positions);
                			break;
                		case DISPLAY_BANDSWITCH: switchSize = RotorUI.getInstance().getSwitchSize();
			            	if (switchSize == 10)
			                    p = new SmallBandSwitchControlPanel(name, positions);
			                else if (switchSize == 11)
			                    p = new MediumBandSwitchControlPanel(name, positions);
			                else
			                    p = new LargeBandSwitchControlPanel(name, positions);
			            	break;
                		case DISPLAY_ON_OFF_BANK: 
			            	System.out.println("adding bank switch");
			           		switchSize = RotorUI.getInstance().getSwitchSize();
			            	if (switchSize == 10)
			                    p = new SmallBankControlPanel(name, positions);
			                else if (switchSize == 11)
			                    p = new MediumBankControlPanel(name, positions);
			                else
			                    p = new LargeBankControlPanel(name, positions);
			            	break;
                		default:
                            // An unknown displayType falls back to the small switch panel rather
                            // than failing.
                            p= new SmallSwitchControlPanel(name, positions);
                	}

                    // The model is stored before it is handed to ConnectionManager, which gets the
                    // same instance through the map lookup.
                    switches.put(name, new SwitchModel(name, p));
                    switchNames = switches.keySet();
                    ConnectionManager.getInstance().addSwitch(name, (SwitchModel)switches.get(name));
                }
                    });
        } catch (InterruptedException ex) {
            // Interruption or an exception inside the runnable is only logged, so the caller
            // cannot tell whether the switch was added.
            Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

/**
 * Inside this method the rotors parameter, an array of names, hides the rotors map field; the
 * runnable passes the array to the tuner panel.
 */
public void addSwitch(final String name, final String[] rotors, final String[] positions,
		final String[] lowerFreqs, final String[] upperFreqs, final int displayType) {
    try {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            	ISwitchControlPanel p;
            	switch(displayType){
            		// Every displayType reaches this default branch, so this overload always
            		// builds a tornado tuner panel.
            		default: RotorUI.getInstance().getSwitchSize();
            		
			            	p = new TornadoTunerControlPanel(name, rotors, positions, lowerFreqs, upperFreqs);

                switches.put(name, new SwitchModel(name, p));
                switchNames = switches.keySet();
                ConnectionManager.getInstance().addSwitch(name, (SwitchModel)switches.get(name));
            }
            }
        });
    } catch (InterruptedException ex) {
        Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
    } catch (InvocationTargetException ex) {
        Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
    }
}

    public void removeRotor(final String rotor) {
        // Removes at once on the calling thread, unlike addRotor, which defers its put to the
        // event thread.
        rotors.remove(rotor);
        rotorNames = rotors.keySet();
    }

    public void removeSwitch(final String name) {
    	// ConnectionManager is told to drop the name even when no switch was stored under it;
    	// SwitchUI is called only when a model was actually removed.
    	SwitchModel m = (SwitchModel)switches.remove(name);
        switchNames = switches.keySet();
        ConnectionManager.getInstance().removeSwitch(name);
        if (m != null)
        	SwitchUI.getInstance().removeSwitch(m);
    }

    public boolean containsRotor(String rotor) {
        // Reads the map directly, so the answer does not depend on which set rotorNames is bound
        // to.
        return rotors.containsKey(rotor);
    }
    
    public boolean containsSwitch(String sw) {
        // Before the first addSwitch, getSwitches or removeSwitch call, switchNames is the empty
        // constructor set and this returns false for every name.
        return switchNames.contains(sw);
    }
    
    
    public abstract void connect();
    
    public abstract void disconnect();
    
    public abstract void stopRotor(String rotorName);
    
    public abstract void turnRotor(String rotorName);
    
    public abstract void toPresetRotor(String rotorName);
    
    public abstract void toDec(String rotorName);
    
    public abstract void getPresets(String rotorName);
    
    public abstract boolean isActive();
    
    public abstract void setStack(String stack);
    
    public abstract void setSwitch(String name);
    
    abstract void setUser(String user);
    
    public abstract void setPassword(byte[] pass);

    public String getServerAddress() {
        return ipString;
    }

    public int hashCode() {
        // Two models for the same address and port give the same hash code.
        return name.hashCode();
    }
    
    /////////////////////// ACTION SUPPORT //////////////////
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }
    
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }
    
    public void fireActionEvent(final ActionEvent evt) {
        // Delivery is queued to the event thread, so listeners always run there even when the
        // event is fired from a network thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Object[] listeners = listenerList.getListenerList();
                // EventListenerList stores alternating class and listener entries, so the loop
                // steps by two and calls only the ActionListener entries.
                for (int i = 0; i < listeners.length; i += 2) {
                    if (listeners[i] == ActionListener.class) {
                        ((ActionListener) listeners[i + 1]).actionPerformed(evt);
                    }
                }
            }
        });
    }
}
