/*
 * Shows a dialog whose table lets the user choose, for each rotor in the given map, which bands it
 * is drawn for on the map, its beam width and its drawing order. The band scope reported by
 * RotorUI picks one of three column layouts. The inner table model reads and writes RotorModel
 * objects directly and calls RotorUI.updateRotors after each edit. Row 0 is a synthetic "All" row
 * and column 1 a synthetic "All" column; editing either one fans the value out to the matching
 * cells. The table is sorted ascending by its last column, the map priority.
 */
package com.lanlabex.gh_everyware;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultRowSorter;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;

public class RotorMapConfigurationDialog extends JDialog {

    /**
     * Column header layouts. The model finds columns by position: index 0 is the rotor name, 1 the
     * select-all checkbox, the last two are beam width and priority, and every column between is a
     * band tested with containsMapBand. Every layout must keep that shape.
     */
    public static final String[] HF_BAND_ARRAY = {"Rotor", "All", "160M", "80M", 
        "60M", "40M", "30M", "20M", "17M", "15M", "12M", "10M", "50", "Beam", "Order"};
    public static final String[] HF_CONTEST_BAND_ARRAY = {"Rotor", "All", "160M", 
        "80M", "40M", "20M", "15M", "10M", "50", "Beam", "Order"};
    public static final String[] VHF_BAND_ARRAY = {"Rotor", "All", "50", "144", "222", "432",
        "902", "1.2G", "2.3G", "3.4G", "5.7G", "10G", "24G", "47G", "Beam", "Order"};
    /**
     * Last value ticked in the "All" column, indexed by model row. It records the click only and
     * is not recomputed from the rotor's bands.
     */
    private boolean[] selectAllStateRow = {false, false, false, false, false, false, false, false, false, false, false, false, 
        false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Last value ticked in the "All" row, indexed by column. Row 0 reads it back for every band
     * column.
     */
    private boolean[] selectAllStateCol = {false, false, false, false, false, false, false, false, false, false, false, false, 
        false, false};
    private RotorTableModel tableModel;
    private RotorUI gui;
    private Map rotors;
    /**
     * Layout in use. It starts as the HF contest set and is replaced by updateBandTables.
     */
    private String[] currentBandArray = HF_CONTEST_BAND_ARRAY;
    
    /** Creates new form RotorMapConfigurationDialog */
    public RotorMapConfigurationDialog(RotorUI parent, Map rotors, boolean modal) {
        super( parent, modal );
        Logging.Start( getClass().getName() );
        gui = parent;
        this.rotors = rotors;
        // Built before initComponents because that method installs tableModel on the new table.
        // updateBandTables then replaces it to match the band scope.
        tableModel = new RotorTableModel(this.rotors, currentBandArray);
        setLocationRelativeTo(null);
        initComponents();
        updateBandTables();
        // The sorter is created for the model installed just above, so it must come after
        // updateBandTables. With HF_CONTEST_BAND_ARRAY the sort key is column 10, "Order", so
        // rotors appear in map priority order; the "All" row reports 0 in that column.
        table.setAutoCreateRowSorter(true);
        DefaultRowSorter sorter = ((DefaultRowSorter)table.getRowSorter());
        ArrayList list = new ArrayList();
        list.add(new RowSorter.SortKey(table.getColumnCount()-1, SortOrder.ASCENDING));
        sorter.setSortKeys(list);
        sorter.sort();
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        table = new JTable();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Rotors -- Map Display");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setPreferredSize(new Dimension(620, 402));

        table.setModel(tableModel);
        jScrollPane1.setViewportView(table);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        pack();
    }

    private void formWindowClosing(WindowEvent evt) {
    }

    public String[] getCurrentBandArray() {
        return currentBandArray;
    }

    /**
     * Picks the column layout from RotorUI's band scope: 1 is HF contest, 2 is all HF, 3 is VHF
     * and up, and any other value falls back to HF contest. Each branch builds a fresh model over
     * the same rotors map. setModel rebuilds the table's columns, which is why the name column's
     * minimum width of 150 is set again after it.
     */
    private void updateBandTables() {
        int b = RotorUI.getInstance().getBandScope();
        switch(b) {
            case 1: // HF contest bands
                currentBandArray = HF_CONTEST_BAND_ARRAY;
                tableModel = new RotorTableModel(rotors,HF_CONTEST_BAND_ARRAY);
                table.setModel(tableModel);
                table.getColumnModel().getColumn(0).setMinWidth(150);
                break;
            case 2: // all HF bands
                currentBandArray = HF_BAND_ARRAY;
                tableModel = new RotorTableModel(rotors,HF_BAND_ARRAY);
                table.setModel(tableModel);
                table.getColumnModel().getColumn(0).setMinWidth(150);
                break;
            case 3: // VHF and up
                currentBandArray = VHF_BAND_ARRAY;
                // The VHF layout has 16 columns against 11 or 15 for the others, so the scroll
                // pane is widened to 720 and the dialog re-packed.
                this.jScrollPane1.setPreferredSize(new Dimension(720, 402));
                this.pack();
                tableModel = new RotorTableModel(rotors,VHF_BAND_ARRAY);
                table.setModel(tableModel);
                table.getColumnModel().getColumn(0).setMinWidth(150);
                break;
            default:
                currentBandArray = HF_CONTEST_BAND_ARRAY;
                tableModel = new RotorTableModel(rotors,HF_CONTEST_BAND_ARRAY);
                table.setModel(tableModel);
                table.getColumnModel().getColumn(0).setMinWidth(150);
        }
    }
    
    // Variables declaration - do not modify
    private JScrollPane jScrollPane1;
    private JTable table;
    // End of variables declaration

    class RotorTableModel extends AbstractTableModel {

        String[] bands;
        Map rotors;
        String[] rowNames;
        String[] columnNames;
    
        /**
         * Row 0 is the "All" row, and the rotor keys follow in the map's key-set iteration order,
         * so a map with three rotors gives four rows. The same keys are used later to look rotors
         * up with rotors.get, so each must be a String key of the map.
         */
        public RotorTableModel(Map rotors, String bands[]) {
            this.rotors = rotors;
            columnNames = bands;
            Set rotorNames = this.rotors.keySet();
            Object objs[] = rotorNames.toArray();
            rowNames = new String[objs.length+1];
            rowNames[0]="All";
            for (int i=0; i<objs.length; i++){
                rowNames[i+1]=(String)objs[i];
            }
        }
        
        public void setRotors(Map rotors) {
            this.rotors=rotors;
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
         * Boolean columns render as checkboxes and the last two as numbers. With HF_BAND_ARRAY (15
         * columns) the numeric ones are columns 13 and 14.
         */
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return String.class;
            }
            if (columnIndex == columnNames.length-1 ) {
                return Integer.class;
            }
            if (columnIndex == columnNames.length-2 ) {
                return Integer.class;
            }
            return Boolean.class;
        }

        /**
         * Only the name column is read-only. The "All" row's Beam and Order cells are editable
         * too, and an edit there is fanned out to every rotor.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) 
        {
            if (columnIndex > 0 ) 
                return true;
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // The "All" row keeps no numbers of its own, so its Beam and Order cells show 0.
            if (rowIndex == 0 ) { // 'All' row
                if (columnIndex == 0)
                    return "All";
                if(columnIndex >= columnNames.length-2)
                    return 0;
                return selectAllStateCol[columnIndex];
            }
            
            String name = rowNames[rowIndex];
            if (columnIndex == 0)
                return name.split("\u001e")[0];
            if (columnIndex == 1)
                return selectAllStateRow[rowIndex];
            if (columnIndex == columnNames.length-2) {
                RotorModel model = (RotorModel)rotors.get(name);
                return new Integer(model.getBeamWidth());
            }
            if (columnIndex == columnNames.length-1) {
                RotorModel model = (RotorModel)rotors.get(name);
                return new Integer(model.getMapPriority());
            }

            RotorModel model = (RotorModel)rotors.get(name);
            return new Boolean(model.containsMapBand(columnNames[columnIndex]));
        }

        /**
         * Rows and columns are model indices. Row 0 writes the value into every rotor row by
         * recursion, then stores the column's select-all state when the value is a Boolean.
         */
        public void setValueAt(Object value, int row, int col) {
            if (row == 0) {
                for(int i=1; i<rowNames.length; i++) 
                    setValueAt(value, i, col);
                if (value instanceof Boolean)
                    selectAllStateCol[col] = ((Boolean) value).booleanValue();
            } else {
                RotorModel model = (RotorModel)rotors.get(rowNames[row]);
                if (value instanceof Boolean) {
                    Boolean bool = (Boolean)value;
                    boolean b = bool.booleanValue();
                    // Column 1 writes the value into each band column from 2 up to length-3. For
                    // HF contest that is columns 2 to 8, skipping Beam (9) and Order (10).
                    if (col == 1) {
                        for (int i=2; i<columnNames.length-2; i++)
                            setValueAt(value, row, i);
                        selectAllStateRow[row] = ((Boolean) value).booleanValue();
                    }
                    else if (b) {
                        model.addMapBand(columnNames[col]);
                    } else {
                        model.removeMapBand(columnNames[col]);
                    }
                    // Asks the table to redraw the column's cell in the "All" row and this row's
                    // "All" cell.
                    fireTableCellUpdated(0, col);
                    fireTableCellUpdated(row, 1);
                } else if (value instanceof Integer){
                        Vector<Integer> v = new Vector<Integer>();
                        for (int i=0; i<table.getRowCount(); i++) {
                            if (i != row)
                                v.add((Integer)getValueAt(i,col));
                        }
                        Integer n = (Integer)value;
                        // Integer edits reach only the last two columns, since every other
                        // editable column is Boolean. Order maps to setMapPriority and Beam to
                        // setBeamWidth.
                        if (col == (columnNames.length-1))
                            model.setMapPriority(n);
                        else if (col == (columnNames.length - 2))
                            model.setBeamWidth(n);
                }
            }
            fireTableCellUpdated(row, col);
            // Each cell change, including each one reached by fan-out, calls RotorUI.updateRotors.
            // Ticking the "All" row's "All" cell therefore triggers one update per cell touched.
            gui.updateRotors();
        }
    }
  }
