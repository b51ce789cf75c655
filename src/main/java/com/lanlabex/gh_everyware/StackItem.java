package com.lanlabex.gh_everyware;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.GroupLayout;

/**
 * A Stack icon which can be either selected or unselected, shows an error
 * colour when the stack match reports an error, and is disabled when no
 * update arrives in time.
 * 
 */
public class StackItem extends javax.swing.JPanel 
{
    TimerThread timerThread;
    /**
     * Starts at -1, a nonzero value, so the item counts as an error until the first update; while
     * it is disabled it is painted in the background colour anyway.
     */
    private volatile int status = -1; 
    private volatile int remoteRSSI = 0;    
    private boolean state;
    private static final Color selectedColor = Color.GREEN;
    private static final Color unselectedColor = Color.GRAY;
    private static final Color errorSelectedColor = Color.RED;
    private static final Color errorUnselectedColor = new Color(200, 0,0);
    private String keystrokeString = "";
    
    /**
     * Constructs an instance of a StackItem object.
     */
    public StackItem() 
    {
        initComponents();
        setEnabled(false);
        setToolTipText("No stack match connected to this antenna");
        timerThread = new TimerThread(this);
        // A daemon thread so the watchdog never keeps the JVM running on its own.
        timerThread.setDaemon(true);
        timerThread.start();
    }    
    
    int getRemoteRSSI()
    {
        return remoteRSSI;
    }
    
    int getStatus()
    {
        return status;
    }
    
    void setKeystrokeString(String str)
    {
        keystrokeString = str;
        this.repaint();
    }
    
    /**
     * Sets the state of the StackItem object.
     *
     * @param b true if the item is selected.
     * @param status the status reported for the item, 0 if no error.
     * @param remoteRSSI the remote signal strength.
     * @param keystroke the keystroke text drawn on the item.
     */
    void setState(boolean b, int status, int remoteRSSI, String keystroke)
    {
        // keystroke must not be null, since equals is called on it.
        if(!keystroke.equals(keystrokeString)) 
        {
            keystrokeString = keystroke;
            this.repaint();
        }
        // Compared before the assignment below so a change of status triggers a repaint.
        if(this.status != status)
            this.repaint();
        this.status = status;
        timerThread.reset();
        // Any update re-enables an item the timer thread disabled for lack of updates.
        if(!isEnabled())
        {
            setEnabled(true);
            setVisible(true);
            this.repaint();
        }
        // With no error, repaint only when the selection changes; an error status always repaints.
        if(status == 0)
        {
            this.remoteRSSI = remoteRSSI;
            if(b != state)
            {
                state = b;
                this.repaint();
            }
        }
        else
        {
            state = b;
            this.status = status;
            this.remoteRSSI = remoteRSSI;
            this.repaint();
        }
        
    }
    
    /**
     * The state of the StackItem.
     *
     * @return true if selected, false otherwise.
     */
    public boolean getState()
    {
        return state;
    }

    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        GroupLayout _layout = new GroupLayout(this);
        this.setLayout(_layout);
        _layout.setHorizontalGroup(
            _layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        _layout.setVerticalGroup(
            _layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * Paints the StackItem object.
     *
     * @param g Graphics object to be drawn on.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        if(!isEnabled())
        {
            g.setColor(getBackground());
        }
        else if(status == 0)
        {
            if(state)
                g.setColor(selectedColor);
            else
                g.setColor(unselectedColor);
        }
        else
        {
            if(state)
                g.setColor(errorSelectedColor);
            else
                g.setColor(errorUnselectedColor);
        }
        // Inset 2 pixels on each side so the oval is not clipped at the panel edge.
        g.fillOval(2, 2, getWidth()-4, getHeight()-4);   
        // Any keystroke text containing "None" is not drawn.
        if(!keystrokeString.contains("None"))
        {
            g.setColor(Color.BLACK);
            int width = g.getFontMetrics().stringWidth(keystrokeString);
            int maxascent = g.getFontMetrics().getMaxAscent();
            // Centres the text: a 40-pixel-wide item with 10-pixel text starts at x = 20 - 5 = 15.
            g.drawString(keystrokeString, getWidth()/2 - width/2, 
                getHeight()/2 + maxascent/2);
        }
        g.dispose();
    }
    

    /**
     * Disables the StackItem when it has not been updated within the wait
     * time.
     */
    class TimerThread extends Thread
    {
        private StackItem item;
        private volatile boolean reset = false;
        private volatile boolean kill;
        private int waitTime = 5000;
        
        /**
         * Constructs a TimerThread object for this StackItem.
         *
         * @param item the item to disable when no update arrives
         */
        public TimerThread(StackItem item)
        {
            this.item = item;
        }
        
        /**
         * Resets the StackItems timer.
         */
        public void reset()
        {
            reset = true;
        }
        
        /**
         * Kills the thread. 
         */
        public void kill()
        {
            kill = true;
        }
        
        @Override
        public void run()
        {
            try {
                // kill is only checked after each sleep, so the thread can run up to one full wait
                // after kill().
                while(!kill)
                {
                    Thread.sleep(waitTime);
                    // A reset seen at a check allows 8000 ms more. An update arriving just after a
                    // check therefore keeps the item enabled up to about 16 s with no further
                    // updates. The first wait is 5000 ms.
                    if(reset)
                    {
                        waitTime = 8000;
                        reset = false;
                    }
                    else
                    {
                        // Runs on this thread, not the Swing event thread.
                        item.setEnabled(false);
                        item.setToolTipText("No stack match connected");
                        // Once disabled, the item is rechecked every 3000 ms until an update sets
                        // reset.
                        waitTime = 3000;
                        StackItem.this.repaint();
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
