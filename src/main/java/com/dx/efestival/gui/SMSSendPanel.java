/*
 * A text area with a Send button that sends the typed text as an SMS through the remote
 * SMSHandler. The recipients come from the SQL and arguments of the Query given to the
 * constructor. The send runs as a RunnableTask inside a RunnableDialog, and an IOException from
 * the remote call is shown with GuiUtil.showError.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SMSSendPanel extends JPanel implements ActionListener {

	private JButton			btnSend;
	private JTextArea		txtSMS;
	private Query			query;

	public SMSSendPanel(Query query) {
		// The query is only stored here and is read when Send is pressed, so its sql and args at
		// that moment decide the call.
		this.query = query;
		setLayout(new BorderLayout());
		
		txtSMS = new JTextArea();
		add(txtSMS,BorderLayout.CENTER);
		
		JPanel		pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		btnSend = new JButton("Send");
		pnlButtons.add(btnSend);
		btnSend.addActionListener(this);
		add(pnlButtons,BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSend) {
			new RunnableDialog("Sender sms","Sender sms til mottakere",new RunnableTask() {
				
				public void run() {
					// The text is read when the task runs, not when the button is clicked.
					String	sms = txtSMS.getText();
					
					try {
						SMSHandler		handler = RemoteHttpProxy.getInstance(SMSHandler.class);

						// The same text is passed for two parameters. The partner id comes from
						// the current Connection.
						handler.sendSMS(Connection.getInstance().getPartner().getPartnerID(),
										sms,sms,true,false,SMSHandler.SMS_CATEGORY.sms,SMSHandler.SMS_TYPE.info,query.sql,query.args);
					} catch (IOException ex) {
						GuiUtil.showError(ex);
					}
				}
			},true);
		}
	}
}
