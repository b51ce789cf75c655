/*
 * Shows one named bank switch as a vertical column of large toggle buttons, one per position,
 * under a bold title. Clicking a button toggles it locally and sends a SET_SWITCH command through
 * the RotorUI event bus. The device's reported state comes back through updateSwitch, which
 * reselects the buttons and tints the panel by status. Every selection change triggers a recolor
 * that looks up a per-button colour in SwitchUI, keyed by switch name plus US plus position. Popup
 * menus on each button assign hotkeys and colours through KeyboardUDPMonitor and SwitchUI, and the
 * panel's own popup clears all hotkeys.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.FocusReturnWindow;
import com.lanlabex.gh_everyware.KeyboardUDPMonitor;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LargeBankControlPanel extends JPanel implements IBankSwitch{

	/**
	 * Joins the switch name and position into SwitchUI colour keys, and separates the fields of
	 * the SET_SWITCH command string.
	 */
	private static final String US = (char)0x1F +"";	// Unit Separator Char (US) to delimit fields

	private String switchName;

	/**
	 * Position names with any GS-delimited suffix removed; the order matches positionButtonList
	 * and the grid rows.
	 */
	private String[] positions;

	public static final String GS = (char)0x1D +"";	// Group Separator Char (GS)

	/**
	 * Last status passed to updateSwitch; the tooltip text depends on it, and updateSwitch
	 * compares against it to decide when to restore the background.
	 */
	private int status = 0;


	private Color normalBG = new Color(240, 240, 240);

	ImageIcon selectedIcon = new ImageIcon(getClass().getResource("connected.png"));

	private ArrayList<AbstractButton> positionButtonList;

	private AbstractButton momentarySelected;

	
	/**
	 * Pale fills for a button matching momentarySelected while unselected, chosen from RotorUI's
	 * switch colour in buttonStateChanged.
	 */
	private Color momentaryGreenColor = new Color(150, 255, 150);
	private Color momentaryRedColor = new Color(255, 150, 150);
	private Color momentaryBlueColor = new Color(184, 237, 255);
	private Color momentaryBlackColor = new Color(150, 150, 150);
	
	private final SwitchUI sUI = SwitchUI.getInstance();
	
	
	/**
	 * Scratch value shared by buttonStateChanged and updateSelectedButtonColor; it holds whichever
	 * colour was computed last.
	 */
	private Color buttonColor = Color.GREEN;

	private int controllingPhidgetSN;
	private JPanel buttonsPanel;
	private JMenuItem clearAllMenuItem;
	private JPopupMenu keyPopMenu;
	private JLabel nameLabel;
	private ButtonGroup positionButtonGroup;
	/** 
	 * {@inheritDoc}
	 * @see com.lanlabex.gh_everyware.switchcontroller.IBankSwitch#setControllingPhidgetSN(int)
	 */
	@Override
	public void setControllingPhidgetSN(int serialNumber) {
		this.controllingPhidgetSN = serialNumber;
	}

	@Override
	public int getControllingPhidgetSN() {

		return this.controllingPhidgetSN;
	}
	
	/**
	 * Leaves switchName, positions and the button list null and builds no components, so most
	 * methods here would throw on an instance made this way.
	 */
	LargeBankControlPanel(){}
	@Override
	public String toString(){
		
		return switchName;
	}

	/**
	 * Each entry of pos may carry extra fields after a GS character; only the first field becomes
	 * the position name and button label.
	 */
	public LargeBankControlPanel(String switchName, String[] pos){

		this.switchName = switchName;
		positionButtonList = new ArrayList<AbstractButton>();


		// For example, "Ant1" + GS + "x" yields "Ant1"; an entry with no GS is kept whole, and an
		// empty entry gives an empty position name.
		List<String> list = new ArrayList<String>(pos.length);
		for(int i = 0; i < pos.length; i++){
			String[] strs = pos[i].split(GS);
			list.add(strs[0]);
		}
		positions = new String[list.size()];
		positions = list.toArray(positions); 


		initComponents();


		// Replaces the GroupLayout that initComponents installed on buttonsPanel, so this must run
		// after initComponents; it gives one full-width row per position.
		buttonsPanel.setLayout(new GridLayout(positions.length, 1));

		for(int i = 0; i < positions.length; i++){
			// A per-iteration copy, so each colour menu listener refers to its own button's
			// position rather than the loop counter's final value.
			final int btnColorIndex = i;
			JToggleButton b = new JToggleButton(positions[i]);
			positionButtonList.add(b);
			b.setActionCommand(positions[i]);
			b.setRolloverEnabled(false);
			b.setBorder(BorderFactory.createEtchedBorder());

			buttonsPanel.add(b);


			// Set up Popup Menu to map this to a key
			JPopupMenu pop = new JPopupMenu();
			JMenuItem keyItem = new JMenuItem("Assign hotkey for \"" + positions[i] + "\"...");
			keyItem.setActionCommand(positions[i]);
			keyItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){

					try {
						// Hands the next key press to KeyboardUDPMonitor, bound to this switch and
						// the position carried in the menu item's action command.
						KeyboardUDPMonitor.getInstance().registerNext(new SwitchCommand(switchName, evt.getActionCommand().toString()));
					} catch (IOException ex) {
						Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			});
			pop.add(keyItem);
			
			JMenu colorsMenu = new JMenu("Button Color for \"" + positions[i] + "\"...");
			final JMenuItem itemDefault = new JMenuItem("Default");
			final JMenuItem itemGreen = new JMenuItem("Green");
			final JMenuItem itemRed = new JMenuItem("Red");
			final JMenuItem itemYellow = new JMenuItem("Yellow");
			final JMenuItem itemCyan = new JMenuItem("Cyan");
			final JMenuItem itemOrange = new JMenuItem("Orange");
			final JMenuItem itemBlack = new JMenuItem("Black Inverted");
			colorsMenu.add(itemDefault);
			colorsMenu.add(itemGreen);
			colorsMenu.add(itemRed);
			colorsMenu.add(itemYellow);
			colorsMenu.add(itemCyan);
			colorsMenu.add(itemOrange);
			colorsMenu.add(itemBlack);
			pop.add(colorsMenu);
			
			
			
			itemDefault.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					
					// Removing the stored colour makes getThisButtonColor fall back to whatever
					// SwitchUI gives for an unset key; the repaint applies only to currently
					// selected buttons.
					sUI.removeButtonColors(switchName + US + positions[btnColorIndex]);
					updateSelectedButtonColor();
				
				}
			});
			itemGreen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					
					sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.GREEN);
					updateSelectedButtonColor();
				}
			});
			itemRed.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					
					sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.RED);
					updateSelectedButtonColor();
				}
			});
			itemYellow.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					
					sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.YELLOW);
					updateSelectedButtonColor();
				}
			});
			itemCyan.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					
					sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.CYAN);
					updateSelectedButtonColor();
				}
			});
			itemOrange.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					
					sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.ORANGE);
					updateSelectedButtonColor();
				}
			});
			itemBlack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					
					sUI.putButtonColors(switchName + US + positions[btnColorIndex], Color.BLACK);
					updateSelectedButtonColor();
				}
			});
			
			
			b.setComponentPopupMenu(pop);
			
			b.setFont(new Font("Tahoma", Font.PLAIN, 36));
			// Replaces the plain text given to the constructor with the HTML label, so getText no
			// longer equals the position; lookups therefore use the action command instead.
			b.setText(getButtonLabel(positions[i]));

			b.getModel().setActionCommand(positions[i]);
			
			b.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
					
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
					
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
					
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					
					FocusReturnWindow.FocusReturn();
					
					
				}
			});

			b.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e){

					// JToggleButton flips its selection before firing the action, so isSelected
					// here is the requested new state sent to the device.
					setPosition(e.getActionCommand(), b.isSelected());
					KeyboardUDPMonitor.getInstance().requestLoggerFocus();
				}
			});
			// Any model change, including selection set by setSelectedButtons, recolors the button
			// and rebuilds all labels.
			b.addChangeListener(new ChangeListener(){

				@Override
				public void stateChanged(ChangeEvent evt){
					buttonStateChanged(evt);

				}

			});
		}

	}
	

	/**
	 * Picks the button's colours from its selection state: selected buttons get their SwitchUI
	 * colour, the momentary button gets a pale tint, and any other button goes back to the default
	 * look.
	 */
	private void buttonStateChanged(ChangeEvent evt){
		
		Color momentarySelectColor = momentaryGreenColor;
		buttonColor = RotorUI.getSwitchColor();
		

		// Colours are compared by reference with the Color constants, so only those exact objects
		// match; any other value, including an equal but separately built Color, keeps the green
		// tint.
		if(buttonColor == Color.RED)
		{			
			momentarySelectColor = momentaryRedColor;
		}
		else if(buttonColor == Color.CYAN)
		{
			momentarySelectColor = momentaryBlueColor;
		}
		else if(buttonColor == Color.BLACK)
		{
			momentarySelectColor = momentaryBlackColor;
		}

		AbstractButton button = (AbstractButton)evt.getSource();
		if(button.isSelected())
		{
			
			// Takes the colour for this specific button, overwriting the RotorUI colour read
			// above, which from here on only drives momentarySelectColor.
			buttonColor = sUI.getThisButtonColor(this.switchName + US + button.getActionCommand());
			button.setContentAreaFilled(false);
			button.setOpaque(true);
			// The text is the HTML label, so a match anywhere in it, whether in the position name
			// or the hotkey shown, overrides the stored colour; for example, position "Red Beam"
			// always gets red.
			if(button.getText().toUpperCase().contains("RED"))
			{
				button.setBackground(Color.RED);
			}
			else if(button.getText().toUpperCase().contains("YELLOW"))
			{
				button.setBackground(Color.YELLOW);
			}
			else
			{
				button.setBackground(buttonColor);
			}
			// Text turns white only for the stored black colour, even when the background came
			// from the RED or YELLOW text match.
			if(buttonColor == Color.BLACK)
			{
				button.setForeground(Color.WHITE);
			}
			else
			{
				button.setForeground(Color.BLACK);
			}
			button.setBorder(BorderFactory.createEtchedBorder());
		}
		else if(button == momentarySelected)
		{
			
			// Content-area filling is switched off so that setBackground actually paints an opaque
			// fill instead of the look-and-feel gradient.
			button.setContentAreaFilled(false);
			button.setOpaque(true);
			button.setBackground(momentarySelectColor);
		}
		else
		{
			// Restores look-and-feel painting; this also undoes a black-inverted white foreground.
			button.setContentAreaFilled(true);
			button.setOpaque(false);
			button.setForeground(Color.BLACK);
			button.setBackground(normalBG);
		}

		// Every state change rebuilds every button's label, not just the one that changed.
		updateKeystrokes();
	}

	private void initComponents(){

		keyPopMenu = new JPopupMenu();
		clearAllMenuItem = new JMenuItem();
		positionButtonGroup = new ButtonGroup();
		nameLabel = new JLabel();
		buttonsPanel = new JPanel();

		clearAllMenuItem.setText("Clear all hotkeys for this item");
		clearAllMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearAllMenuItemActionPerformed(evt);
			}
		});
		keyPopMenu.add(clearAllMenuItem);

		setComponentPopupMenu(keyPopMenu);
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				formMouseEntered(evt);
			}
		});
		setLayout(new BorderLayout());

		nameLabel.setFont(new Font("Tahoma", Font.BOLD, 36));
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setText(switchName.split("\u001e")[0]);
		add(nameLabel, BorderLayout.NORTH);

		GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
		buttonsPanel.setLayout(buttonsPanelLayout);
		buttonsPanelLayout.setHorizontalGroup(
			buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 400, Short.MAX_VALUE)
		);
		buttonsPanelLayout.setVerticalGroup(
			buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 256, Short.MAX_VALUE)
		);

		add(buttonsPanel, BorderLayout.CENTER);
	}                       

	/**
	 * The tooltip is rebuilt on each mouse entry, so it reflects the current status and hotkey
	 * map.
	 */
	private void formMouseEntered(MouseEvent evt) {                                  
		setToolTipText(getToolTip());
	}   

	private void clearAllMenuItemActionPerformed(ActionEvent evt) {                                                 

		// Clears the two cycle commands and every position's hotkey, then saves the map once; an
		// IOException from any step skips the remaining removals and the save.
		try {
			// Remove all keyMapped entries for this item.
				KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_FORWARD"), true);
				KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, "CYCLE_BACKWARD"), true);
				for(int i = 0; i < positions.length; i++)
				{
					KeyboardUDPMonitor.getInstance().removeKey(new SwitchCommand(switchName, positions[i]), true);
				}
				KeyboardUDPMonitor.getInstance().saveKeyMap();
			} catch (IOException ex) {
			Logger.getLogger(SmallMapControlPanel.class.getName()).log(Level.SEVERE, null, ex);
		}
	}      

	/**
	 * Update the switch UI.
	 * 
	 * @param names	comma-separated list of the currently selected positions
	 * @param newStatus status code; 0 means success
	 * @param remoteRSSI not used here
	 */
	@Override
	public void updateSwitch(String names, int newStatus, int remoteRSSI)
	{
		this.updateKeystrokes();
		// A single name gives a one-element array; an empty string gives one empty entry, so
		// usually every button ends up deselected.
		String[] buttonNames = names.split(",");

		// Any non-zero status marks the panel red.
		if(newStatus != 0)
		{
			// On an error status, selection is left as it was, so the buttons keep their last
			// known state.
			this.setBackground(Color.RED);
			this.repaint();
		}
		else
		{

			// Restore the normal background if the status changed.
			if(newStatus != this.status)
			{

				// Resets the background only when the status has just changed, for example 4 then
				// 0; repeated zeros leave it untouched.
				this.setBackground(normalBG);
			}
			this.setSelectedButtons(buttonNames);

		}
		// Finally, set the old status value to the new status value.
		this.status = newStatus;



	}


	@Override
	public void updateSwitchLocks(String[] position) {

	}

	@Override
	public synchronized void setPosition(String position)
	{
	
		// Get the appropriate button.
		AbstractButton b = this.getButtonByActionCommand(position);
		if(b != null)
		{
			// Requests the opposite of the button's current selection; the button itself is not
			// changed here and waits for the device state to come back through updateSwitch.
			boolean state = !b.isSelected();
			// Send the command on the event bus.
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));

		}

	}
	
	/**
	 * Sends an explicit on or off for the position; for example, ("Ant1", true) sends SET_SWITCH,
	 * name, Ant1 and true joined by US. Unknown positions send nothing.
	 */
	public synchronized void setPosition(String position, boolean on)
	{
	
		System.out.println("set position: " + position + " " + on);
		// Get the appropriate button.
		AbstractButton b = this.getButtonByActionCommand(position);
		if(b != null)
		{
			boolean state = on;
			// Send the command on the event bus.
			RotorUI.getInstance().fireActionEvent(new ActionEvent(this, 123456, "SET_SWITCH" + US + switchName + US + position + US + state));

		}

	}


	/**
	 * Linear search returning the first button whose action command equals the argument, or null
	 * if there is none; a null argument throws.
	 */
	private AbstractButton getButtonByActionCommand(String actionCommand)
	{


		AbstractButton rVal = null;
		for(AbstractButton b : positionButtonList)
		{
			if(actionCommand.equals(b.getActionCommand()))
			{
				rVal = b;
				break;
			}
		}
		return rVal;


	}

	/**
	 * Builds the same HTML label that updateKeystrokes rebuilds later; "(None)" from
	 * KeyboardUDPMonitor, or hotkeys being hidden, drops the second line.
	 */
	private String getButtonLabel(String position){

		StringBuilder sb = new StringBuilder();


		/* 
		 * Button Label looks like:
		 * <html><center><b>[position]</b><br><font size=-1><i>[keystrokeName]</i></font></html>
		 * 
		 * The keystroke may be left off, but the HTML should otherwise be the same:
		 * <html><center><b>[position]</b><br></html>
		 * 
		 */
		SwitchCommand command = new SwitchCommand(switchName, position);
		String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
		String label;
		if("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys())
		{
			// No key?  Don't add the keystroke info.
			label = "<html><center><b>" + position + "</b><br></html>";
		}
		else
		{
			// Add the keystroke info
			label = "<html><center><b>" + position + "</b><br><font size=-1><i>" + KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
		}

		return label;

	}

	private String getToolTip(){
		String str = "Device responded with response code " + this.status;

		// Status 0 lists all hotkeys, 1 to 4 map to fixed messages, and any other value keeps the
		// default text; for example, status 7 shows "Device responded with response code 7".
		switch(status)
		{
		case 0:
			// Loop through the keystrokes associated with the bank switch and add them to a string for the tooltip.


			StringBuilder sb = new StringBuilder();
			sb.append("<html>Cycle Forward: " + 
					KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_FORWARD"))
					+ "<br>Cycle Back: " + 
					KeyboardUDPMonitor.getInstance().getKey(new SwitchCommand(this.switchName, "CYCLE_BACKWARD")));
			for(int i = 0; i < this.positions.length; i++)
			{
				SwitchCommand command = new SwitchCommand(this.switchName, positions[i]);
				sb.append("<br>" + positions[i] + ": " + KeyboardUDPMonitor.getInstance().getKey(command));

			}
			sb.append("</html>");
			str = sb.toString();
			break;
		case 1:
			str = "ERROR response from device";
			break;
		case 2:
			str = "INVALID COMMAND response from device";
			break;
		case 3:
			str = "INVALID PARAMETER response from device";
			break;
		case 4:
			str = "NO RESPONSE from device";
			break;
		}

		return str;
	}

	/**
	 * @param buttonNames names of the positions to show as selected
	 */
	private void setSelectedButtons(String[] buttonNames){

		// Membership is an exact, case-sensitive match against action commands, so names must not
		// carry spaces around the commas.
		List<String> activeButtons = Arrays.asList(buttonNames);

		for(AbstractButton b : positionButtonList){
			String actionCommand = b.getActionCommand();
			if(activeButtons.contains(actionCommand))
			{
				// Set the button.
				if(!b.isSelected())
				{
					// Each real change fires the change listener, which recolors that button.
					b.setSelected(true);
				}
			}
			else
			{
				// Deselect the button.
				if(b.isSelected())
				{
					b.setSelected(false);
				}
			}
		}
	}

	@Override
	public void showDropDownMenu(boolean selected) {
		// No-op for this class.
	}

	@Override
	public String getSwitchName() {

		return this.switchName;
	}

	@Override
	public String[] getPositions() {
		return this.positions;
	}


	@Override
	public void setImage(Image read) 
	{
		//No-op.
		
	}

	@Override
	public void resetImage() 
	{
		//No-op.
		
	}
	
	
	@Override
	public void setBeamColor(Color color) 
	{
		//No-op.
		
	}

	@Override
	public void updateKeystrokes() {

		for (AbstractButton b : positionButtonList) {
			SwitchCommand command = new SwitchCommand(this.switchName, b.getModel().getActionCommand());
			String keyString = KeyboardUDPMonitor.getInstance().getKey(command);
			String label;
			// Uses the model's action command as the bold line, because the button text is HTML
			// and can't serve as the key.
			if("(None)".equals(keyString) || !RotorUI.getInstance().getShowHotkeys())
			{
				// No key?  Don't add the keystroke info.
				label = "<html><center><b>" + b.getModel().getActionCommand() + "</b><br></html>";
			}
			else
			{
				// Add the keystroke info
				label = "<html><center><b>" + b.getModel().getActionCommand() + 
						"</b><br><font size=-1><i>" + 
						KeyboardUDPMonitor.getInstance().getKey(command) + "</i></font></html>";
			}
			b.setText(label);
			
			
		}
	}

	@Override
	public void movePosition(int numPositions) {
		
	}

	@Override
	public void updateTornado(String[] headings, Integer status, Integer remoteRSSI, String position) {
		
	}






	/**
	 * Recolors all buttons after a colour menu choice. Unlike buttonStateChanged, it skips the
	 * RED/YELLOW text override and the momentary tint.
	 */
	public void updateSelectedButtonColor() {
    
        for(AbstractButton b : positionButtonList)
        {
            
            if(b.isSelected())
            {
                buttonColor = sUI.getThisButtonColor(this.switchName + US + b.getActionCommand());
                b.setContentAreaFilled(false);
                b.setOpaque(true);
                b.setBackground(buttonColor);
                if(buttonColor == Color.BLACK)
                {
                    b.setForeground(Color.WHITE);
                }
                else
                {
                    b.setForeground(Color.BLACK);
                }
                    
                
            }
            else
            {
                b.setContentAreaFilled(true);
                b.setOpaque(false);
                b.setForeground(Color.BLACK);
                b.setBackground(normalBG);
            }
        }
    }
}
