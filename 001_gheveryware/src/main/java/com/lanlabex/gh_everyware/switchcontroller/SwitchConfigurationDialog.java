/*
 * Shows a checkbox table of switches (rows) against bands (columns) and lets the user pick which
 * bands each switch serves. The band set comes from one of three arrays, chosen by radio buttons
 * and remembered in switchsettings.ini in the user directory. The constructor loads the saved
 * choice before it builds the table model, so the columns and the selected button match what was
 * saved. Each band change builds a new SwitchTableModel, which writes edits straight into the
 * SwitchModel objects in the shared switches map and then asks the SwitchUI to refresh. The
 * settings file is written again when the dialog is closed by the button or by the window.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.Logging;
import com.lanlabex.gh_everyware.RotorUI;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.layout.GroupLayout;

public class SwitchConfigurationDialog extends javax.swing.JDialog {

    // constant stuff
    public final static String[] HF_BAND_ARRAY = {"Switch", "All", "160M", "80M", "40M", "30M", "20M", "17M", "15M", "12M", "10M"};
    /**
     * Column 0 holds the switch name and column 1 is the per-row "All" toggle; real band names
     * start at index 2, which setValueAt and getValueAt rely on.
     */
    public final static String[] HF_CONTEST_BAND_ARRAY = {"Switch", "All", "160M", "80M", "40M", "20M", "15M", "10M"};
    public final static String[] VHF_BAND_ARRAY = {"Switch", "All", "50", "144", "222", "432", "902", "1.2G", "2.3G", "5.7G", "10G", "24G", "47G",};
    // check states of the "All" column (per row) and the "All" row (per column)
    private boolean[] selectAllStateRow = {false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Indexed by table column and holds the check state of the "All" row. These arrays belong to
     * the dialog rather than the model, so their states carry over by index when the band set
     * changes.
     */
    private boolean[] selectAllStateCol = {false, false, false, false, false, false, false, false, false, false, false, false, false};
    private SwitchTableModel tableModel;
    private TableRowSorter sorter;
    private SwitchUI gui;
    private javax.swing.JPanel centerPanel;
    private Map switches;
    /**
     * Defaults to the contest bands and is replaced by loadSettings before the model is built.
     */
    private String[] currentBandArray = HF_CONTEST_BAND_ARRAY;

    /**
     * Creates new form SwitchConfigurationDialog
     */
    public SwitchConfigurationDialog(SwitchUI gui, Map switches) {
        
        Logging.Start(getClass().getName());

        // The finally block runs even after a catch returns, so the fields, model and components
        // are still set up when reading settings fails.
        try {
            this.setIconImage(RotorUI.IMAGE_ICON.getImage());
            loadSettings();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } finally {

            this.gui = gui;
            this.switches = switches;
            // The model has to exist before initComponents, which installs it on the table.
            tableModel = new SwitchTableModel(this.switches, currentBandArray);

            this.setLocationRelativeTo(null);
            initComponents();

            // The sorter is created here because the table only exists once initComponents has
            // run.
            sorter = new TableRowSorter<>(table.getModel());
            table.setRowSorter(sorter);
        }
    }

    private void initComponents() {
        bandButtonGroup = new ButtonGroup();
        centerPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        hfContestButton = new javax.swing.JRadioButton();
        hfAllButton = new javax.swing.JRadioButton();
        vhfButton = new javax.swing.JRadioButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Switch Configuration");

        // Closing from the window frame saves the band choice the same way the Close button does;
        // disposal itself comes from DISPOSE_ON_CLOSE.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                SwitchConfigurationDialog.this.formWindowClosing(evt);
            }

        });
        centerPanel.setLayout(new java.awt.BorderLayout());

        table.setModel(tableModel);
        jScrollPane1.setViewportView(table);

        centerPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });


        bandButtonGroup.add(hfContestButton);
        // Selection compares array identity with ==, which works because currentBandArray is only
        // ever assigned one of the three constant arrays.
        hfContestButton.setSelected(currentBandArray == HF_CONTEST_BAND_ARRAY);
        hfContestButton.setText("HF contest");
        hfContestButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hfContestButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        hfContestButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                hfContestButtonActionPerformed(evt);
            }
        });

        bandButtonGroup.add(hfAllButton);
        hfAllButton.setSelected(currentBandArray == HF_BAND_ARRAY);
        hfAllButton.setText("HF all");
        hfAllButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hfAllButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        hfAllButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                hfAllButtonActionPerformed(evt);
            }
        });




        bandButtonGroup.add(vhfButton);
        vhfButton.setSelected(currentBandArray == VHF_BAND_ARRAY);
        vhfButton.setText("VHF/UHF");
        vhfButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        vhfButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        vhfButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                vhfButtonActionPerformed(evt);
            }
        });


        GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The Close button shares a horizontal row with the VHF button, 88 pixels to its right,
        // and all three radio buttons are stacked vertically.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(hfContestButton)
                .add(hfAllButton).add(jPanel1Layout.createSequentialGroup()
                .add(vhfButton).add(88, 88, 88).add(closeButton))).addContainerGap(217, Short.MAX_VALUE)));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(closeButton).add(jPanel1Layout.createSequentialGroup()
                .add(hfContestButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(hfAllButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(vhfButton))).addContainerGap(53, Short.MAX_VALUE)));


        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        this.pack();
    }

    private void vhfButtonActionPerformed(ActionEvent evt) {
        if (vhfButton.isSelected()) {
            currentBandArray = VHF_BAND_ARRAY;
            // A new model is needed because the column set is fixed when a model is built; the
            // sorter must also be pointed at it, or it would keep sorting the old model.
            tableModel = new SwitchTableModel(switches, VHF_BAND_ARRAY);
            table.setModel(tableModel);
            sorter.setModel(tableModel);
            gui.populateBandList();
        }
    }

    private void hfAllButtonActionPerformed(ActionEvent evt) {
        if (hfAllButton.isSelected()) {
            currentBandArray = HF_BAND_ARRAY;
            tableModel = new SwitchTableModel(switches, HF_BAND_ARRAY);
            table.setModel(tableModel);
            sorter.setModel(tableModel);
            gui.populateBandList();
        }

    }

    private void hfContestButtonActionPerformed(ActionEvent evt) {

        if (hfContestButton.isSelected()) {
            // The model is built before currentBandArray is updated, but both are in place before
            // the table, sorter and band list are refreshed.
            tableModel = new SwitchTableModel(switches, HF_CONTEST_BAND_ARRAY);
            currentBandArray = HF_CONTEST_BAND_ARRAY;
            table.setModel(tableModel);
            sorter.setModel(tableModel);
            gui.populateBandList();
        }

    }

    /**
     * The finally block disposes the dialog even when saving throws, so the dialog always closes;
     * the error is only printed.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        try {
            saveSettings();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } finally {
            this.dispose();
        }
    }

    private void formWindowClosing(WindowEvent evt) {

        try {
            saveSettings();
        } catch (IOException ex) {
            Logger.getLogger(SwitchConfigurationDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Variables declaration - do not modify
    private javax.swing.ButtonGroup bandButtonGroup;
    private javax.swing.JButton closeButton;
    private javax.swing.JRadioButton hfAllButton;
    private javax.swing.JRadioButton hfContestButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable table;
    private javax.swing.JRadioButton vhfButton;

    // End of variables declaration

    public String[] getCurrentBandArray() {
        return currentBandArray;
    }

    /**
     * Row 0 is a synthetic "All" row, so rows are shifted by one relative to the switch names.
     * Rows follow the iteration order of the map's key set at construction time. Later changes to
     * the map are not picked up until a new model is built.
     */
    class SwitchTableModel extends AbstractTableModel {

        String[] bands;
        Map switches;
        String[] rowNames;
        String[] columnNames;

        public SwitchTableModel(Map switches, String[] bands) {
            this.switches = switches;
            this.columnNames = bands;
            Set switchNames = this.switches.keySet();
            Object[] objs = switchNames.toArray();
            // One extra slot is reserved for the "All" row. For example, 3 switches give 4 rows:
            // "All" followed by the three keys.
            rowNames = new String[objs.length + 1];
            rowNames[0] = "All";

            for (int i = 0; i < objs.length; i++) {
                rowNames[i + 1] = (String) objs[i];
            }

        }

        public void setSwitches(Map rotors) {
            this.switches = rotors;
        }

        @Override
        public int getRowCount() {
            return rowNames.length;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {

            if (columnIndex == 0) {
                return String.class;
            } else {
                return Boolean.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the name column is read-only; every checkbox, including the "All" row and
            // column, can be toggled.
            if (columnIndex > 0) {
                return true;
            }
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            // "All" cells return stored toggle states, while band cells are computed each time
            // from the switch's SwitchModel.
            if (rowIndex == 0) {
                if (columnIndex == 0) {
                    return "All";
                } // which column is selected
                else {
                    return selectAllStateCol[columnIndex];
                }
            } else {
                String name = rowNames[rowIndex];
                if (columnIndex == 0) {
                    return name.split("\u001e")[0];
                } // Which row is selected 
                else if (columnIndex == 1) {
                    return selectAllStateRow[rowIndex];
                } else {
                    SwitchModel model = (SwitchModel) switches.get(name);
                    return new Boolean(model.containsBand(columnNames[columnIndex]));
                }
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {

            // if it's a change to the "all" row select all of the rows in the column.
            if (row == 0) {

                // Setting the "All" row pushes the value down every switch row of that column. For
                // column 1 this recurses again into each row's bands, so one click on (0,1) sets
                // every band of every switch.
                for (int i = 1; i < rowNames.length; i++) {
                    setValueAt(value, i, col);
                }

                // The stored state is updated only after the rows have been changed, so the cell
                // shows the value the user clicked.
                selectAllStateCol[col] = (Boolean) value;

            } // if it's a change to the "all" column select all of the columns in the row
            else {

                SwitchModel model = (SwitchModel) switches.get(rowNames[row]);

                if (value instanceof Boolean) {
                    if (col == 1) {
                        // Setting a row's "All" cell applies the value to band columns 2 and up
                        // for that row, each through the band branch below.
                        for (int i = 2; i < columnNames.length; i++) {
                            setValueAt(value, row, i);
                        }
                        selectAllStateRow[row] = (Boolean) value;


                    } // add or remove the band for this switch
                    else {

                        Boolean bool = (Boolean) value;
                        boolean b = bool.booleanValue();
                        if (b) {
                            // The band name is taken from the current column array, so the same
                            // column index means a different band under HF and VHF.
                            model.addBand(columnNames[col]);
                        } else {
                            model.removeBand(columnNames[col]);
                        }
                        // Both "All" cells that cover this band cell are repainted, but their
                        // stored states are not recomputed; they keep whatever value was last
                        // clicked.
                        fireTableCellUpdated(0, col);
                        fireTableCellUpdated(row, 1);
                    }

                } // change the priority, rejecting a value already used by another row
                else if (value instanceof Integer) {
                    // Priority values of every other row in this column are collected so that a
                    // duplicate can be rejected with an error dialog instead of being applied.
                    Vector<Integer> v = new Vector<Integer>();
                    // The row count comes from the table view rather than from this model.
                    for (int i = 0; i < table.getRowCount(); i++) {
                        if (i != row) {
                            v.add((Integer) getValueAt(i, col));
                        }
                    }

                    Integer n = (Integer) value;

                    if (v.contains(n)) {
                        JOptionPane.showMessageDialog(table, "Order value must be unique.", null, JOptionPane.ERROR_MESSAGE);
                    } else {
                        model.setPriority(n);
                    }


                }

                // Every switch-row edit, accepted or rejected, repaints the cell and asks the
                // SwitchUI to refresh all switches.
                fireTableCellUpdated(row, col);
                gui.updateAllSwitches();
            }
        }
    }

    private synchronized void loadSettings() throws FileNotFoundException, IOException {

        Properties prop = new Properties();

        File file = new File(RotorUI.getUserDirectory() + "switchsettings.ini");

        // A missing file is created empty, so a first run loads no keys and falls through to the
        // defaults below.
        if (!file.exists()) {
            file.createNewFile();
        }

        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        // The defaults make the contest bands win when nothing is stored. Checks run in order, and
        // if every flag is false the array keeps its HF-contest initial value.
        boolean hfcontest = (new Boolean(prop.getProperty("hf_contest", "true"))).booleanValue();
        boolean hfall = (new Boolean(prop.getProperty("hf_all", "false"))).booleanValue();
        boolean vhf = (new Boolean(prop.getProperty("vhf", "false"))).booleanValue();

        if (hfcontest) {
            currentBandArray = HF_CONTEST_BAND_ARRAY;
        } else if (hfall) {
            currentBandArray = HF_BAND_ARRAY;
        } else if (vhf) {
            currentBandArray = VHF_BAND_ARRAY;
        }
    }

    private void saveSettings() throws IOException {

        Properties prop = new Properties();

        File file = new File(RotorUI.getUserDirectory() + "switchsettings.ini");

        if (!file.exists()) {
            file.createNewFile();
        }

        // Existing properties are loaded first, so any other keys in the shared file survive the
        // rewrite.
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }

        // Exactly one button in the group is selected. For example, choosing "HF all" writes
        // hf_contest=false, hf_all=true and vhf=false, which loadSettings later maps back to
        // HF_BAND_ARRAY.
        prop.put("hf_contest", "" + hfContestButton.isSelected());
        prop.put("hf_all", "" + hfAllButton.isSelected());
        prop.put("vhf", "" + vhfButton.isSelected());

        try (FileOutputStream out = new FileOutputStream(file)) {
            prop.store(out, "");
        }
    }
}
