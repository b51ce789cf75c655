/*
 * Shows an editable grid of switches against radio bands, where each check box says whether a
 * switch covers a band, and writes every edit straight into the SwitchModel objects of the
 * supplied map. Row 0 and column 1 are "All" controls: checking one cascades the value through
 * recursive setValueAt calls over every cell of that column or row. The band columns come from one
 * of three fixed arrays, chosen in updateBandTables from RotorUI's band scope, and that choice is
 * exposed through getCurrentBandArray. Each committed cell asks SwitchUI to recompute which switch
 * frames are shown.
 */
package com.lanlabex.gh_everyware.switchcontroller;

import com.lanlabex.gh_everyware.Logging;
import com.lanlabex.gh_everyware.RotorUI;

import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public class SwitchConfigurationDialog extends javax.swing.JDialog {

    /**
     * Column headers for the "all HF" scope; index 0 is the switch name column and index 1 the
     * row-wide "All" toggle, so band names start at index 2, as in the other two arrays.
     */
    public static final String[] HF_BAND_ARRAY
            = new String[]{"Switch", "All", "160M", "80M", "60M", "40M", "30M", "20M",
        "17M", "15M", "12M", "10M", "50"};

    public static final String[] HF_CONTEST_BAND_ARRAY
            = new String[]{"Switch", "All", "160M", "80M", "40M", "20M", "15M", "10M", "50"};

    public static final String[] VHF_BAND_ARRAY
            = new String[]{"Switch", "All", "50", "144", "222", "432", "902", "1.2G", "2.3G",
        "3.4G", "5.7G", "10G", "24G", "47G"};

    /**
     * Remembers the last value set in each row's "All" cell, indexed by table row; it is never
     * recomputed from the bands the switch actually holds.
     */
    private boolean[] selectAllStateRow = new boolean[]{
        false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false, false
    };

    /**
     * Last value set in each column's row-0 "All" cell, indexed by column; its 14 entries match
     * the widest array, VHF_BAND_ARRAY.
     */
    private boolean[] selectAllStateCol = new boolean[]{
        false, false, false, false, false, false, false, false, false, false, false, false, false, false
    };

    private SwitchTableModel tableModel;
    private TableRowSorter sorter;
    private SwitchUI gui;
    private Map switches;
    private String[] currentBandArray = HF_CONTEST_BAND_ARRAY;

    public SwitchConfigurationDialog(SwitchUI gui, Map switches) {

        Logging.Start(getClass().getName());

        this.gui = gui;
        this.switches = switches;
        // A model must exist before initComponents, which installs it on the table;
        // updateBandTables then replaces it with one for the current band scope.
        tableModel = new SwitchTableModel(this.switches, currentBandArray);
        setLocationRelativeTo(null);

        initComponents();
        updateBandTables();
        // The sorter is built after updateBandTables so it wraps the model actually in use; built
        // earlier it would point at a model that has already been discarded.
        sorter = new TableRowSorter(table.getModel());
        table.setRowSorter(sorter);

    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Switch Configuration");
        setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.BorderLayout(20, 20));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(540, 402));

        table.setModel(tableModel);
        jScrollPane1.setViewportView(table);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {

    }

    public String[] getCurrentBandArray() {
        return currentBandArray;
    }

    class SwitchTableModel extends AbstractTableModel {

        String[] bands;
        Map switches;
        String[] rowNames;
        String[] columnNames;

        /**
         * Row 0 is the synthetic "All" row, and rows 1..n take the map keys in the key set's
         * iteration order; with keys {"A","B"} rowNames becomes {"All","A","B"}.
         */
        public SwitchTableModel(Map switches, String[] bands) {
            this.switches = switches;
            this.columnNames = bands;
            Set switchNames = this.switches.keySet();
            Object[] objs = switchNames.toArray();
            rowNames = new String[objs.length + 1];
            rowNames[0] = "All";

            for (int i = 0; i < objs.length; i++) {
                rowNames[i + 1] = (String) objs[i];
            }
        }

        /**
         * Replaces only the map used for lookups; rowNames keep the keys read in the constructor.
         */
        public void setSwitches(Map rotors) {
            switches = rotors;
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

        /**
         * Returning Boolean for every column past 0 makes JTable render and edit those cells as
         * check boxes.
         */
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
            if (columnIndex > 0) {
                return true;
            }
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            if (rowIndex == 0) {
                if (columnIndex == 0) {
                    return "All";
                } else {
                    return selectAllStateCol[columnIndex];
                }
            }

            String name = rowNames[rowIndex];
            if (columnIndex == 0) {
                return name.split("\u001e")[0];

            } else if (columnIndex == 1) {
                return selectAllStateRow[rowIndex];

            } else {
                SwitchModel model = (SwitchModel) switches.get(name);
                // Band cells are not cached: each call asks the model whether it holds the
                // column's band name, such as "20M".
                return new Boolean(model.containsBand(columnNames[columnIndex]));

            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // The row-0 cascade visits rows 1..n in the same column; for column 1 each of those
            // calls cascades again over the band columns, so every band of every switch is set.
            // Example: 3 switches under the 9-column contest array give 3 × 7 band edits plus 3
            // row toggles, 24 updateAllSwitches calls in all.
            if (row == 0) {
                for (int i = 1; i < rowNames.length; i++) {
                    setValueAt(value, i, col);
                }
                selectAllStateCol[col] = (Boolean) value;
            } else {
                SwitchModel model = (SwitchModel) switches.get(rowNames[row]);

                if (value instanceof Boolean) {
                    if (col == 1) {
                        // Band columns start at 2, because column 0 is the name and column 1 is
                        // this toggle itself.
                        for (int i = 2; i < columnNames.length; i++) {
                            setValueAt(value, row, i);
                        }
                        selectAllStateRow[row] = (Boolean) value;
                    } else {
                        Boolean bool = (Boolean) value;
                        boolean b = bool.booleanValue();
                        if (b) {
                            model.addBand(columnNames[col]);
                        } else {
                            model.removeBand(columnNames[col]);
                        }

                        // The column's header cell and this row's "All" cell are repainted, though
                        // their stored states are left as they were.
                        fireTableCellUpdated(0, col);
                        fireTableCellUpdated(row, 1);
                    }

                } else if (value instanceof Integer) {
                    // An Integer value is handled as an order value: it is compared against the
                    // same column of every other row and applied through setPriority only when no
                    // other row holds it.
                    java.util.Vector<Integer> v = new java.util.Vector<Integer>();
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
                fireTableCellUpdated(row, col);
                // Runs after every single cell, including each one reached by a cascade, so band
                // coverage changes show up in the switch frames at once.
                gui.updateAllSwitches();
            }

        }
    }

    private void updateBandTables() {

        // Scope 1 uses the contest bands with a 520-pixel pane and a wider name column, 2 all HF
        // bands, 3 the VHF bands with a 630-pixel pane, and any other value falls back to the
        // contest bands.
        int b = RotorUI.getInstance().getBandScope();
        switch (b) {
            case 1: // HF contest bands
                currentBandArray = HF_CONTEST_BAND_ARRAY;
                tableModel = new SwitchTableModel(this.switches, HF_CONTEST_BAND_ARRAY);
                jScrollPane1.setPreferredSize(new java.awt.Dimension(520, 402));
                pack();
                // Setting a new model rebuilds the table's columns, so the name column's minimum
                // width has to be set after setModel in every case.
                table.setModel(tableModel);

                table.getColumnModel().getColumn(0).setMinWidth(150);
                break;
            case 2: // all HF bands
                currentBandArray = HF_BAND_ARRAY;
                tableModel = new SwitchTableModel(this.switches, HF_BAND_ARRAY);
                table.setModel(tableModel);

                table.getColumnModel().getColumn(0).setMinWidth(130);
                break;
            case 3: // VHF bands
                currentBandArray = VHF_BAND_ARRAY;
                jScrollPane1.setPreferredSize(new java.awt.Dimension(630, 402));
                pack();
                tableModel = new SwitchTableModel(this.switches, VHF_BAND_ARRAY);
                table.setModel(tableModel);

                table.getColumnModel().getColumn(0).setMinWidth(130);
                break;
            default: // set HF contest band
                currentBandArray = HF_CONTEST_BAND_ARRAY;
                tableModel = new SwitchTableModel(this.switches, HF_CONTEST_BAND_ARRAY);
                table.setModel(tableModel);

                table.getColumnModel().getColumn(0).setMinWidth(130);
                break;
        }

    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable table;

}
