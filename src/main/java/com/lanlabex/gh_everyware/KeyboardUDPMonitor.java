/*
 * Runs a background thread that listens for UDP datagrams naming keystrokes from a local keyboard
 * hook process. It turns each keystroke into an action on a stack item, a rotor key command or a
 * switch command. Commands such as REGISTER_KEY, UNREGISTER and SHUTDOWN go back to that process
 * as fixed 32-byte datagrams sent to port 61112 on the local host. Two maps link a keystroke to
 * the items bound to it: keyMap holds the bindings now registered with the hook, and oldMap holds
 * the saved bindings, which are written to keymap.dat and copied into keyMap item by item when
 * items re-register. Binding a key takes two steps: a registerNext overload arms the monitor and
 * opens a prompt window, and the monitor thread then binds the next valid keystroke it receives.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.SwitchCommand;
import com.lanlabex.gh_everyware.switchcontroller.SwitchUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * One shared instance is obtained through getInstance. A Thread can be started only once, so
 * stopMonitoring clears the instance, and the next getInstance builds a fresh monitor that can be
 * started again.
 */
public class KeyboardUDPMonitor extends Thread
{
    
    /**
     * Port the receiving socket binds to. The constructor moves it to 61113 when the second-radio
     * option is on. setPort changes it only if called before startMonitoring creates the socket.
     */
    private int keyboardPort = 61111;
    /**
     * Named keys that may be bound with no modifier, filled once by initValidKeys; isValidKey also
     * accepts any name that contains a modifier word.
     */
    private Set <String> validKeyList= new HashSet<>();
    /**
     * Created in startMonitoring and closed by stopMonitoring; closing it makes a blocked receive
     * throw, which is how the loop is woken and ended.
     */
    DatagramSocket socket;
    private EventListenerList listenerList;
    /**
     * Loop flag for startMonitoring. Clearing it takes effect only after the next datagram arrives
     * or the socket is closed, because the loop blocks in receive.
     */
    private boolean isRunning;
    /**
     * Set both by getInstance and by the constructor itself, and cleared by stopMonitoring.
     */
    private static KeyboardUDPMonitor instance;
    /**
     * Written by a registerNext overload or cancelRegistration on the caller's thread and read by
     * the monitor thread, hence volatile. While it is true, the next valid keystroke is bound
     * instead of dispatched.
     */
    private volatile boolean registerNext;
    /**
     * Active bindings: keystroke to a raw set whose members are String stack names, SwitchCommand
     * or RotorKeyCommand objects, despite the declared Set<String>. The set starts empty and is
     * filled by new bindings, registerAllKeysForItem and registerStackItem.
     */
    private Map<String, Set<String>> keyMap;
    /**
     * Saved bindings, same shape as keyMap. Only this map is written to keymap.dat, so a binding
     * dropped from keyMap alone survives a restart.
     */
    private Map<String, Set<String>> oldMap;
    /**
     * The item the next keystroke will be bound to: a String, a SwitchCommand or a
     * RotorKeyCommand, set together with registerNext.
     */
    private Object nameToRegister;
    /**
     * Prompt window opened by registerNext. cancelRegistration, handleEscapeKey, notifyUser and
     * the invalid-key path all dispose it, so each of them relies on a registerNext call having
     * run first.
     */
    private KeyRegistrationFrame registrationFrame;
    /**
     * Each registerNext overload sets one of these three and clears the other two. The monitor
     * uses the one that is set to drop that item's existing bindings before adding the new key.
     */
    private SwitchCommand tempSwitchCommand;
    private RotorKeyCommand tempRotorKeyCommand;
    private String tempStackName;
    /**
     * Radio that currently owns the keyboard, '1' or '2'. The loop compares it with the
     * second-radio option to drop keys while the SO2R running-file exists.
     */
    private char activeRadio = '1';
    
    /**
     * Loads saved bindings into oldMap but leaves keyMap empty, so no key is active until items
     * re-register. The port switch happens here, before the thread can be started, so the socket
     * binds to the right port.
     */
    private KeyboardUDPMonitor()
    {
        listenerList = new EventListenerList();
        initValidKeys();
        HashMap <String, Set<String>> map = new HashMap<>();
        keyMap = Collections.synchronizedMap(map);
        oldMap = readKeyMap();
        instance = this;
      	if (RotorUI.use2ndRadio) keyboardPort = 61113;

    }
    
