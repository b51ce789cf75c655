/*
 * Shows a dialog of up to sixteen preset buttons that turn a rotor to saved headings, either for
 * one control panel or globally. setPresets fills the 4x4 button grid and then calls loadSettings.
 * loadSettings finds this window's saved position, size, visibility and keep-visible flag in
 * presetFrames.xml by matching toString against a name attribute. A button press reaches
 * actionPerformed, which either hands the preset name to the receiver panel or, with no receiver,
 * looks up the heading through RotorUI and turns the rotor through ConnectionManager. Window size
 * is shared through RotorUI: resizing stores it there and setVisible reads it back.
 */
package com.lanlabex.gh_everyware;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The purpose of this frame is to do absolute rotation to saved headings.
 * It provides a button for each preset.
 */
@SuppressWarnings("serial")
public class PresetEntryFrame extends JDialog implements ActionListener {

	/**
	 * Panel that receives chosen presets. Null marks the global window, which turns the rotor
	 * directly, has its own title and signals RotorUI when closed.
	 */
	private IRotorControlPanel receiver;
	/**
	 * Sixteen buttons fill the 4x4 GridLayout built in initComponents.
	 */
	private int NUM_BUTTONS = 16;
	private JButton[] buttons = new JButton[NUM_BUTTONS];
	/**
	 * Serial number shown in the title; zero, the default, leaves it out of the title.
	 */
	private int controllingPhidgetSN;
	private String displayTitle;
	/**
	 * Background given back to every button that highlightButton does not select.
	 */
	private Color normalBG = new Color(240, 240, 240);
	
	public PresetEntryFrame(IRotorControlPanel receiver) {
		Logging.Start(this.getClass().getName());

		addToWindowList();
		this.receiver = receiver;
		this.setIconImage(RotorUI.getInstance().getIconImage());
		this.setAlwaysOnTop(RotorUI.getInstance().isAlwaysOnTop());
		// The title is set here only when a model exists; setVisible sets it again on every show
		// or hide.
		if (receiver != null && receiver.getModel() != null) {
			this.displayTitle = receiver.getModel().getShortName();
			updateTitle();
		}
		initComponents();

		setSize(RotorUI.getInstance().getPresetEntryWidth(), RotorUI
				.getInstance().getPresetEntryHeight());
	}

	/**
	 * Constructor for Global preset selection window.
	 */

	public PresetEntryFrame() {
		Logging.Start(this.getClass().getName());

		addToWindowList();
		receiver = null;
		this.setIconImage(RotorUI.getInstance().getIconImage());
		this.setAlwaysOnTop(RotorUI.getInstance().isAlwaysOnTop());
		updateTitle();
		initComponents();
		// The global window hides the Close button and Keep visible box. Disposing on close fires
		// windowClosed, so formWindowClosed can tell RotorUI.
		jPanel1.setVisible(false);
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		
		setSize(RotorUI.getInstance().getPresetEntryWidth(), RotorUI
				.getInstance().getPresetEntryHeight());
	}

	private void addToWindowList() {
		RotorUI.presetWindows.add(this);
	}

	/**
	 * Each show or hide refreshes the title and applies the shared RotorUI size. Every preset
	 * window therefore opens at the last size any of them was resized to.
	 */
	public void setVisible(boolean b) {
		if (receiver != null) {
			displayTitle = receiver.getModel().getShortName();
		} else {
			displayTitle = "Rotor Presets (Global)";
		}
		updateTitle();
		setSize(RotorUI.getInstance().getPresetEntryWidth(), RotorUI
				.getInstance().getPresetEntryHeight());
		super.setVisible(b);

	}

