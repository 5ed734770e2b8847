/*
 * Shows aggregated tickets as a three-column table of title, count and price, with a model that
 * fills itself from a database query on a background thread. The constructor or load passes a
 * where-clause fragment to AggregatedTicket.getSql. Rows are added on the Swing event thread, and
 * clear empties the model. The renderer right-aligns every column after the first.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.AggregatedTicket;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class AggregatedTicketTable extends DXTable {

	private class Model extends DXAbstractTableModel<AggregatedTicket> {

		/**
		 * Runs the query off the event thread so the table stays responsive, then hands the list
		 * to the event thread, which owns the row data.
		 */
		public void load(final String wherePart) {
			
			new Thread(new Runnable() {
				
				public void run() {
					
					try {
						final List<AggregatedTicket> list = DataObject.load(AggregatedTicket.class,
								AggregatedTicket.getSql(wherePart),
								new Object[] {});
						SwingUtilities.invokeLater(new Runnable() {
							
							public void run() {
								// Rows are appended, not replaced, so a second load without clear
								// adds its rows below the existing ones.
								data.addAll(list);
								fireTableRowsInserted(0, data.size()-1);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
			
		}

		@Override
		public int getColumnCount() {
			
			return 3;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			AggregatedTicket ticket = data.get(rowIndex);
			
			switch(columnIndex) {
			case 0: return ticket.getTittel();
			case 1: return ticket.getAntall();
			// Any column index other than 0 or 1 falls through to the price.
			default: return ticket.getPris();
			}
		}		
	}
	
	private class Renderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			setHorizontalAlignment(column>0 ? SwingConstants.RIGHT : SwingConstants.LEFT);
			
			return this;
		}		
	}
	
	private Model model = new Model();
	
	public AggregatedTicketTable() {
		
		this(null);
	}
	
	public AggregatedTicketTable(String wherePart) {
		
		// With a null where part no query runs, and the table stays empty until load is called.
		if(wherePart!=null) {
			model.load(wherePart);
		}
		
		setModel(model);
		
		configureColumn(0, "Tittel", 100);
		configureColumn(1, "Antall", 50);
		configureColumn(2, "Pris", 50);
		
		setRenderer(new Renderer());
	}
	
	public void load(String wherePart) {
		
		model.load(wherePart);
	}
	
	public void clear() {
		
		model.clear();
	}
	
	
}
