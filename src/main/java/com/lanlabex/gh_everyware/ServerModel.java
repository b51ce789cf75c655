/*
 * Abstract base for one server connection that keeps rotor and switch models, keyed by name, in
 * synchronized sorted maps, and relays ActionEvents to listeners on the Swing event thread.
 * Subclasses supply the connection life cycle and the rotor and switch commands. addRotor and
 * addSwitch build the models on the event thread. addRotor also registers keyboard commands, and
 * addSwitch hands each switch to the ConnectionManager singleton. The name sets from getRotorNames
 * and getSwitchNames start as separate empty sets and become live key-set views only after a
 * getter, add or remove rebinds them, so a set fetched earlier may not show later changes.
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

public abstract class ServerModel
{

   /**
    * These display codes pick the panel class in addSwitch, and any value outside 1 to 4 falls to
    * the default small switch panel.
    */
   public static final int DISPLAY_SWITCH = 1;
   public static final int DISPLAY_HEADING = 2;
   public static final int DISPLAY_BANDSWITCH = 3;
   public static final int DISPLAY_ON_OFF_BANK = 4;

   //add tornadotuner
   public static final int TORNADO = 4;
   /**
    * Subclasses open their connection to this address, and the constructor also derives name and
    * ipString from it.
    */
   protected InetAddress address;
   /**
    * This holds the result of getHostName, which may do a reverse lookup, and getServerAddress
    * returns it.
    */
   private String ipString;
   /**
    * Starts as its own empty set. Once getRotors or removeRotor runs, it is replaced by the live
    * key-set view of rotors.
    */
   private Set rotorNames;
   /**
    * This starts as its own empty set and is rebound to the live key set of switches by
    * getSwitches, addSwitch and removeSwitch; containsSwitch reads it, so it reports false until
    * one of those has run.
    */
   private Set switchNames;
   /**
    * ActionListeners registered through addActionListener are stored here as class and listener
    * pairs, which fireActionEvent walks.
    */
   protected EventListenerList listenerList;
   protected int port;
   protected String name;
   protected ConnectionManager connectionManager;
   /**
    * Each call on this wrapper is synchronized, but iterating its views needs the caller to hold
    * the map's own lock, as Collections.synchronizedSortedMap requires.
    */
   protected SortedMap rotors;
   protected SortedMap<String, SwitchModel> switches;

   /**
    * ipAddress must not be null, since its host address and host name are read right away.
    */
   public ServerModel(ConnectionManager connectionManager, InetAddress ipAddress, int port)
   {
      this.connectionManager = connectionManager;
      address = ipAddress;
      // The name is the host address text, a colon and the port, and hashCode depends on it alone.
      name = address.getHostAddress() + ":" + port;
      this.port = port;
      ipString = ipAddress.getHostName();
      rotorNames = Collections.synchronizedSet(new HashSet());
      switchNames = Collections.synchronizedSet(new HashSet());
      rotors = Collections.synchronizedSortedMap(new TreeMap());
      switches = Collections.synchronizedSortedMap(new TreeMap());
      listenerList = new EventListenerList();
   }

   public String getName()
   {
      return name;
   }

   public Set getRotorNames()
   {
      return rotorNames;
   }

   public Set getSwitchNames()
   {
      return switchNames;
   }

   /**
    * Besides returning the live map, this rebinds rotorNames to its key set, so later adds and
    * removes show through getRotorNames.
    */
   public SortedMap getRotors()
   {
      rotorNames = rotors.keySet();
      return rotors;
   }

   public SortedMap getSwitches()
   {
      switchNames = switches.keySet();
      return switches;
   }

   /**
    * The rotor model is queued onto the event thread, but the eight key commands below register
    * right away on the caller's thread. Key registration can therefore come before the map entry
    * exists.
    */
   public void addRotor(final String rotor)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            rotors.put(rotor, new RotorModel(rotor));
         }
      });
      // Eight commands are registered one by one, each a separate RotorKeyCommand for this rotor
      // name.
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "PRESET_TURN_CCW"));
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "PRESET_TURN_CW"));
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "EXECUTE_TURN"));
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "EXECUTE_STOP"));
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "JOG_CCW"));
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "JOG_CW"));
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "TURN_CCW"));
      KeyboardUDPMonitor.getInstance().registerAllKeysForItem(new RotorKeyCommand(rotor, "TURN_CW"));
   }

   /**
    * invokeAndWait blocks until the panel and model exist. It throws an Error if called on the
    * event thread itself, so this method must be called from another thread.
    */
   public void addSwitch(final String name, final String[] positions, final int displayType)
   {
      try
      {

         SwingUtilities.invokeAndWait(new Runnable()
         {
            public void run()
            {
               ISwitchControlPanel p;
               // switch size codes: 10 = small, 11 = medium, anything else = large
               switch (displayType)
               {
                  // A heading display always gets a MapControlPanel, whatever the switch size.
                  case DISPLAY_HEADING:
                     int switchSize = RotorUI.getInstance().getSwitchSize();
                     p = new MapControlPanel(name, positions);
                     break;
                  // For example, a switch size of 11 gives a MediumSwitchControlPanel, and 12 or
                  // any other value besides 10 and 11 gives the large panel.
                  case DISPLAY_SWITCH:
                     switchSize = RotorUI.getInstance().getSwitchSize();
                     if (switchSize == 10)
                     {
                        p = new SmallSwitchControlPanel(name, positions);
                     }
                     else if (switchSize == 11)
                     {
                        p = new MediumSwitchControlPanel(name, positions);
                     }
                     else
                     {
                        p = new LargeSwitchControlPanel(name, positions);
                     }
                     break;
                  case DISPLAY_BANDSWITCH:
                     switchSize = RotorUI.getInstance().getSwitchSize();
                     if (switchSize == 10)
                     {
                        p = new SmallBandSwitchControlPanel(name, positions);
                     }
                     else if (switchSize == 11)
                     {
                        p = new MediumBandSwitchControlPanel(name, positions);
                     }
                     else
                     {
                        p = new LargeBandSwitchControlPanel(name, positions);
                     }
                     break;
                  case DISPLAY_ON_OFF_BANK:
                     System.out.println("adding bank switch");
                     switchSize = RotorUI.getInstance().getSwitchSize();
                     if (switchSize == 10)
                     {
                        p = new SmallBankControlPanel(name, positions);
                     }
                     else if (switchSize == 11)
                     {
                        p = new MediumBankControlPanel(name, positions);
                     }
                     else
                     {
                        p = new LargeBankControlPanel(name, positions);
                     }
                     break;
                  // Codes the switch does not list get a small switch panel and no size lookup.
                  default:
                     p = new SmallSwitchControlPanel(name, positions);
               }

               // A duplicate name replaces the earlier model, and the ConnectionManager is passed
               // the model just stored, fetched back from the map.
               switches.put(name, new SwitchModel(name, p));
               switchNames = switches.keySet();
               ConnectionManager.getInstance().addSwitch(name, switches.get(name));
            }
         });
      }
      catch (InterruptedException ex)
      {
         // A failure here is only logged, and the method returns normally even if the switch was
         // never stored.
         Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
      }
      catch (InvocationTargetException ex)
      {
         Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
      }
   }

   //add tornadotuner
   public void addSwitch(final String name, final String[] rotors, final String[] positions, final String[] lowerFreqs, final String[] upperFreqs, final int displayType)
   {
      // The switch has only a default branch, so every displayType builds a
      // TornadoTunerControlPanel. The rotors parameter shadows the rotors field inside this
      // method.
      try
      {

         SwingUtilities.invokeAndWait(new Runnable()
         {
            public void run()
            {
               ISwitchControlPanel p;
               switch (displayType)
               {
                  default:
                     int switchSize = RotorUI.getInstance().getSwitchSize();
                     // The four arrays are handed to the panel as given.
                     p = new TornadoTunerControlPanel(name, rotors, positions, lowerFreqs, upperFreqs);

                     switches.put(name, new SwitchModel(name, p));
                     switchNames = switches.keySet();
                     ConnectionManager.getInstance().addSwitch(name, switches.get(name));
                     return;
               }
            }
         });
      }
      catch (InterruptedException ex)
      {
         Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
      }
      catch (InvocationTargetException ex)
      {
         Logger.getLogger(ServerModel.class.getName()).log(Level.SEVERE, null, ex);
      }
   }


   /**
    * This runs on the caller's thread, while addRotor's put runs later on the event thread. The
    * remove is therefore also queued on the event thread, behind any put still pending.
    */
   public void removeRotor(final String rotor)
   {
      rotors.remove(rotor);
      // After the immediate remove, rotorNames is rebound to the live key set, as getRotors does.
      rotorNames = rotors.keySet();
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            rotors.remove(rotor);
         }
      });
   }

   public void removeSwitch(String name)
   {
      // remove returns null for an unknown name. The ConnectionManager is still told to remove it,
      // but SwitchUI is called only for a model that existed.
      SwitchModel m = switches.remove(name);
      switchNames = switches.keySet();
      ConnectionManager.getInstance().removeSwitch(name);
      if (m != null)
      {
         SwitchUI.getInstance().removeSwitch(m);
      }

   }

   /**
    * This checks the map directly, so a rotor just passed to addRotor reads as absent until its
    * queued put has run.
    */
   public boolean containsRotor(String rotor)
   {
      return rotors.containsKey(rotor);
   }

   public boolean containsSwitch(String sw)
   {
      return switchNames.contains(sw);
   }

   public String getServerAddress()
   {
      return ipString;
   }

   /**
    * Two models with the same host and port produce the same hash.
    */
   @Override
   public int hashCode()
   {
      return name.hashCode();
   }

   public abstract void connect();

   public abstract void disconnect();

   public abstract boolean isActive();

   public abstract void stopRotor(String command);

   public abstract void turnRotor(String command);

   public abstract void toPresetRotor(String command);

   public abstract void toDec(String command);

   public abstract void getPresets(String command);

   public abstract void setStack(String command);

   public abstract void setSwitch(String string);

   public void addActionListener(ActionListener listener)
   {
      listenerList.add(ActionListener.class, listener);
   }

   public void removeActionListener(ActionListener listener)
   {
      listenerList.remove(ActionListener.class, listener);
   }

   /**
    * This returns at once, and delivery happens later on the event thread, in the order the events
    * were queued.
    */
   public void fireActionEvent(final ActionEvent evt)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // The array alternates listener class and listener, hence the step of two. Adding or
            // removing a listener replaces the array, so one pass is not disturbed by listeners
            // that change the list.
            Object[] listeners = listenerList.getListenerList();
            for (int i = 0; i < listeners.length; i += 2)
            {
               if (listeners[i] == ActionListener.class)
               {
                  ((ActionListener) listeners[i + 1]).actionPerformed(evt);
               }
            }
         }
      });
   }

   abstract void setUser(String user);

   public abstract void setPassword(byte[] pass);
}
