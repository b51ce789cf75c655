/*
 * Presents a Swing dialog where the user picks, for each rotor, which bands it shows on the map,
 * along with its beamwidth and display order. The constructor reads the last chosen band set from
 * settings.ini and builds a RotorTableModel over the shared rotors map. It then sorts the table by
 * the last column, Order. Each cell edit goes through setValueAt into the RotorModel, notifies the
 * parent RotorUI and sorts again. The radio buttons rebuild the model with a different column set.
 * Closing writes the band choice back to settings.ini and calls saveAll on each rotor held by
 * ConnectionManager.
 */
package com.lanlabex.gh_everyware;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultRowSorter;
import javax.swing.JOptionPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;

public class RotorMapConfigurationDialog extends javax.swing.JDialog {

    /**
     * Each band array has the same layout: rotor name first, the row "All" toggle second, then the
     * band columns, then Beamwidth and Order last. getColumnClass and setValueAt find columns by
     * this position, not by header text.
     */
    public static final String[] HF_BAND_ARRAY = {"Rotor", "All", "160M", "80M", "40M", "30M", "20M", "17M", "15M", "12M", "10M", "Beamwidth", "Order"};
    public static final String[] HF_CONTEST_BAND_ARRAY = {"Rotor", "All", "160M", "80M", "40M", "20M", "15M", "10M", "Beamwidth", "Order"};
    public static final String[] VHF_BAND_ARRAY = {"Rotor", "All", "50", "144", "222", "432", "902", "1.2G", "2.3G", "5.7G", "10G", "24G", "47G", "Beamwidth", "Order"};

    /**
     * Holds the per-row "All" checkbox state, indexed by model row number, with 26 slots; row 0 is
     * the synthetic "All" row.
     */
    private boolean[] selectAllStateRow = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Holds the header-row checkbox state, indexed by column; its 13 slots cover the Boolean
     * columns of every band array.
     */
    private boolean[] selectAllStateCol = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
    
    private RotorTableModel tableModel;
    private RotorUI gui;

    private Map rotors;

    /**
     * Always one of the three constants above, because the constructor and the button handlers
     * compare it by identity.
     */
    private String[] currentBandArray = HF_CONTEST_BAND_ARRAY;

    /** Creates new form RotorMapConfigurationDialog */
    public RotorMapConfigurationDialog(RotorUI parent, Map rotors, boolean modal) {
        super(parent, modal);
		Logging.Start(getClass().getName());
        
        // All of the setup below sits in the finally block, so it runs even when loading fails; in
        // that case the band array keeps its HF contest default.
        try {
            loadSettings();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } finally {

            gui = parent;

            this.rotors = rotors;
            // The model must exist before initComponents, because that method installs it on the
            // table.
            tableModel = new RotorTableModel(this.rotors, currentBandArray);
            setLocationRelativeTo(null);
            initComponents();
            // initComponents selects the HF contest button by default, so only the other two
            // choices need to be set here.
            if (currentBandArray == HF_BAND_ARRAY) {
                hfAllButton.setSelected(true);
            } else if (currentBandArray == VHF_BAND_ARRAY) {
                vhfButton.setSelected(true);
            }
            
            table.setAutoCreateRowSorter(true);
            
            // JTable's automatic sorter is a TableRowSorter, which extends DefaultRowSorter, so
            // the cast holds once auto-creation is on.
            DefaultRowSorter sorter = ((DefaultRowSorter)(table.getRowSorter()));



            ArrayList list = new ArrayList();
            // Sorts ascending on Order; the "All" row reports 0 there, so it comes before any
            // rotor with a larger order.
            list.add( new RowSorter.SortKey( table.getColumnCount()-1, SortOrder.ASCENDING ) );
            sorter.setSortKeys(list);
            sorter.sort();
        }

    }

    /**
     * Row 0 is a synthetic "All" row that applies an edit to every rotor; rows 1..n are the rotor
     * map's keys in key-set order. The columns come from the band array given to the constructor.
     */
    class RotorTableModel extends AbstractTableModel {

