/*
 * Lets the user pick, in a modal dialog, one of the current partner's shows that are open for
 * registration, listed by year, and returns it. The constructor starts a background query for
 * shows with registrering true, ordered by date, and adds them to the list model on the Swing
 * event thread. display blocks in setVisible until a button disposes the dialog, then returns the
 * selected show only if OK was pressed. OK stays disabled until an item is selected.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.DXDefaultListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectYearDialog extends JDialog implements ActionListener,
		ListSelectionListener {
	/**
	 * Shared by every renderer call to pull the year out of a show's date.
	 */
	private GregorianCalendar cal;
	private boolean cancelled;

	private JButton btnOK, btnCancel;
	private JList list;
	private DXDefaultListModel<Show> model;
	
	public SelectYearDialog() {
		super(GuiUtil.getMainFrame(), "Velg år", true);

		cal = new GregorianCalendar();
		// Starts as cancelled so that closing the window counts as cancel; only the OK handler
		// clears it.
		cancelled = true;
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
		model = new DXDefaultListModel<Show>();

		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		list = new JList<Show>(model);
		list.setCellRenderer(new Renderer());
		content.add(new JScrollPane(list));

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		content.add(pnlButtons, BorderLayout.SOUTH);

		btnOK.setEnabled(false);

		list.addListSelectionListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		// Load the shows open for registration
		new Thread(new Runnable() {
			public void run() {
				try {
					// The left join keeps shows that have no ixshow_sale row.
					final List<Show> shows = DataObject.load(Show.class,
							"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and registrering is true order by ixshow.dato", 
							Connection.getInstance().getPartner().getPartnerID());
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							model.addAll(shows);
						}
					});
				} catch(DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public Show display() {
		setSize(300, 200);
		GuiUtil.center(this);
		setVisible(true);

		// Reached only after the dialog closes, because setVisible(true) on a modal dialog blocks
		// until then.
		if(!cancelled) {
			return (Show) list.getSelectedValue();
		} else {
			return null;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			cancelled = false;
		}
		dispose();
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events fired while a selection is still changing.
		if(!e.getValueIsAdjusting()) {
			btnOK.setEnabled(list.getSelectedValue() != null);
		}
	}

	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Each cell shows only its show's year, so two shows in the same year look identical
			// in the list.
			cal.setTime(((Show) value).getDato());
			setText(String.valueOf(cal.get(GregorianCalendar.YEAR)));
			return this;
		}
	}
}
