/*
 * Shows a dialog with a tree of the hotkeys currently bound in the KeyboardUDPMonitor key map. The
 * constructor builds the generated widgets first, then replaces the tree's placeholder model with
 * one built by generateTreeNodes. That method walks every keystroke and each object bound to it,
 * and sorts the entries into Rotors, Switches and Stack Match branches. Rotor and switch entries
 * are grouped under one node per panel.
 */
package com.lanlabex.gh_everyware;

import com.lanlabex.gh_everyware.switchcontroller.SwitchCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class HotKeyDialog extends javax.swing.JDialog {
    /**
     * Tree of hotkeys that are registered with rotor control.
     */
    private TreeNode treeNodes;

    /**
     * Creates new form HotKeyDialog.
     */
    public HotKeyDialog() {
        // initComponents must run first because it creates the tree that the next lines fill.
        initComponents();
        // The tree is built once here, from the key map as it stands when the dialog is
        // constructed.
        treeNodes = generateTreeNodes();
        tree.setModel(new DefaultTreeModel(treeNodes));
        // Packs again so the dialog is sized after the real model has replaced the placeholder.
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        typeButtonGroup = new javax.swing.ButtonGroup();
        closeButton = new javax.swing.JButton();
        scrollPane = new javax.swing.JScrollPane();
        tree = new javax.swing.JTree();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The icon comes from the RotorUI instance, so that instance must be obtainable before
        // this dialog is built.
        setIconImage(RotorUI.getInstance().IMAGE_ICON.getImage());

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        // Placeholder model that the constructor replaces with the generated hotkey tree.
        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
        tree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });
        scrollPane.setViewportView(tree);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(163, 163, 163)
                        .addComponent(closeButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 168, Short.MAX_VALUE))
                    .addComponent(scrollPane, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
                .addGap(27, 27, 27)
                .addComponent(closeButton)
                .addGap(32, 32, 32))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Closing through the button disposes the dialog, the same as the window close operation
        // set above.
        dispose();
    }//GEN-LAST:event_closeButtonActionPerformed

    private void treeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_treeValueChanged
    }//GEN-LAST:event_treeValueChanged

    /**
     * Generates the tree nodes based on the active key map in the keyboard monitor system.
     */
    public TreeNode generateTreeNodes() {
        // Category branches are attached under this root only if they end up with children.
        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Global Hotkeys");
        Map<String, Set<String>> keyMap = KeyboardUDPMonitor.getInstance().getActiveKeyMap();
        // Maps panel name to its node, so one panel bound under several keystrokes still gets a
        // single node.
        Map<String, DefaultMutableTreeNode> switchCommands = new HashMap<String, DefaultMutableTreeNode>();
        Map<String, DefaultMutableTreeNode> rotorCommands = new HashMap<String, DefaultMutableTreeNode>();
        // Keyed by the full bound string rather than a panel name, because stack entries have no
        // panel grouping.
        Map<String, DefaultMutableTreeNode> stackCommands = new HashMap<String, DefaultMutableTreeNode>();
        Iterator<String> itr = keyMap.keySet().iterator();

        // Iterate through every keystroke.
        while (itr.hasNext()) {
            String keyStroke = itr.next();
            // Elements are tested by runtime type below, and any object other than the three
            // handled types is skipped.
            Set objs = keyMap.get(keyStroke);
            Iterator itr2 = objs.iterator();

            // Iterate through each object for each keystroke.
            while (itr2.hasNext()) {
                Object obj = itr2.next();
                if (obj instanceof SwitchCommand) {
                    SwitchCommand command = (SwitchCommand) obj;
                    String panelName = command.getShortPanelName();
                    // The panel node is created the first time the panel is seen. For example, F1
                    // and F2 bound to two positions on panel "A" give one "A" node with two
                    // children.
                    if (!switchCommands.containsKey(panelName)) {
                        switchCommands.put(panelName, new DefaultMutableTreeNode(panelName));
                    }
                    // Each leaf is labelled "position (keystroke)", so the same position bound to
                    // two keys appears twice.
                    switchCommands.get(panelName).add(new DefaultMutableTreeNode(command.getPosition() + " (" + keyStroke + ")"));
                } else if (obj instanceof RotorKeyCommand) {
                    RotorKeyCommand command = (RotorKeyCommand) obj;
                    String panelName = command.getShortPanelName();
                    if (!rotorCommands.containsKey(panelName)) {
                        rotorCommands.put(panelName, new DefaultMutableTreeNode(panelName));
                    }
                    // Rotor leaves are labelled with the command text and the keystroke in
                    // brackets.
                    rotorCommands.get(panelName).add(new DefaultMutableTreeNode(command.getCommand() + " (" + keyStroke + ")"));
                } else if (obj instanceof String) {
                    String name = (String) obj;
                    if (!stackCommands.containsKey(name)) {
                        stackCommands.put(name, new DefaultMutableTreeNode(name.split("\u001E")[0] + " (" + keyStroke + ")"));
                    }
                }
            }
        }

        // HashMap value order is unspecified, so panel nodes are not sorted in the tree.
        Object[] rotors = rotorCommands.values().toArray();
        Object[] switches = switchCommands.values().toArray();
        Object[] stacks = stackCommands.values().toArray();
        DefaultMutableTreeNode rotorsNode = new DefaultMutableTreeNode("Rotors");
        for (int i = 0; i < rotors.length; i++) {
            rotorsNode.add((DefaultMutableTreeNode) rotors[i]);
        }
        DefaultMutableTreeNode switchesNode = new DefaultMutableTreeNode("Switches");
        for (int i = 0; i < switches.length; i++) {
            switchesNode.add((DefaultMutableTreeNode) switches[i]);
        }
        DefaultMutableTreeNode stackNode = new DefaultMutableTreeNode("Stack Match");
        for (int i = 0; i < stacks.length; i++) {
            stackNode.add((DefaultMutableTreeNode) stacks[i]);
        }

        // A node with no children is a leaf, so empty categories are left out. An empty key map
        // yields just the "Global Hotkeys" root.
        if (!rotorsNode.isLeaf()) {
            top.add(rotorsNode);
        }
        if (!switchesNode.isLeaf()) {
            top.add(switchesNode);
        }
        if (!stackNode.isLeaf()) {
            top.add(stackNode);
        }
        return top;
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton closeButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTree tree;
    private javax.swing.ButtonGroup typeButtonGroup;
    // End of variables declaration//GEN-END:variables
}