        String[] bands;
        Map rotors;
        String[] rowNames;
        String[] columnNames;

        public RotorTableModel(Map rotors, String[] bands) {
            this.rotors = rotors;
            columnNames = bands;
            Set rotorNames = this.rotors.keySet();
            Object[] objs = rotorNames.toArray();
            // One extra slot for the "All" row, so a map with two rotors gives three rows.
            rowNames = new String[objs.length + 1];
            rowNames[0] = "All";
            for (int i = 0; i < objs.length; i++) {
                rowNames[i + 1] = (String) objs[i];
            }
        }

        /**
         * Swaps only the map; rowNames stays as built by the constructor, so rows are looked up in
         * the new map by the old keys.
         */
        public void setRotors(Map rotors) {
            this.rotors = rotors;
        }

        public int getRowCount() {
            return rowNames.length;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * For example, with the ten HF contest columns: 0 is String, 8 and 9 are Integer, and 1 to
         * 7 are Boolean checkboxes.
         */
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return String.class;
            }
            if (columnIndex == columnNames.length - 1) {
                return Integer.class;
            }
            if (columnIndex == columnNames.length - 2) {
                return Integer.class;
            }
            return Boolean.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the name column is read-only; even the "All" row's Beamwidth and Order cells
            // accept edits.
            if (columnIndex > 0) {
                return true;
            }
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex == 0) {
                if (columnIndex == 0) {
                    return "All";
                }
                // Integer columns in the "All" row have no stored state and always read 0.
                if (columnIndex >= columnNames.length - 2) {
                    return 0;
                }
                return selectAllStateCol[columnIndex];
            }
            String name = rowNames[rowIndex];
            if (columnIndex == 0) {
                // Show only the part of the rotor key before the record separator
                return name.split("\u001E")[0];
            } else if (columnIndex == 1) {
                // The row's "All" box is stored separately in selectAllStateRow rather than
                // derived from the rotor's bands, so it can disagree with the individual band
                // boxes.
                return selectAllStateRow[rowIndex];
            } else if (columnIndex == columnNames.length - 2) {
                RotorModel model = (RotorModel) rotors.get(name);
                return new Integer(model.getBeamWidth());
            } else if(columnIndex == columnNames.length - 1) {
                RotorModel model = (RotorModel)rotors.get(name);
                return new Integer(model.getMapPriority());
            }

