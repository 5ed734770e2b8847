/*
 * Shows a modal dialog that sets a new password for a user. The current-password field is enabled
 * and checked only when the user being edited is the one logged in. The document listeners
 * re-evaluate the OK button on every edit of the three fields. Pressing OK starts a worker thread
 * that, for the logged-in user, verifies the current password against the stored BCrypt hash, then
 * stores a fresh BCrypt hash of the new password with a SQL update. The dialog is disposed when
 * that thread finishes, whatever the outcome.
 */
package com.dx.ebillett.backend;

import com.dx.common.BCrypt;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.models.User;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EditPasswordPanel extends JDialog implements ActionListener, DocumentListener {

	private JPanel panel;
	private JPasswordField txtPassword;
	private JPasswordField txtNewPassword;
	private JPasswordField txtConfirmPassword;
	private JButton btnCancel;
	private JButton btnOK;
	private User user;
	
	public EditPasswordPanel(User user) {
		
		super(GuiUtil.getMainFrame(), "Endre passord for " + user.getBrukerNavn(), true);
		
		this.user = user;
		$$$setupUI$$$();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panel);
		
		// For another user no current password is asked for or checked.
		txtPassword.setEnabled(isLoggedInUser());
		// Stays disabled until updateEnabled sees complete, matching input.
		btnOK.setEnabled(false);
		
		txtPassword.getDocument().addDocumentListener(this);
		txtNewPassword.getDocument().addDocumentListener(this);
		txtConfirmPassword.getDocument().addDocumentListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		panel.setBorder(new EmptyBorder(3, 3, 3, 3));
		
	}

	private boolean isLoggedInUser(){
		return Connection.getInstance().getAccessToken().getUserID() == user.getBrukerID();
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// Any other event source is treated as OK, since only the two buttons have this listener.
		if (e.getSource() == btnCancel){
			
			dispose();
			
		}else{
			
			// Hashing and the database update run on a separate thread so the event thread keeps
			// painting the loading dialog.
			new Thread(new Runnable() {
				
				public void run() {
					
					LoadingDialog dialog = new LoadingDialog("Lagrer passord");
					
					try{
						
						if (isLoggedInUser()){
							
							if (!BCrypt.checkpw(txtPassword.getText(), user.getPassword())){
								
								GuiUtil.showError("Feil passord oppgitt", "Feil passord");
								// Returning still runs the finally block, so a wrong password
								// closes the dialog as well and nothing is written.
								return;
								
							}
							
						}
						
						// gensalt gives a new salt on each call, so the same password stored twice
						// yields different hashes.
						Database.execute("update ixusers set password = ? where user_id = ?", new Object[]{BCrypt.hashpw(txtNewPassword.getText(), BCrypt.gensalt()),
								user.getBrukerID()});
						
					}catch(Exception e){
						
						GuiUtil.showError(e);
						
					}finally{
						// Closes the loading dialog and this dialog after success, an error or a
						// rejected current password alike.
						dialog.dispose();
						dispose();
					}
				}
			}).start();
			
		}
		
	}
	
	public void display(){
		
		// The dialog is modal, so setVisible blocks the caller until it is disposed.
		pack();
		GuiUtil.center(this);
		setVisible(true);
		
	}
	
	/**
	 * Builds the form with the password fields and buttons.
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		panel = new JPanel()	;
		// Labels sit in column 1 and fields in column 3 on rows 1, 3 and 5, with the buttons on
		// row 7; column 2 and the even rows are 4dlu spacers.
		panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:168px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		final JLabel lblPassword = new JLabel();
		lblPassword.setText("Passord");
		CellConstraints cc = new CellConstraints();
		panel.add(lblPassword, cc.xy(1,1));
		final JLabel lblNewPassword = new JLabel();
		lblNewPassword.setText("Nytt passord");
		panel.add(lblNewPassword, cc.xy(1,3));
		final JLabel lblConfirmPassword = new JLabel();
		lblConfirmPassword.setText("Bekreft passord");
		panel.add(lblConfirmPassword, cc.xy(1,5));
		txtPassword = new JPasswordField();
		panel.add(txtPassword, cc.xy(3,1,CellConstraints.FILL,CellConstraints.DEFAULT));
		txtNewPassword = new JPasswordField();
		panel.add(txtNewPassword, cc.xy(3,3,CellConstraints.FILL,CellConstraints.DEFAULT));
		txtConfirmPassword = new JPasswordField();
		panel.add(txtConfirmPassword, cc.xy(3,5,CellConstraints.FILL,CellConstraints.DEFAULT));
		final JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
		panel.add(pnlButtons, cc.xy(3,7,CellConstraints.RIGHT,CellConstraints.DEFAULT));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		pnlButtons.add(btnCancel, cc.xy(3,1));
		btnOK = new JButton();
		btnOK.setText("OK");
		// OK takes the left slot of the button panel and Cancel the right.
		pnlButtons.add(btnOK, cc.xy(1,1));
	}
	
	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() { return panel; }

	private void updateEnabled(){
		
		// Example for the logged-in user: current "x", new "abc", confirm "abc" enables OK; an
		// empty current field or confirm "abd" disables it. For another user the current-password
		// field is ignored.
		btnOK.setEnabled((!isLoggedInUser() || txtPassword.getText().length() > 0) && txtNewPassword.getText().length() > 0
				&& txtConfirmPassword.getText().length() > 0 && txtNewPassword.getText().equals(txtConfirmPassword.getText()));
		
	}
	
	public void insertUpdate(DocumentEvent e) {
		// All three document events recompute the button state, so insertions, removals and
		// attribute changes alike keep it current.
		updateEnabled();
	}

	public void removeUpdate(DocumentEvent e) {
		updateEnabled();
	}

	public void changedUpdate(DocumentEvent e) {
		updateEnabled();
	}
	
}
