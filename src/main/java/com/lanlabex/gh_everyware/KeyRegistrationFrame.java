package com.lanlabex.gh_everyware;

/**
 * The frame that is rendered when the key card registration mode on
 * the KeyboardMonitor class is enabled.
 */
public class KeyRegistrationFrame extends javax.swing.JDialog {

    /**
     * Creates new form KeyRegistrationFrame
     */
    public KeyRegistrationFrame() {
        // Modal with the RotorUI instance as owner, so setVisible(true) blocks the caller until
        // the dialog is disposed.
        super(RotorUI.getInstance(), true);
        // This must come before initComponents, because its pack() makes the dialog displayable
        // and setUndecorated is then rejected.
        setUndecorated(true);
        initComponents();
        // Placed after pack() so the final size is known. A null argument centres the dialog on
        // the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Sets the message for the key registration mode.
     * @param value The new message.
     */
    public void setMessage(String value) {
        // value is inserted into HTML as is, so "<" and "&" in it are read as markup.
        messageLabel.setText("<html>" + value + "<br>(Press Escape to cancel)");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        messageLabel = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(300, 200));
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                formFocusLost(evt);
            }
        });

        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        getContentPane().add(messageLabel, java.awt.BorderLayout.CENTER);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Losing focus cancels registration just like the Cancel button, so clicking another window
     * ends registration mode. Neither handler disposes the dialog itself.
     */
    private void formFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusLost
        KeyboardUDPMonitor.getInstance().cancelRegistration();
    }//GEN-LAST:event_formFocusLost

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        KeyboardUDPMonitor.getInstance().cancelRegistration();
    }//GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel messageLabel;
    // End of variables declaration//GEN-END:variables
}
