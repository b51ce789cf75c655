/*
 * Binds rotary encoder devices to on-screen controls: rotors, switch panels and preset frames. A
 * background thread opens each encoder as it attaches and wraps it. It then restores the encoder's
 * saved target by matching its serial number against name-to-serial pairs read from phidgets.xml
 * at construction. Each wrapper turns encoder ticks into a heading or step and sends it to its
 * target on the Swing thread. A short press of the encoder's button acts on the target, while
 * holding it for 1.5 seconds opens a registration frame to pick a new target, after which
 * phidgets.xml is rewritten from all wrappers.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.ISwitchControlPanel;
import com.lanlabex.gh_everyware.switchcontroller.SwitchFrame;
import com.lanlabex.gh_everyware.switchcontroller.SwitchUI;
import com.phidgets.EncoderPhidget;
import com.phidgets.PhidgetException;
import com.phidgets.event.AttachEvent;
import com.phidgets.event.AttachListener;
import com.phidgets.event.DetachEvent;
import com.phidgets.event.DetachListener;
import com.phidgets.event.EncoderPositionChangeEvent;
import com.phidgets.event.EncoderPositionChangeListener;
import com.phidgets.event.ErrorEvent;
import com.phidgets.event.ErrorListener;
import com.phidgets.event.InputChangeEvent;
import com.phidgets.event.InputChangeListener;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PhidgetRotaryMonitor {

  private static PhidgetRotaryMonitor INSTANCE;
  private final Set<ActionListener> listenerList = new HashSet<ActionListener>();
  final private List<EncoderPhidgetWrapper> wrappers;
  /**
   * Maps a target name, with BS characters stripped, to an encoder serial number. It is filled by
   * load() and read when encoders attach and when targets are assigned.
   */
  private Map<String, Integer> encoderMap = new HashMap<>();
  private static String BS = (char) 30 + "";

  /**
   * Lazily creates the single monitor, whose constructor loads the saved assignments, and
   * registers the RotorUI singleton as its listener once. The method is synchronized, so
   * concurrent first calls build only one monitor.
   */
  public static synchronized PhidgetRotaryMonitor getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new PhidgetRotaryMonitor();
      INSTANCE.addActionListener(RotorUI.getInstance());
    }
    return INSTANCE;

  }

  private PhidgetRotaryMonitor() {
    // A copy-on-write list lets the attach thread add wrappers while save() and assignTarget()
    // iterate, without a ConcurrentModificationException.
    wrappers = new CopyOnWriteArrayList<EncoderPhidgetWrapper>();
    load();
  }

  public void open() {
    Thread t = new Thread() {
      @Override
      public void run() {
        // Runs forever: each pass blocks in waitForAttachment until an encoder attaches, then
        // wraps and registers it. A PhidgetException is logged and the loop tries again.
        while (true) {
          try {
            EncoderPhidget enc = new EncoderPhidget();
            enc.openAny();
            enc.waitForAttachment();
            enc.getSerialNumber();

            EncoderPhidgetWrapper wrapper = new EncoderPhidgetWrapper(enc);
            wrappers.add(wrapper);
            // Restores a saved binding: for each saved name mapped to this serial, the first
            // available target whose BS-stripped name equals that name becomes the target.
            // encoderMap.get(s) is unboxed here, so the serials are compared by value.
            for (String s : encoderMap.keySet()) {
              if (encoderMap.get(s) == wrapper.getSerialNumber()) {
                List<Object> targets = wrapper.getAvailablePhidgetTargets();
                for (Object o : targets) {
                  if (o instanceof RotorModel) {
                    RotorModel m = (RotorModel) o;
                    if (m.getName().replace(BS, "").equals(s)) {
                      wrapper.setTarget(o);
                      break;
                    }
                  } else if (o instanceof ISwitchControlPanel) {
                    ISwitchControlPanel p = (ISwitchControlPanel) o;
                    if (p.getSwitchName().replace(BS, "").equals(s)) {
                      wrapper.setTarget(o);
                      break;
                    }
                  } else if (o instanceof PresetEntryFrame) {
                    PresetEntryFrame m = (PresetEntryFrame) o;                    
                    // Preset frames are matched by toString, the same name that getTargetName
                    // returns and save() writes.
                    if (m.toString().replace(BS, "").equals(s)) {
                      wrapper.setTarget(o);
                      break;
                    }
                  }
                }
              }
            }
          } catch (PhidgetException ex) {
            Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    };
    t.start();
  }

  /**
   * Fills encoderMap from the name and sn attributes of every phidget element in phidgets.xml
   * under the user directory. A missing or unreadable file is logged and leaves the map as it was.
   * If a name appears twice, the last serial read wins.
   */
  public void load() {
    InputStream in = null;
    try {
      File f = new File(RotorUI.getUserDirectory() + "phidgets.xml");
      URL url = f.toURI().toURL();
      in = url.openStream();

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // the settings file needs no DTD; refusing it blocks external entities
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(in);
      doc.getDocumentElement();

      NodeList phidgetList = doc.getElementsByTagName("phidget");
      for (int i = 0; i < phidgetList.getLength(); ++i) {
        Node node = phidgetList.item(i);
        if (node instanceof Element) {
          Element e = (Element) node;
          String tagname = e.getTagName();
          if ("phidget".equalsIgnoreCase(tagname)) {
            String name = e.getAttribute("name");
            // sn must be a decimal integer; otherwise Integer.parseInt throws
            // NumberFormatException, which this method does not catch.
            int sn = Integer.parseInt(e.getAttribute("sn"));
            encoderMap.put(name, sn);
          }
        }
      }
    } catch (SAXException | ParserConfigurationException | IOException ex) {
      Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }

  /**
   * Rebuilds phidgets.xml from scratch with one phidget element per current wrapper, holding its
   * target name and serial. A wrapper still on its default target is written with name "None".
   * Pairs for encoders that are not attached at the time are not written.
   */
  public void save() {
    Document document = null;
    try {
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      document = docBuilder.newDocument();
      String root = "phidgets";
      Element rootElement = document.createElement(root);
      document.appendChild(rootElement);
      for (EncoderPhidgetWrapper w : wrappers) {
        // A failure for one wrapper is printed and skipped, so the remaining wrappers are still
        // written.
        try {
          String name = w.getTargetName();
          String sn = w.getSerialNumber() + "";

          Element phidgetElement;

          phidgetElement = document.createElement("phidget");
          phidgetElement.setAttribute("name", name);
          phidgetElement.setAttribute("sn", sn);
          rootElement.appendChild(phidgetElement);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The write sits in finally, so the file is rewritten with whatever elements were built,
      // even if building stopped early.
      try {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(document);
        FileWriter writer = new FileWriter(RotorUI.getUserDirectory() + "phidgets.xml");
        try {
          StreamResult result = new StreamResult(writer);
          transformer.setOutputProperty(OutputKeys.INDENT, "yes");
          transformer.transform(source, result);
        } finally {
          writer.close();
        }
      } catch (IOException ex) {
        Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
      } catch (TransformerException ex) {
        ex.printStackTrace();
      }

    }
  }

  private void addActionListener(final ActionListener listener) {
    this.listenerList.add(listener);
  }

  /**
   * Checks wrappers in list order and gives the target to the first one that matches. A wrapper
   * matches if it already holds a target with the same name, or if its serial is the one the saved
   * map pairs with that name. Nothing changes if no wrapper matches or the target is of another
   * type.
   */
  public void assignTarget(Object target) {
    if (target instanceof RotorModel) {
      RotorModel m = (RotorModel) target;
      for (EncoderPhidgetWrapper w : wrappers) {
        if (w.getTargetName().equals(m.getName().replace(BS, ""))) {
          w.setTarget(target);
          return;
        }
        Integer sn = encoderMap.get(m.getName().replace(BS, ""));
        if (sn != null && sn == w.getSerialNumber()) {
          w.setTarget(target);
          return;
        }
      }
    } else if (target instanceof ISwitchControlPanel) {
      ISwitchControlPanel p = (ISwitchControlPanel) target;
      for (EncoderPhidgetWrapper w : wrappers) {
        if (w.getTargetName().equals(p.getSwitchName().replace(BS, ""))) {
          w.setTarget(target);
          return;
        }
        Integer sn = encoderMap.get(p.getSwitchName().replace(BS, ""));
        if (sn != null && sn == w.getSerialNumber()) {
          w.setTarget(target);
          return;
        }
      }
    } else if (target instanceof PresetEntryFrame) {
      PresetEntryFrame p = (PresetEntryFrame) target;
      for (EncoderPhidgetWrapper w : wrappers) {
        if (w.getTargetName().equals(p.toString().replace(BS, ""))) {
          w.setTarget(target);
          return;
        }
        Integer sn = encoderMap.get(p.toString().replace(BS, ""));
        if (sn != null && sn == w.getSerialNumber()) {
          System.out.println("found!");
          w.setTarget(target);
          return;
        }
      }
    }
  }

  /**
   * Listener and state holder for one encoder. Its mode starts in position-select; a long press
   * switches it to target-select until the next input event that reaches the release branch.
   */
  public class EncoderPhidgetWrapper implements AttachListener, DetachListener, ErrorListener, InputChangeListener, EncoderPositionChangeListener {

    private final EncoderPhidget phidget;
    private static final int MODE_POSITION_SELECT = 0;
    private static final int MODE_TARGET_SELECT = 1;
    /**
     * Written from the timer thread and read on the Phidget event and Swing threads.
     */
    private int mode = 0;

    /**
     * Running sum of all position deltas; the heading is derived from this sum, not from the
     * device's own position.
     */
    int counter = 0;
    /**
     * Stays -1 until the first press is seen, so a release that arrives first is ignored.
     */
    private long onTime = -1;
    PhidgetRegistrationFrame regFrame = null;

    /**
     * Starts as the string "None", which getTargetName returns through toString.
     */
    private Object target = "None";
    Timer timer;

    EncoderPhidgetWrapper(EncoderPhidget p) {
      phidget = p;

      //register this wrapper as listener for the encoder's events
      p.addAttachListener(this);
      p.addDetachListener(this);
      p.addErrorListener(this);
      p.addInputChangeListener(this);
      p.addEncoderPositionChangeListener(this);
    }

    /**
     * Logs and returns -1 when the device cannot report its serial.
     */
    public int getSerialNumber() {
      try {
        return phidget.getSerialNumber();
      } catch (PhidgetException ex) {
        Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
      }
      return -1;
    }

    @Override
    public void attached(AttachEvent ae) {
      System.out.println("attachment of " + ae);
    }

    @Override
    public void detached(DetachEvent ae) {
      System.out.println("detachment of " + ae);
    }

    @Override
    public void error(ErrorEvent ee) {
      System.out.println("error event for " + ee);
    }

    @Override
    public void inputChanged(InputChangeEvent oe) {
      final EncoderPhidgetWrapper wrapper = this;
      // A press in position-select mode starts a 1.5 s timer. If a release does not cancel it
      // first, the task switches to target-select and opens the registration frame on the Swing
      // thread.
      if (oe.getState() && mode == MODE_POSITION_SELECT) {
        onTime = System.currentTimeMillis();
        timer = new Timer();
        TimerTask task = new TimerTask() {
          @Override
          public void run() {
            mode = MODE_TARGET_SELECT;

            // getAvailablePhidgetTargets builds a fresh list on each call, so the added "None" and
            // "Cancel" entries affect only this frame.
            final List<Object> targets = getAvailablePhidgetTargets();
            targets.add("None");
            targets.add("Cancel");

            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                regFrame = new PhidgetRegistrationFrame(wrapper, targets, target);
                regFrame.setVisible(true);
              }
            });
          }
        };
        timer.schedule(task, 1500);
      } else {
        if (onTime < 0) {
          return;
        }
        // In target-select mode this event applies the frame's choice unless it is "Cancel", saves
        // all wrappers to XML, closes the frame and returns to position-select.
        if (mode == MODE_TARGET_SELECT) {
          if (!"Cancel".equals(regFrame.getSelectedItem())) {
            setTarget(regFrame.getSelectedItem());
            //save the settings out to XML
            PhidgetRotaryMonitor.this.save();
          }
          regFrame.dispose();
          mode = MODE_POSITION_SELECT;
        } else {
          // A short press: cancelling the timer before 1.5 s keeps the registration frame from
          // opening, and the press acts on the target instead.
          timer.cancel();
          mode = MODE_POSITION_SELECT;

          if (target instanceof RotorModel) {
            RotorModel m = (RotorModel) target;
            if (m.isVisible()) {
              m.getRCP().forceTurn();
            }
          } else if (target instanceof ISwitchControlPanel) {
            ISwitchControlPanel p = (ISwitchControlPanel) target;
            if (p.isVisible()) {
              String[] positions = p.getPositions();
              // A switch panel jumps to its first position.
              p.setPosition(positions[0]);

            }
          } else if (target instanceof PresetEntryFrame) {
            PresetEntryFrame p = (PresetEntryFrame) target;
            if (p.isVisible()) {
              
              int index = -(counter - 36000000);
              // Same heading as encoderPositionChanged: the offset keeps the left operand
              // positive, so % yields 0 to 359. A counter of 10 gives 35999990 % 360 = 350, and -5
              // gives 5. The heading then wraps over the visible buttons: 350 with 4 buttons picks
              // button 2.
              index = -(counter - 36000000) % 360;
              List<JButton> buttons = p.getVisibleButtons();
              if (buttons.size() > 0) {
                final JButton selectedButton = buttons.get(index % buttons.size());
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    p.flashButton(selectedButton);
                    selectedButton.doClick();
                  }
                });
              }
            }
            else{
              // A short press on a hidden preset frame only shows the frame.
              p.setVisible(true);
            }
          }

        }
      }
    }

    @Override
    public void encoderPositionChanged(EncoderPositionChangeEvent oe) {
      // The counter is accumulated on the event thread. delta and heading are captured as finals,
      // so the Swing task uses the values from this event.
      counter += oe.getValue();
      System.out.println(oe.getValue());
      final int delta = oe.getValue();
      // Equals (-counter) mod 360 while the counter stays below 36000000; see the worked example
      // in inputChanged.
      final int heading = -(counter - 36000000) % 360;

      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // In target-select mode the heading selects the frame entry by index. Otherwise rotors
          // take the heading as a spinner value, switches step by the negated delta, and presets
          // highlight the button the heading wraps onto.
          if (mode == MODE_TARGET_SELECT) {
            regFrame.setSelectedIndex(heading);
          } else if (target instanceof RotorModel) {
            RotorModel m = (RotorModel) target;
            if (m.isVisible()) {
              m.getRCP().setSpinner(heading);
            }
          } else if (target instanceof ISwitchControlPanel) {
            ISwitchControlPanel p = (ISwitchControlPanel) target;
            if (p.isVisible()) {
              p.movePosition(-delta);
            }
          } else if (target instanceof PresetEntryFrame) {
            PresetEntryFrame p = (PresetEntryFrame) target;
            if(p.isVisible()){
              List<JButton> buttons = p.getVisibleButtons();
              if(buttons.size() > 0){
                JButton selectedButton = buttons.get(heading % buttons.size());
                p.highlightButton(selectedButton);
              }
            }
          }
        }
      });
    }

    public Object getTarget() {
      return target;
    }

    /**
     * Rotor and switch names have BS characters stripped. Any other target, including presets and
     * the "None" and "Cancel" strings, returns its toString.
     */
    public String getTargetName() {
      String rVal = null;
      if (target instanceof RotorModel) {
        RotorModel m = (RotorModel) target;
        rVal = m.getName().replace(BS, "");
      } else if (target instanceof ISwitchControlPanel) {
        ISwitchControlPanel p = (ISwitchControlPanel) target;
        rVal = p.getSwitchName().replace(BS, "");
      } else {
        return target.toString();
      }
      return rVal;
    }

    /**
     * Lists visible rotors whose type is not FIXED_ROTOR, each followed by its preset frame if it
     * has one, then every visible switch panel from SwitchUI.
     */
    private List<Object> getAvailablePhidgetTargets() {

      List<Object> targets = new ArrayList<Object>();
      List<RotorModel> rotorModels = RotorUI.getInstance().getVisibleRotorControlPanels();
      for (RotorModel m : rotorModels) {
        // rotors of this type cannot be driven by an encoder
        if (m.getRCP().getRotorType() != IRotorControlPanel.FIXED_ROTOR) {
          targets.add(m);
          PresetEntryFrame f = m.getRCP().getPresetEntryFrame();
              if (f != null) {
                  targets.add(f);
              }
        }
      }

      Map<String, SwitchFrame> switchMap = SwitchUI.getInstance().getSwitchMap();
      for (ISwitchControlPanel p : switchMap.values()) {
        if(p.isVisible())
        targets.add(p);
      }
      
      return targets;
    }

    /**
     * Releases the old switch or preset target by setting its controlling serial to 0, then gives
     * a new switch or preset target this encoder's serial. Rotor targets get no serial update
     * here. Ends by refreshing all switches through SwitchUI.
     */
    private void setTarget(Object t) {
      if (this.target instanceof RotorModel) {
        RotorModel target = (RotorModel) this.target;
      } else if (this.target instanceof ISwitchControlPanel) {
        ISwitchControlPanel p = (ISwitchControlPanel) this.target;
        p.setControllingPhidgetSN(0);
      } else if (this.target instanceof PresetEntryFrame) {
        PresetEntryFrame p = (PresetEntryFrame) this.target;
        p.setControllingPhidgetSN(0);
      }
      this.target = t;

      if (t instanceof RotorModel) {
        RotorModel model = (RotorModel) t;
      } else if (t instanceof ISwitchControlPanel) {
        ISwitchControlPanel p = (ISwitchControlPanel) t;
        try {
          p.setControllingPhidgetSN(this.phidget.getSerialNumber());
        } catch (PhidgetException ex) {
          Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
      } else if (t instanceof PresetEntryFrame) {
        PresetEntryFrame p = (PresetEntryFrame) t;
        try {
          p.setControllingPhidgetSN(this.phidget.getSerialNumber());
        } catch (PhidgetException ex) {
          Logger.getLogger(PhidgetRotaryMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
      }

      SwitchUI.getInstance().updateAllSwitches();
    }
  }
}