    /**
     * Synchronized so concurrent first calls create only one monitor. A newly created monitor is
     * an unstarted thread, and its loop begins only when start is called on it.
     */
    public static synchronized KeyboardUDPMonitor getInstance()
    {
       if (instance == null) 
       {
           System.out.println("Creating new kbd monitor");
           instance = new KeyboardUDPMonitor();
       }
       return instance;
    }
    /**
     * Takes effect on the next datagram, because the loop reads this field for every packet.
     */
    public void setActiveRadio(char c) {
    	activeRadio = c;
    	System.out.println("activeRadio set to " + activeRadio);
    }
    
    /**
     * A key qualifies if it is in validKeyList or its name contains CTRL, WIN, SHIFT, ALT or
     * Escape anywhere. So "CTRL+A" passes and a bare "A" fails. Matching is case-sensitive, so
     * "ctrl+a" fails.
     */
    public boolean isValidKey(final String key)
    {
        boolean rVal = false;
        if (validKeyList.contains(key)||key.contains("CTRL")||key.contains("WIN")||
                key.contains("SHIFT")||key.contains("ALT")||
                key.contains("Escape"))
        {
            rVal = true;
        }
        return rVal;
    }
    
    /**
     * Calls each registered ActionListener in turn on the calling thread; entries for any other
     * listener type are skipped.
     */
    public void fireActionEvent(final ActionEvent evt)
    {
    	Object[] listeners = listenerList.getListenerList();
    	// Each listener occupies two elements - the first is the listener class
    	// and the second is the listener instance
    	for (int i=0; i<listeners.length; i+=2) {
    	    if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(evt);
            }
        }
    }

    
    /**
     * Any exception from startMonitoring is printed and the thread then ends; nothing here
     * restarts it.
     */
    @Override
    public void run()
    {
        try
        {
            startMonitoring();
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();       
        }
        
    }
    
    /**
     * Does nothing unless the keep-focus option is on. Otherwise a short-lived thread waits 250 ms
     * and then sends the focus command, so the caller is not held up by that wait or by the 50 ms
     * pause inside sendData.
     */
    public void requestLoggerFocus() {
    	if (RotorUI.getInstance().isKeepFocusOnLogging()) {
    		Thread t = new Thread() {
    			@Override
    			public void run() {
    				try {
    					Thread.sleep(250);
						sendData("FOCUS_N1MM");
					} catch (UnknownHostException ex) {
						Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
					} catch (SocketException ex) {
						Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
					} catch (IOException ex) {
						Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
					} catch (InterruptedException ex) {
						Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
					}
    			}
    		};
    		t.start();
    	}
    }
    
    
    /**
     * When the second-radio option is off, this instance restarts the hook process before binding
     * its socket. A second-radio instance leaves the hook process alone and only binds its own
     * port. Each datagram is then read, filtered by source and radio, trimmed, and either handled
     * as a control message, bound to an item, or dispatched.
     */
    public void startMonitoring()  throws IOException, InterruptedException
    {  
        try
        {
          	if (!RotorUI.use2ndRadio) {
				sendData("SHUTDOWN"); // Insure only one keyboard listener at a time
				Thread.sleep(200); // Insure the kill message is received before the start command
				KeyboardHookProc.execute();
				Thread.sleep(2000); // Insure keyboard has time to get started
        	}
            // If the port is already in use, this throws a SocketException, which the catch at the
            // end handles by stopping and killing the hook process.
            socket = new DatagramSocket(keyboardPort);
            isRunning = true; 
        	// The file is checked on every packet, so creating or deleting it switches radio
        	// filtering on or off without a restart.
        	File SO2RFile=new File(RotorUI.getCommonUserDirectory()+"SO2Rrunning.txt");

            while(isRunning)

            {
                // A fresh 32-byte buffer on each pass; a longer datagram is cut to 32 bytes by
                // receive.
                byte[] buf = new byte[32];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                System.out.println("Waiting for datagram...");
                socket.receive(packet);
                // Only packets from loopback, the wildcard address or an address of a local
                // interface are processed.
                if (!isLocalSource(packet.getAddress()))
                {
                    System.out.println("Datagram from " + packet.getAddress() + " ignored");
                    continue;
                }
                // Decodes all 32 bytes with the platform charset, so a short key name carries
                // trailing zero bytes, e.g. "F5" followed by 30 NULs; parse removes them.
                String dataString = new String(packet.getData());
                if (SO2RFile.exists()) {				/* SO2R mode: only process keys meant for our own radio */
                    // With the running-file present, the second-radio instance drops keys while
                    // radio 1 is active, and the first-radio instance drops them while radio 2 is
                    // active.
                    if ( RotorUI.use2ndRadio && activeRadio=='1') {
                    	System.out.println(dataString+" Ignored");
                    	continue;
                    }
                    if ( !RotorUI.use2ndRadio && activeRadio=='2') {
                    	System.out.println(dataString+" Ignored");
                    	continue;
                    }
                }
                System.out.println(dataString);
                dataString = parse(dataString);
                // Control replies are consumed here and never bound or dispatched: ERROR: is shown
                // in a dialog, while DEBUG: and HELLO are only printed.
                if (dataString.startsWith("ERROR:"))
                {
                    System.err.println(dataString);
                    JOptionPane.showMessageDialog(null, dataString);
                    continue;
                }
                if (dataString.startsWith("DEBUG:"))
                {
                    System.out.println(dataString);
                    continue;
                }
                if (dataString.startsWith("HELLO"))
                {
                    System.out.println(dataString);
                    continue;
                }
                // Registration mode: the keystroke is bound to nameToRegister rather than acted
                // on.
                if (registerNext)
                {
                
                    // Escape ends the registration without binding anything.
                    if ("Escape".equals(dataString))
                    {
                        handleEscapeKey();
                        registerNext = false;
                        continue;
                    }
                    // An unusable key is unregistered from the hook and the prompt is closed.
                    // registerNext stays true, so the next keystroke received is still taken as a
                    // registration attempt.
                    if (!isValidKey(dataString))
                    {
                        try
                        { 
                            sendData("UNREGISTER " + dataString);
                            JOptionPane.showMessageDialog(null, "Key \"" + dataString + "\" is not a valid hotkey.");
                            registrationFrame.dispose();
                        }
                        catch (UnknownHostException ex)
                        {
                            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        catch (SocketException ex)
                        {
                            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        catch (IOException ex)
                        {
                            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        continue;
                    }
                    // Check to see if we're editing
                    if (tempRotorKeyCommand != null)
                    {
                        // Removes every existing binding of the item from both maps first, so the
                        // item ends up bound only to the new key. Keys left empty in keyMap are
                        // unregistered with the hook.
                        removeKey(tempRotorKeyCommand, true);
                        tempRotorKeyCommand = null;
                    }
                    else if (tempSwitchCommand != null)
                    {
                        removeKey(tempSwitchCommand, true);
                        tempSwitchCommand = null;
                    }
                    else if (tempStackName != null)
                    {
                        removeKey(tempStackName, true);
                        tempStackName = null;
                    }
                    // Adds to the key's existing set, so several items can share one keystroke and
                    // all of them fire when it is pressed.
                    Set keyNames = keyMap.get(dataString);
                    if (keyNames == null)
                    {
                        keyNames = Collections.synchronizedSet(new HashSet<String>());
                    }
                    keyNames.add(nameToRegister);
                    keyMap.put(dataString, keyNames);
                    // Mirrors the new binding into oldMap, which is the map saveKeyMap writes.
                    Set oldKeyNames = oldMap.get(dataString);
                    if (oldKeyNames == null)
                    {
                        oldKeyNames = Collections.synchronizedSet(new HashSet<String>());
                    }
                    oldKeyNames.add(nameToRegister);
                    oldMap.put(dataString, oldKeyNames);
                    // The flag is cleared before the send and the save. An IOException from
                    // sendData here leaves startMonitoring and ends the thread through run.
                    registerNext = false;
                    sendData("REGISTER_KEY " + dataString);
                    saveKeyMap();
                    notifyUser("Keystroke " + dataString + " assigned to" + nameToRegister);
                    continue;
                    
                }
                // Normal mode: every item bound to the key is triggered in the set's iteration
                // order. A key with no bindings is only logged.
                Set keyNames = keyMap.get(dataString);
                if (keyNames == null)
                {
                    System.out.println("keypress not associated with object.");
                    continue;
                }
                Iterator itr = keyNames.iterator();
                while (itr.hasNext()) 
                {
                    Object obj = itr.next();
                    // A stack name clicks the matching stack item, a rotor command goes to the
                    // rotor UI, and a switch command sets its panel's position. Anything else is
                    // printed and skipped.
                    if (obj instanceof String)
                    {
                        String name = (String)obj;
                        RotorUI.getInstance().doClickStackItem(name);
                        }
                    else if (obj instanceof RotorKeyCommand)
                    {
                        RotorKeyCommand command = (RotorKeyCommand)obj;
                        String panelName = command.getPanelName();
                        RotorUI.getInstance().rotorKeyCommandOccurred(command);
                    }
                    else if (obj instanceof SwitchCommand)
                    {
                        SwitchCommand command = (SwitchCommand)obj;
                        String panelName = command.getPanelName();         
                        SwitchUI.getInstance().setPosition(panelName, command.getPosition(), null);
                    }
                    else
                    {
                        System.out.println("NOT CORRECT OBJECT TYPE");
                        System.out.println(obj.getClass());
                        System.out.println(obj.toString());
                    }
                }           
            }
        }
        catch(SocketException ex)
        {
            // Reached when stopMonitoring closes the socket or the socket fails. The loop stops
            // and the hook process is killed. Other IOExceptions pass up to run.
            ex.printStackTrace();
            isRunning = false;
            KeyboardHookProc.kill(); // kill the keyboard monitor
        }
    }

    /**
     * All three overloads arm registration the same way and differ only in which temp field is
     * kept and in the prompt text. registerNext is already true when REGISTER_NEXT is sent, so the
     * next keystroke from the hook is treated as a registration.
     */
    public void registerNext(SwitchCommand command) throws IOException
    {
        tempSwitchCommand = command;
        tempRotorKeyCommand = null;
        tempStackName = null;
        System.out.println("Registering next keystroke to " + command.toString());
        registerNext = true;
        nameToRegister = command;
        sendData("REGISTER_NEXT");
        registrationFrame = new KeyRegistrationFrame();
        registrationFrame.setMessage("Press key for " + command.getShortPanelName() + 
                " Action: " + command.getPosition());
        registrationFrame.setVisible(true);
    }
    
    /**
     * Same flow as the SwitchCommand overload, with the rotor command's action shown in the
     * prompt.
     */
    public void registerNext(RotorKeyCommand command) throws IOException
    {
        tempRotorKeyCommand = command;
        tempSwitchCommand = null;
        tempStackName = null;
        System.out.println("Registering next keystroke to " + command.toString());
        registerNext = true;
        nameToRegister = command;
        sendData("REGISTER_NEXT");
        registrationFrame = new KeyRegistrationFrame();
        registrationFrame.setMessage("Press key for " + command.getShortPanelName() +
                " Action: " + command.getCommand());
        registrationFrame.setVisible(true);
    }

    /**
     * Same flow for a stack item named by a String; later lookups and removals of this name ignore
     * case.
     */
    public void registerNext(String name) throws IOException
    {
        tempStackName = name;
        tempRotorKeyCommand = null;
        tempSwitchCommand = null;
        System.out.println("Registering next keystroke to " + name);
        registerNext = true;
        nameToRegister = name;
        sendData("REGISTER_NEXT");
        registrationFrame = new KeyRegistrationFrame();
        registrationFrame.setMessage("Press key for " + name);
        registrationFrame.setVisible(true);
    }
    /**
     * Removes every binding of a stack name, compared ignoring case, from keyMap, and also from
     * oldMap when clearOld is true. Only keys emptied in keyMap are unregistered with the hook;
     * keys emptied in oldMap are just dropped. Example: keyMap {F5=[Alpha], F6=[alpha, beta]} with
     * name "ALPHA" leaves {F6=[beta]} and sends UNREGISTER F5.
     */
    public void removeKey(String name, boolean clearOld) throws IOException
    {
        if (clearOld)
        {
            // Entries are removed through the iterators so they can be dropped while iterating.
            Iterator<String> oldKeyIterator = oldMap.keySet().iterator();
            while(oldKeyIterator.hasNext())
            {
                String keyStroke = oldKeyIterator.next();
                Set oldNames = oldMap.get(keyStroke);
                Iterator oldNameIterator = oldNames.iterator();
                while (oldNameIterator.hasNext())
                {
                    Object o = oldNameIterator.next();
                    if (o instanceof String && ((String)o).equalsIgnoreCase(name))
                    {
                        oldNameIterator.remove();
                    }
                }
                if (oldNames.isEmpty())
                {
                    oldKeyIterator.remove();
                }

            }
        }
        System.out.println("removeKey() name=" + name);
        // Nothing is saved in this method. With clearOld false the saved binding stays in oldMap,
        // so registerStackItem can restore it later. An oldMap change reaches keymap.dat only when
        // saveKeyMap runs afterwards.
        Iterator<String> keyIterator = keyMap.keySet().iterator();
        while (keyIterator.hasNext())
        {
            String keyStroke = keyIterator.next();
            Set names = keyMap.get(keyStroke);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                Object o = nameIterator.next();
                if (o instanceof String && ((String)o).equalsIgnoreCase(name))
                {
                    nameIterator.remove();
                }
            }
            if (names.isEmpty())
            {
                sendData("UNREGISTER " + keyStroke);
                keyIterator.remove();
            }

        }
        // Both UIs are refreshed after every call, even when nothing matched.
        RotorUI.getInstance().keyboardUpdate();
        SwitchUI.getInstance().keyboardUpdate();
        
    }
    /**
     * Same as the String overload but matches with equals on SwitchCommand, so that class's equals
     * decides which entries are removed.
     */
    public void removeKey(SwitchCommand command, boolean clearOld) throws IOException
    {
        if (clearOld)
        {
            Iterator<String> oldKeyIterator = oldMap.keySet().iterator();
            while(oldKeyIterator.hasNext())
            {
                String keyStroke = oldKeyIterator.next();
                Set oldNames = oldMap.get(keyStroke);
                Iterator oldNameIterator = oldNames.iterator();
                while (oldNameIterator.hasNext())
                {
                    if (oldNameIterator.next().equals(command))
                    {
                        oldNameIterator.remove();
                    }
                }
                if (oldNames.isEmpty())
                {
                    oldKeyIterator.remove();
                }
            }
        }


        Iterator<String> keyIterator = keyMap.keySet().iterator();
        while (keyIterator.hasNext())
        {
            String keyStroke = keyIterator.next();
            Set names = keyMap.get(keyStroke);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                if (nameIterator.next().equals(command))
                {
                    nameIterator.remove();
                }
            }
            if (names.isEmpty())
            {
                sendData("UNREGISTER " + keyStroke);
                keyIterator.remove();
            }

        }
        RotorUI.getInstance().keyboardUpdate();
        SwitchUI.getInstance().keyboardUpdate();
    }
    /**
     * Same as the String overload but matches with equals on RotorKeyCommand.
     */
    public void removeKey(RotorKeyCommand command, boolean clearOld) throws IOException
    {
        if (clearOld)
        {
            Iterator<String> oldKeyIterator = oldMap.keySet().iterator();
            while(oldKeyIterator.hasNext())
            {
                String keyStroke = oldKeyIterator.next();
                Set oldNames = oldMap.get(keyStroke);
                Iterator oldNameIterator = oldNames.iterator();
                while (oldNameIterator.hasNext())
                {
                    if (oldNameIterator.next().equals(command))
                    {
                        oldNameIterator.remove();
                    }
                }
                if (oldNames.isEmpty())
                {
                    oldKeyIterator.remove();
                }
            }
        }
        Iterator<String> keyIterator = keyMap.keySet().iterator();
        while (keyIterator.hasNext())
        {
            String keyStroke = keyIterator.next();
            Set names = keyMap.get(keyStroke);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                if (nameIterator.next().equals(command))
                {
                    nameIterator.remove();
                }
            }
            if (names.isEmpty())
            {
                sendData("UNREGISTER " + keyStroke);
                keyIterator.remove();
            }

        }
        RotorUI.getInstance().keyboardUpdate();
        SwitchUI.getInstance().keyboardUpdate();
    } 
    /**
     * Unregisters each active key, then swaps in new empty maps rather than clearing the old ones,
     * so a map returned earlier by getActiveKeyMap keeps its old entries. Saving the empty oldMap
     * empties keymap.dat. A failed UNREGISTER is logged and the loop moves on to the next key.
     */
    public void clearAllKeystrokes()
    {
        Set keySet = keyMap.keySet();
        Iterator <String> keyIterator = keySet.iterator();
        while (keyIterator.hasNext())
        {
           try {
               sendData("UNREGISTER " + keyIterator.next());
           }
           catch (UnknownHostException ex) {
              Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
           }
           catch (SocketException ex)
           {
              Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
           }
           catch (IOException ex)
           {
              Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
           }
        }
        keyMap = Collections.synchronizedMap(new HashMap<String, Set<String>>());
        oldMap = Collections.synchronizedMap(new HashMap<String, Set<String>>());
        saveKeyMap();
        RotorUI.getInstance().keyboardUpdate();
        SwitchUI.getInstance().keyboardUpdate();
    }
    
    /**
     * Returns the live map, not a copy, so changes made through it affect dispatch directly.
     */
    public Map <String, Set<String>> getActiveKeyMap()
    {
        return keyMap;
    }


    public void cancelRegistration()
    {
          try
          {
            // The flag is cleared first, so even if the send fails the monitor stops treating
            // keystrokes as registrations.
            registerNext = false;
            sendData("CANCEL_REGISTRATION");
            registrationFrame.dispose();
          }
              catch (UnknownHostException ex)
              {
                  Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
              }
          catch (SocketException ex)
          {
              Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
          }
          catch (IOException ex)
          {
              Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
          }
    }
    
    /**
     * Tells the hook to drop Escape and closes the prompt. The loop clears registerNext after this
     * returns.
     */
    public void handleEscapeKey()
    {
        try
        {
            sendData("UNREGISTER Escape");
            registrationFrame.dispose();
        }
        catch (UnknownHostException ex)
        {
            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SocketException ex)
        {
            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IOException ex)
        {
            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * Copies the command into a zero-filled 32-byte buffer, so the default-charset bytes of data
     * must fit in 32. It opens a new socket for each call, sends to port 61112 on the local host,
     * closes the socket, and then pauses 50 ms so that commands sent back to back arrive spaced
     * out.
     */
    private void sendData(String data)  throws UnknownHostException, SocketException, IOException
    {
        try
        {
            System.out.println("Sending " + data);
            byte[] buf = new byte[32];
            byte [] strBytes=data.getBytes();
            for (int i=0 ; i< strBytes.length ; i++)
            {
                buf[i]= strBytes[i];
            }
            DatagramPacket request = new DatagramPacket(buf, buf.length,
                    InetAddress.getLocalHost(), 61112);
            DatagramSocket s = new DatagramSocket();
            s.send(request);
            s.close();
            // An interrupt during this pause is logged and not rethrown. By then the datagram has
            // already been sent.
            Thread.sleep(50);
        }
        catch (InterruptedException ex)
        {
            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public int getPort()
    {
        return keyboardPort;
    }

    /**
     * A null address counts as not local. An address is local if it is loopback, the wildcard
     * address, or assigned to one of this machine's interfaces. A failed interface lookup counts
     * as not local.
     */
    private static boolean isLocalSource(InetAddress addr)
    {
        if (addr == null) return false;
        if (addr.isLoopbackAddress() || addr.isAnyLocalAddress()) return true;
        try
        {
            return NetworkInterface.getByInetAddress(addr) != null;
        }
        catch (SocketException ex)
        {
            return false;
        }
    }
    
    /**
     * Sends SHUTDOWN and kills the hook process. The finally block stops the loop, clears the
     * singleton and closes the socket even if the send fails, and closing the socket wakes a
     * blocked receive with a SocketException.
     */
    public void stopMonitoring() 
    {
        try
        {
            sendData("SHUTDOWN");
            KeyboardHookProc.kill(); // kill the keyboard monitor
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            isRunning = false;
            instance = null;
            if (socket != null) socket.close();
        }
    }

    /**
     * Deserializes the whole map saved by saveKeyMap. A missing file, a stored null, or any
     * failure while opening or reading, including a stored object that is not a Map, gives a new
     * empty synchronized map. The cast is unchecked, so set members come back as whatever types
     * were saved.
     */
    public Map <String, Set<String>> readKeyMap()
    {
        File file = new File(RotorUI.getCommonUserDirectory() + "keymap.dat");
        FileInputStream fis = null;
        ObjectInputStream in = null;
        if (!file.exists())
        {
            System.out.println("No keymap file found.");
            HashMap <String, Set<String>> map = new HashMap<>();
            return Collections.synchronizedMap(map);

        }
        try
        {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            Map <String, Set<String>> loaded = (Map <String, Set<String>>)in.readObject();
            if (loaded == null)
            {
                HashMap <String, Set<String>> map = new HashMap<>();
                loaded = Collections.synchronizedMap(map);
            }
            return loaded;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("keymap file not readable.");
            HashMap <String, Set<String>> map = new HashMap<>();
            return Collections.synchronizedMap(map);
            
        }
        finally
        {
            // Closing the object stream also closes the file stream beneath it. The file stream is
            // closed on its own only when the object stream was never created.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                else if (fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException ex)
            {
                Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }   
    }
    /**
     * Overwrites keymap.dat with oldMap only; keyMap is never saved. Failures are logged, not
     * thrown, so callers cannot tell that a save failed.
     */
    public void saveKeyMap()
    {
        ObjectOutputStream out = null;
        try
        {
            out = new ObjectOutputStream(new FileOutputStream(RotorUI.getCommonUserDirectory() + "keymap.dat"));
            out.writeObject(oldMap);
        }
        catch (IOException ex)
        {
            Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ex)
                {
                    Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }
        
    }

    public void setPort(int port)
    {
        this.keyboardPort = port;
    }
    
    public void addActionListener(ActionListener listener)
    {
        listenerList.add(ActionListener.class, listener);
    }
    
    public void removeActionListener(ActionListener listener)
    {
        listenerList.remove(ActionListener.class, listener);
    }
    
    /**
     * Strips surrounding white space
     */
    private String parse(String data)
    {
        // trim removes every character at or below the space character, which includes the NUL
        // padding left by the 32-byte receive buffer.
        String dataString = data;
        dataString = dataString.trim();
        return dataString;   
    }
    /**
     * Gets the hotkey for the particular command
     * @param command
     * @return hotkey name 
     */
    public String getKey(SwitchCommand command)
    {
        // Searches only the active bindings in keyMap and stops at the first match in HashMap
        // iteration order. For a command bound to several keys, which key is returned is therefore
        // not fixed. Returns "(None)" when the command is unbound.
        String rVal = "(None)";
        boolean found = false;
        Iterator<String> keyIterator = keyMap.keySet().iterator();
        while (keyIterator.hasNext() && !found)
        {
            String keyStroke = keyIterator.next();
            Set names = keyMap.get(keyStroke);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                if (command.equals(nameIterator.next()))
                {
                    rVal = keyStroke;
                    found = true;
                    break;
                }
            }
        }
        return rVal;
    }

    /**
     * Same search for a rotor command; the unbound result here is "None" without parentheses.
     */
    public String getKey(RotorKeyCommand command)
    {
        String rVal = "None";
        boolean found = false;
        Iterator<String> keyIterator = keyMap.keySet().iterator();
        while (keyIterator.hasNext() && !found)
        {
            String keyStroke = keyIterator.next();
            Set names = keyMap.get(keyStroke);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                if (command.equals(nameIterator.next()))
                {
                    rVal = keyStroke;
                    found = true;
                    break;
                }
            }
        }
        return rVal;
    }
    
        /**
     * Gets the hotkey for a particular stack item
     * @param name
     * @return hotkey name 
     */
    public String getKey(String name)
    {
        // Stack names match ignoring case, as in removeKey and registerStackItem.
        String rVal = "(None)";
        boolean found = false;
        Iterator<String> keyIterator = keyMap.keySet().iterator();
        while (keyIterator.hasNext() && !found)
        {
            String keyStroke = keyIterator.next();
            Set names = keyMap.get(keyStroke);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                Object o = nameIterator.next();
                if (o instanceof String && ((String)o).equalsIgnoreCase(name))
                {
                    rVal = keyStroke;
                    found = true;
                    break;
                }
            }
        }
        return rVal;
    }
    
    /**
     * Re-registers the saved hotkeys of a switch command
     * @param command switch command whose hotkeys are registered
     */
    public void registerAllKeysForItem(SwitchCommand command)
    {
        // Walks the saved bindings. For each key whose set holds an equal command, it resends
        // REGISTER_KEY and adds the command to keyMap. There is no check for an existing active
        // binding, so a repeat call sends the registrations again, while the set ignores the
        // duplicate member.
        Set keys = oldMap.keySet();
        Iterator <String> keyIterator = keys.iterator();
        while (keyIterator.hasNext())
        {
            String keyString = keyIterator.next();
            Set names = oldMap.get(keyString);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                if (command.equals(nameIterator.next()))
                {
                    try
                    {
                        // The send comes before the map update, so if it throws, this key stays
                        // out of keyMap and the loop continues with the rest.
                        sendData("REGISTER_KEY " + keyString);
                        Set keyNames = keyMap.get(keyString);
                        if (keyNames == null)
                        {
                            keyNames = Collections.synchronizedSet(new HashSet <String>());
                        }
                        keyNames.add(command);
                        keyMap.put(keyString, keyNames);
                    }
                    catch (UnknownHostException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch (SocketException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch (IOException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }   
                }
            }
        }
    }
    /**
     * Re-registers the saved hotkeys of a rotor key command
     * @param command rotor key command whose hotkeys are registered
     */
    public void registerAllKeysForItem(RotorKeyCommand command)
    {
        // Same restore as the SwitchCommand overload, matched with equals on RotorKeyCommand.
        Set keys = oldMap.keySet();
        Iterator <String> keyIterator = keys.iterator();
        while (keyIterator.hasNext())
        {
            String keyString = keyIterator.next();
            Set names = oldMap.get(keyString);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                if (command.equals(nameIterator.next()))
                {
                    try
                    {
                        sendData("REGISTER_KEY " + keyString);
                        Set keyNames = keyMap.get(keyString);
                        if (keyNames == null)
                        {
                            keyNames = Collections.synchronizedSet(new HashSet <String>());
                        }
                        keyNames.add(command);
                        keyMap.put(keyString, keyNames);
                    }
                    catch (UnknownHostException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch (SocketException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch (IOException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }   
                }
            }
        }
    }
    
    
        /**
     * Re-registers the saved hotkeys of a stack item unless it is already registered
     * @param name name of the stack item
     */
    public void registerStackItem(String name)
    {
        // Is it already registered?
        Collection <Set<String>> vals = keyMap.values();
        // First pass: returns early if the name, compared ignoring case, is already in any active
        // set, so repeated calls send no duplicate REGISTER_KEY.
        Iterator<Set<String>> valueIterator = vals.iterator();
        while (valueIterator.hasNext())
        {
            Set <String> strings = valueIterator.next();
            Iterator<String> stringIterator = strings.iterator();
            while (stringIterator.hasNext())
            {
                Object o = stringIterator.next();
                if (o instanceof String && name.equalsIgnoreCase((String)o))
                    return; // already registered
            }
        }
        
        // Second pass: copies every saved binding of the name into keyMap and registers each key
        // with the hook. The caller's spelling is stored, which can differ in case from the saved
        // spelling.
        Set keys = oldMap.keySet();
        Iterator <String> keyIterator = keys.iterator();
        while (keyIterator.hasNext())
        {
            String keyString = keyIterator.next();
            Set names = oldMap.get(keyString);
            Iterator nameIterator = names.iterator();
            while (nameIterator.hasNext())
            {
                Object o = nameIterator.next();
                if (o instanceof String && name.equalsIgnoreCase((String)o))
                {
                    try
                    {
                        sendData("REGISTER_KEY " + keyString);
                        Set keyNames = keyMap.get(keyString);
                        if (keyNames == null)
                        {
                            keyNames = Collections.synchronizedSet(new HashSet <String>());
                        }
                        keyNames.add(name);
                        keyMap.put(keyString, keyNames);
                    }
                    catch (UnknownHostException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch (SocketException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch (IOException ex)
                    {
                        Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
                    }   
                }
            }
        }
    }
    
    
    /**
     * Resends REGISTER_KEY for every active key without changing either map. A failed send is
     * logged and the remaining keys are still sent.
     */
    public void registerAllKeys()
    {
        Set keys = keyMap.keySet();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext())
        {
            try
            {
                sendData("REGISTER_KEY " + keyIterator.next());
            }
            catch (UnknownHostException ex)
            {
                Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (SocketException ex)
            {
                Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (IOException ex)
            {
                Logger.getLogger(KeyboardUDPMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Runs on the Swing event thread. The message is set and the prompt is disposed right after,
     * then both UIs refresh their key displays. It reads registrationFrame when the task runs, so
     * a prior registerNext must have set it.
     */
    public void notifyUser(final String str)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                registrationFrame.setMessage(str);
                registrationFrame.dispose();
                RotorUI.getInstance().keyboardUpdate();
                SwitchUI.getInstance().keyboardUpdate();
                
            }
        });
    }
    
    /**
     * Called once, from the constructor. Keys listed here can be bound with no modifier; any other
     * key needs CTRL, WIN, SHIFT, ALT or Escape in its name to pass isValidKey.
     */
    private void initValidKeys()
    {
        validKeyList.add("F1");
        validKeyList.add("F2");
        validKeyList.add("F3");
        validKeyList.add("F4");
        validKeyList.add("F5");
        validKeyList.add("F6");
        validKeyList.add("F7");
        validKeyList.add("F8");
        validKeyList.add("F9");
        validKeyList.add("F10");
        validKeyList.add("F11");
        validKeyList.add("F12");
        validKeyList.add("F13");
        validKeyList.add("F14");
        validKeyList.add("F15");
        validKeyList.add("F16");
        validKeyList.add("F17");
        validKeyList.add("F18");
        validKeyList.add("F19");
        validKeyList.add("F20");
        validKeyList.add("F21");
        validKeyList.add("F22");
        validKeyList.add("F23");
        validKeyList.add("F24");
        validKeyList.add("Add");
        validKeyList.add("Subtract");
        validKeyList.add("Multiply");
        validKeyList.add("Divide");
        validKeyList.add("Decimal");
        validKeyList.add("NumPad0");
        validKeyList.add("NumPad1");
        validKeyList.add("NumPad2");
        validKeyList.add("NumPad3");
        validKeyList.add("NumPad4");
        validKeyList.add("NumPad5");
        validKeyList.add("NumPad6");
        validKeyList.add("NumPad7");
        validKeyList.add("NumPad8");
        validKeyList.add("NumPad9");
        validKeyList.add("VolumeUp");
        validKeyList.add("VolumeDown");
        validKeyList.add("VolumeMute");
        validKeyList.add("Play");
        validKeyList.add("MediaStop");
        validKeyList.add("MediaPlayPause");
        validKeyList.add("MediaNextTrack");
        validKeyList.add("MediaPreviousTrack");
        validKeyList.add("SelectMedia");
        validKeyList.add("LaunchApplication1");
        validKeyList.add("LaunchApplication2");
        validKeyList.add("LaunchMail");
        validKeyList.add("BrowserBack");
        validKeyList.add("BrowserForward");
        validKeyList.add("BrowserHome");
        validKeyList.add("BrowserRefresh");
        validKeyList.add("BrowserSearch");
        validKeyList.add("BrowserStop");
    }
    
}
