/*
 * Panel that lists first and last names of recently printed tickets under a bold delivered-count
 * label. A ticket added within 5 seconds of the previous one joins the same list, and a longer gap
 * starts a new list, so the table holds the latest burst. updateCounters rewrites the label from a
 * UsageCounter's used and total values.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class StartPreviewPanel extends JPanel {

	private Model model = new Model();
	private DXTable table = new DXTable(model);
	private JLabel label;
	/**
	 * Filled with used and then total; for example, 3 used of 10 gives "3 av 10 klippekort levert
	 * ut".
	 */
	private String format = "%d av %d klippekort levert ut";
	
	public StartPreviewPanel() {
		super(new BorderLayout());
		table.setShowHeader(false);
		GuiUtil.configureLargeComponent(table);
		JScrollPane scrollPane = new JScrollPane(table);
		table.configureColumn(0, "", 200);
		table.configureColumn(1, "", 200);
		add(scrollPane,BorderLayout.CENTER);
		// Reads 0 of 0 until updateCounters is first called.
		label = new JLabel(String.format(format,0,0));
		label.setBorder(new EmptyBorder(2, 3, 3, 2));
		GuiUtil.configureLargeComponent(label);
		scrollPane.getViewport().setOpaque(true);
		scrollPane.getViewport().setBackground(Color.white);
		table.setRowHeight(22);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		add(label,BorderLayout.NORTH);
	}
	
	public void add(RegistrationTicket ticket) {
		model.add(ticket);
	}
	
	public void updateCounters(UsageCounter usageCounter) {
		label.setText(String.format(format,usageCounter.getUsed(),usageCounter.getTotalt()));
	}
	
	private class Model extends DXAbstractTableModel<RegistrationTicket> {
		
		/**
		 * A starting value of 0 makes the first add clear the list, which does nothing while it is
		 * empty.
		 */
		private long lastUpdateTimestamp = 0;
		
		public int getColumnCount() {
			return 2;
		}
		
		public int add(RegistrationTicket value) {
			long now = System.currentTimeMillis();
			// start a fresh list when more than 5 seconds passed since the last ticket
			if (now - lastUpdateTimestamp > 5000)
				clear();
			// The timestamp moves on every add, so adds at 0 s, 4 s and 8 s stay in one list,
			// while a next add at 14 s clears the list first.
			lastUpdateTimestamp = now;
			return super.add(value);
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 0 is the first name and column 1 the last name; any other column is blank.
			RegistrationTicket ticket = data.get(rowIndex);
			switch(columnIndex) {
				case 0: return ticket.getFornavn();
				case 1: return ticket.getEtternavn();
				default: return null;
			}
		}
		
	}
	
}