	/**
	 * Static and synchronized, so calls for different frames run one at a time. Returns true only
	 * if an element named like frame.toString() was found. A missing or unreadable file has its
	 * stack trace printed and yields false.
	 */
	public synchronized static boolean loadSettings(PresetEntryFrame frame) {
		boolean rVal = false;
		InputStream in = null;
		try {

			File f = new File(RotorUI.getUserDirectory() + "presetFrames.xml");
			URL url = f.toURI().toURL();
			in = url.openStream();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(in);
			doc.getDocumentElement();
			NodeList phidgetList = doc.getElementsByTagName("presetFrame");

			for (int i = 0; i < phidgetList.getLength(); i++) {
				Node node = phidgetList.item(i);

				String name = null;
				int x = 0, y = 0, width = 0, height = 0;
				boolean visible = false, keepVisible = false;

				if (node instanceof Element) {
					Element element = (Element) node;
					String tagname = element.getTagName();
					if ("presetFrame".equalsIgnoreCase(tagname)) {
						name = element.getAttribute("name");
						x = Integer.parseInt(element.getAttribute("x"));
						y = Integer.parseInt(element.getAttribute("y"));
						width = Integer.parseInt(element.getAttribute("width"));
						height = Integer
								.parseInt(element.getAttribute("height"));
						visible = Boolean.parseBoolean(element
								.getAttribute("visible"));
						keepVisible = Boolean.parseBoolean(element
								.getAttribute("keepVisible"));
					}
				}

				// Elements that are not presetFrame leave name null, so they never match. Example:
				// a receiver whose model short name is North matches the name attribute North
				// preset selection.
				if (frame.toString().equals(name)) {
					frame.setLocation(x, y);
					frame.setSize(width, height);
					// setVisible, overridden above, sets the size again from RotorUI's shared
					// width and height after the saved size was applied.
					frame.setVisible(visible);
					frame.setKeepVisible(keepVisible);
					rVal = true;
					// Only the first matching element is applied.
					break;
				}
			}

		} catch (SAXException ex) {
			ex.printStackTrace();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return rVal;
	}

	void setReceiver(IRotorControlPanel panel) {
		receiver = panel;
		if (receiver != null && receiver.getModel() != null) {
			this.displayTitle = receiver.getModel().getShortName();
			updateTitle();
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		dummyButton = new javax.swing.JButton();
		buttonPanel = new javax.swing.JPanel();
		jPanel1 = new javax.swing.JPanel();
		closelButton = new javax.swing.JButton();
		keepVisibleCheckBox = new javax.swing.JCheckBox();

		dummyButton.setText("jButton1");

		setTitle("Choose preset:");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(java.awt.event.WindowEvent evt) {
				formWindowClosed(evt);
			}
		});
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				formComponentResized(evt);
			}
		});

		// Four by four grid, one cell per entry in the buttons array.
		buttonPanel.setLayout(new java.awt.GridLayout(4, 4, 1, 1));
		getContentPane().add(buttonPanel, java.awt.BorderLayout.CENTER);

		jPanel1.setPreferredSize(new java.awt.Dimension(400, 70));
		jPanel1.setLayout(new java.awt.GridLayout(2, 1, 5, 5));

		closelButton.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		closelButton.setText("Close");
		closelButton.setPreferredSize(new java.awt.Dimension(200, 50));
		closelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closelButtonActionPerformed(evt);
			}
		});
		jPanel1.add(closelButton);

		keepVisibleCheckBox.setText("Keep visible");
		keepVisibleCheckBox
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						keepVisibleCheckBoxActionPerformed(evt);
					}
				});
		jPanel1.add(keepVisibleCheckBox);

		getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

		pack();
	}

	private void closelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
	}

	/**
	 * Stores this window's size in RotorUI, where setVisible and the constructors read it for
	 * every preset window.
	 */
	private void formComponentResized(java.awt.event.ComponentEvent evt) {
		RotorUI.getInstance().setPresetEntryWidth(this.getWidth());
		RotorUI.getInstance().setPresetEntryHeight(this.getHeight());
	}

	private void keepVisibleCheckBoxActionPerformed(
			java.awt.event.ActionEvent evt) {
		// While Keep visible is checked the Close button is disabled, and the window stays up
		// after a preset is chosen.
		closelButton.setEnabled(!keepVisibleCheckBox.isSelected());
		FocusReturnWindow.FocusReturn();
	}

	private void formWindowClosed(java.awt.event.WindowEvent evt) {
		if (receiver == null) { // window is global rotor-presets window
			RotorUI.getInstance().globalPresetClosed();
		}
	}

	// Variables declaration
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton closelButton;
	private javax.swing.JButton dummyButton;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JCheckBox keepVisibleCheckBox;

	@Override
	public void actionPerformed(ActionEvent e) {

		// The action command is the preset name set in setPresets.
		if (receiver != null) {
			receiver.presetItemSelected(e.getActionCommand());
			// Without Keep visible, a per-panel window hides after each choice; the global window
			// stays open.
			if (!keepVisibleCheckBox.isSelected()) {
				setVisible(false);
			}
		} else {
			String heading = RotorUI.getInstance().getPresetHeadingForString(
					e.getActionCommand());
			System.out.println("heading = " + heading);
			ConnectionManager.getInstance().turnRotor(heading);
		}
		// Focus is handed back through FocusReturnWindow after every press.
		FocusReturnWindow.FocusReturn();
	}

	void setPresets(Vector<String> presetNames) {
		// Buttons are created once and reused. Removing this listener first stops a button from
		// collecting duplicate listeners, which would run actionPerformed several times per press.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null) {
				buttons[i] = new JButton();
				buttons[i].setFont(new Font("Tahoma", Font.BOLD, 14));

			}
			buttons[i].removeActionListener(this);// remove
																// accumulating
																// listeners
			buttonPanel.removeAll();
		}
		int c = 0;

		// Null and empty names are skipped, so c counts placed buttons and the buttons fill in
		// order with no gaps. Example: names A, empty, B put A and B in the first two cells.
		for (String preset : presetNames) {
			if (preset != null && !preset.equals("")) {
				buttons[c].addActionListener(this);
				buttons[c].setText(preset);
				buttons[c].setActionCommand(preset);
				buttonPanel.add(buttons[c]);
				c++;
			}
		}

		// Checks c, so a vector holding only blank names also shows the label.
		if (c == 0) {
			buttonPanel.add(new JLabel("No presets have been defined."));
		}
		// Laid out and drawn again, so an open window shows the new buttons at once.
		buttonPanel.revalidate();
		buttonPanel.repaint();
		// Saved placement is applied after the buttons exist. Then this frame is registered as the
		// rotary monitor's target.
		loadSettings(this);
		PhidgetRotaryMonitor.getInstance().assignTarget(this);
	}

	/**
	 * Returns the visible preset buttons in grid order. Close is appended last only when at least
	 * one preset button is present. highlightButton walks this list.
	 */
	public List<JButton> getVisibleButtons() {
		ArrayList<JButton> list = new ArrayList<JButton>();
		boolean hasButtons = false;
		for (Component c : buttonPanel.getComponents()) {
			if (c instanceof JButton) {
				JButton b = (JButton) c;
				if (b.isVisible()) {
					list.add(b);
					hasButtons = true;
				}
			}
		}
		if (hasButtons) {
			list.add(closelButton);
		}
		return list;
	}

	@Override
	public String toString() {
		// Also the key that loadSettings matches against the name attribute in presetFrames.xml.
		if (receiver != null) {
			return (receiver.getModel().getShortName() + " preset selection");

		} else {
			return ("Global preset selection");
		}
	}

	/**
	 * Resets every other listed button to normalBG, then paints the chosen one green. Turning
	 * content area fill off and opacity on lets the plain background colour show.
	 */
	void highlightButton(JButton selectedButton) {
		List<JButton> list = getVisibleButtons();
		for (JButton b : list) {
			if (b != selectedButton) {
				b.setContentAreaFilled(true);
				b.setOpaque(false);
				b.setBackground(normalBG);
			}
		}
		selectedButton.setContentAreaFilled(false);
		selectedButton.setOpaque(true);
		selectedButton.setBackground(Color.GREEN);
	}
	
	void flashButton(JButton b){}

	boolean isKeepVisible() {
		return (keepVisibleCheckBox.isSelected());
	}

	/**
	 * setSelected fires no ActionEvent, so the handler is called directly to bring the Close
	 * button's enabled state in line.
	 */
	void setKeepVisible(boolean b) {
		keepVisibleCheckBox.setSelected(b);
		keepVisibleCheckBoxActionPerformed(new ActionEvent(this, 0, "keepvisible"));
	}

	public void setControllingPhidgetSN(int serialNumber) {
		this.controllingPhidgetSN = serialNumber;
		updateTitle();
	}
	
	/**
	 * Example: displayTitle North and serial 12345 give the title North EK: 12345.
	 */
	public void updateTitle() {
		StringBuffer sb = new StringBuffer();
		sb.append(displayTitle);
		if (controllingPhidgetSN != 0) {
			sb.append(" EK: " + controllingPhidgetSN);
		}
		this.setTitle(sb.toString());
	}
}
