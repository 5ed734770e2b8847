/*
 * Modal dialog that asks for a date and a user of the current partner. The calendar starts at
 * yesterday. The user list fills when the connection reports a connect and empties on disconnect,
 * and both updates are posted to the Swing event thread. display resets the result and blocks
 * while the dialog is open; afterwards the getters return the choice, or null after Cancel or
 * closing.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.User;
import com.dx.gui.DXCalendar;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class UserDateSelector extends JDialog implements ActionListener {

	private DXCalendar calendar;
	private JList list;
	private JButton btnOK;
	private JButton btnCancel;
	
	/**
	 * Result fields; both stay null unless OK is pressed during the latest display.
	 */
	private User user;
	private Date date;
	
	public UserDateSelector() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Velg dato og bruker", true);
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		JPanel main = new JPanel(new SplitLayout(false, 0));
		calendar = new DXCalendar(true);
		
		// Default to yesterday
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DATE, -1);
		calendar.setDate(cal.getTime());
		
		main.add(calendar, "LEFT");
		list = new JList(new Model());
		main.add(new JScrollPane(list), "RIGHT");
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		pnlButtons.add(btnOK);
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		list.setCellRenderer(new Renderer());
		
		content.add(main, BorderLayout.CENTER);
		content.add(pnlButtons, BorderLayout.SOUTH);
	}

	public void display() {
		user = null;
		date = null;
		setSize(400, 245);
		GuiUtil.center(this);
		// Because the dialog is modal, this call returns only after actionPerformed or closing
		// disposes it.
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnOK) {
			date = calendar.getDate();
			// This is null when no user is selected, even after OK.
			user = (User) list.getSelectedValue();
		}
		// Both buttons close the dialog, but only OK records a result.
		dispose();
	}
	
	public User getUser() {
		return user;
	}
	
	public Date getDate() {
		return date;
	}
	
	private class Renderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object _user, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, _user, index, isSelected, cellHasFocus);
						
			// Every list element is a User, shown by its getBrukerNavn value.
			setText(((User) _user).getBrukerNavn());
			return this;
		}
	}
	
	/**
	 * List model that registers itself with the Connection singleton when it is created.
	 */
	private class Model extends AbstractListModel implements ConnectionListener {
		private ArrayList<User> data = new ArrayList<User>();

		public Model() {
			Connection.getInstance().addConnectionListener(this);
			
		}

		public int getSize() {
			return data.size();
		}

		public Object getElementAt(int index) {
			return data.get(index);
		}

		public void connect() throws Exception {
			// Runs on the caller's thread: it loads every user row whose p_id matches the
			// logged-in partner before it touches any Swing state.
			final ArrayList<User> users = new ArrayList<User>(DataObject.load(User.class, "select * from ixusers where p_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID()}));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The backing list is changed only on the event thread, and listeners are told
					// about the appended range.
					Model.this.data.addAll(users);
					Model.this.fireIntervalAdded(Model.this, 0, data.size() - 1);
					
					// Preselect the logged-in user
					for(int i = 0; i < users.size(); i++) {
						User user = users.get(i);
						// The first user whose ID equals the access token's user ID is selected;
						// if none matches, nothing is selected.
						if(user.getBrukerID() == Connection.getInstance().getAccessToken().getUserID()) {
							UserDateSelector.this.list.setSelectedIndex(i);
							break;
						}
					}
				}
			});
		}

		
		public void disconnect() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The size is read before clearing so the removal event covers the old range;
					// for example, 5 users give indices 0 to 4.
					int size = data.size();
					data.clear();
					Model.this.fireIntervalRemoved(Model.this, 0, size - 1);				
				}
			});
		}

		public String getDescription() {
			return null;
		}
	}
}