            RotorModel model = (RotorModel) rotors.get(name);
            // A band cell is checked when the rotor's map bands contain the column header exactly,
            // for example "20M".
            return new Boolean(model.containsMapBand(columnNames[columnIndex]));
        }

        public void setValueAt(Object value, int row, int col) {
            if (row == 0) {

                // An edit in the "All" row is replayed on each rotor row, and each replay also
                // runs the notify-and-sort steps at the end of this method.
                for (int i = 1; i < rowNames.length; i++) {
                    setValueAt(value, i, col);
                }

                if (value instanceof Boolean) {
                    selectAllStateCol[col] = (Boolean) value;
                }
            } else {
                // Looks up by the full key, including anything after the record separator that the
                // name column hides.
                RotorModel model = (RotorModel) rotors.get(rowNames[row]);

                if (value instanceof Boolean) {
                    boolean b = (Boolean) value;
                    
                    if (col == 1) {

                        // Covers only the band columns, between "All" and the last two Integer
                        // columns; for HF contest these are columns 2 to 7, 160M to 10M, each set
                        // through the band branch below.
                        for (int i = 2; i < columnNames.length - 2; i++) {
                            setValueAt(value, row, i);

                        }

                        selectAllStateRow[row] = (Boolean) value;

                    } else if (b) {
                        model.addMapBand(columnNames[col]);
                    } else {
                        model.removeMapBand(columnNames[col]);
                    }

                    // Repaints the header-row cell of this column and this row's "All" cell
                    // alongside the edited cell.
                    fireTableCellUpdated(0, col);
                    fireTableCellUpdated(row, 1);
                } else if(value instanceof Integer) {
                    Vector<Integer> v = new Vector<Integer>();
                    
                    // Collects the column's values from every other row, using the loop index as a
                    // model row. The "All" row always contributes 0, so an order of 0 is always
                    // treated as taken.
                    for(int i = 0; i < table.getRowCount(); i++) {
                        if(i != row) {
                            v.add((Integer)getValueAt(i, col));
                        }
                    }
                    

                    Integer n = (Integer)value;

                    if(col == columnNames.length-1) {

                        
                        // For example, with orders 1 and 2 on two rotors, entering 2 on the first
                        // finds 0 and 2 in the list. It shows the error and leaves the priority at
                        // 1.
                        if(v.contains(n)) {
                            JOptionPane.showMessageDialog(table, "Order value must be unique.", null, JOptionPane.ERROR_MESSAGE );
                        } else {
                            model.setMapPriority(n);
                        }
                    } else if(col == columnNames.length-2) {
                        // Beamwidth has no uniqueness rule, so duplicate values are accepted.
                        model.setBeamWidth((Integer)n);
                    }
                }
            }
            
            // Runs for every edit, rejected or not. It lets the parent window refresh, then sorts
            // by Order again so a changed order moves its row at once.
            fireTableCellUpdated(row, col);
            
            gui.updateRotors();

            DefaultRowSorter sorter = (DefaultRowSorter)(table.getRowSorter());
            ArrayList list = new ArrayList();
            list.add( new RowSorter.SortKey( table.getColumnCount()-1, SortOrder.ASCENDING ) );
            sorter.setSortKeys(list);
            sorter.sort();
        }
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        bandButtonGroup = new javax.swing.ButtonGroup();
        centerPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        hfContestButton = new javax.swing.JRadioButton();
        hfAllButton = new javax.swing.JRadioButton();
        vhfButton = new javax.swing.JRadioButton();

        // The dialog disposes itself on close, and the listener below still gets windowClosing
        // first, so settings are saved on the title-bar close path too.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rotors -- Map Display");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        centerPanel.setLayout(new java.awt.BorderLayout());

        table.setModel(tableModel);
        jScrollPane1.setViewportView(table);

        centerPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        bandButtonGroup.add(hfContestButton);
        // This default is overridden by the constructor when loadSettings picked another band set.
        hfContestButton.setSelected(true);
        hfContestButton.setText("HF contest");
        hfContestButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hfContestButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        hfContestButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hfContestButtonActionPerformed(evt);
            }
        });

        bandButtonGroup.add(hfAllButton);
        hfAllButton.setText("HF all");
        hfAllButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hfAllButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        hfAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hfAllButtonActionPerformed(evt);
            }
        });

        bandButtonGroup.add(vhfButton);
        vhfButton.setText("VHF/UHF");
        vhfButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        vhfButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        vhfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vhfButtonActionPerformed(evt);
            }
        });

        // Uses the org.jdesktop.layout GroupLayout, which puts the three radio buttons in a column
        // with Close beside the VHF/UHF button.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(hfContestButton)
                    .add(hfAllButton)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(vhfButton)
                        .add(88, 88, 88)
                        .add(closeButton)))
                .addContainerGap(217, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(closeButton)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(hfContestButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(hfAllButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(vhfButton)))
                .addContainerGap(53, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>

    private void vhfButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A model's columns are fixed when it is built, so switching band sets means building and
        // installing a new model. The select-all arrays belong to the dialog and keep their values
        // across the switch.
        if(vhfButton.isSelected()) {
            currentBandArray = VHF_BAND_ARRAY;
            tableModel = new RotorTableModel(rotors, VHF_BAND_ARRAY);
            table.setModel(tableModel);
            gui.populateBandList();
        }
}

    private void hfAllButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if(hfAllButton.isSelected()) {
            currentBandArray = HF_BAND_ARRAY;
            tableModel = new RotorTableModel(rotors, HF_BAND_ARRAY);
            table.setModel(tableModel);
            gui.populateBandList();
        }
}

    private void hfContestButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if(hfContestButton.isSelected()) {
            tableModel = new RotorTableModel(rotors, HF_CONTEST_BAND_ARRAY);
            currentBandArray = HF_CONTEST_BAND_ARRAY;
            table.setModel(tableModel);
            gui.populateBandList();
        }
}

    /**
     * The finally block runs even on the early return, so the dialog closes whether or not saving
     * succeeded.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            saveSettings();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } finally {
            dispose();
        }
    }

    /**
     * On this path a save failure is logged rather than printed, and disposal comes from
     * DISPOSE_ON_CLOSE rather than from here.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        try {
            saveSettings();
        } catch (IOException ex) {
            Logger.getLogger(RotorMapConfigurationDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the live constant, so callers can tell the band set by identity against the three
     * public arrays.
     */
    public String[] getCurrentBandArray() {
        return currentBandArray;
    }

    private synchronized void loadSettings() throws FileNotFoundException, IOException {
        Properties prop = new Properties();
        // The path is built by plain concatenation, so the user directory string must already end
        // with a separator.
        File file = new File(RotorUI.getUserDirectory() + "settings.ini");

        if (!file.exists()) {
            // Creating an empty file first keeps the FileInputStream below from throwing when no
            // settings exist yet; an empty file then gives the defaults.
            file.createNewFile();
        }

        FileInputStream in = new FileInputStream(file);
        try {
            prop.load(in);
        } finally {
            in.close();
        }

        // Boolean's String constructor is true only for "true" in any case; a missing hf_contest
        // key defaults to true.
        boolean hfcontest = new Boolean(prop.getProperty("hf_contest", "true"));
        boolean hfall = new Boolean(prop.getProperty("hf_all", "false"));
        boolean vhf = new Boolean(prop.getProperty("vhf", "false"));


        // Checked in order, so the first true key wins. If all three are false the field keeps its
        // previous value, for example hf_contest=false and vhf=true gives the VHF array.
        if(hfcontest) {
            currentBandArray = HF_CONTEST_BAND_ARRAY;
        } else if(hfall) {
            currentBandArray = HF_BAND_ARRAY;
        } else if(vhf) {
            currentBandArray = VHF_BAND_ARRAY;
        }
    }

    private void saveSettings() throws IOException {
        Properties prop = new Properties();
        File file = new File(RotorUI.getUserDirectory() + "settings.ini");

        if (!file.exists()) {
            file.createNewFile();
        }

        // Reads the existing file first so that other keys stored in the same settings.ini survive
        // the rewrite below.
        FileInputStream in = new FileInputStream(file);
        try {
            prop.load(in);
        } finally {
            in.close();
        }

        // The button group allows at most one of the three to be selected, so at most one key is
        // written as "true".
        prop.put("hf_contest", "" + hfContestButton.isSelected());
        prop.put("hf_all", "" + hfAllButton.isSelected());
        prop.put("vhf", "" + vhfButton.isSelected());

        FileOutputStream out = new FileOutputStream(file);
        try {
            // Writes the merged properties back over the whole file.
            prop.store(out, "");
        } finally {
            out.close();
        }

        

        //Calls the saveAll() method in each RotorModel.
        for (RotorModel m : ConnectionManager.getInstance().getRotors().values()) {
            // Saves the rotors held by ConnectionManager, which is a separate source from the map
            // passed into this dialog.
            m.saveAll();
        }

    }
    // Variables declaration
    private javax.swing.ButtonGroup bandButtonGroup;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JRadioButton hfAllButton;
    private javax.swing.JRadioButton hfContestButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Its model is replaced whenever the band set changes, and setValueAt reads its row count and
     * row sorter directly.
     */
    private javax.swing.JTable table;
    private javax.swing.JRadioButton vhfButton;
    // End of variables declaration
}
