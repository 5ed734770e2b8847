/*
 * Shows one artist's or person's travel route details for the open project in a table. Row 0
 * repeats the column titles. A title row labelled by the model heads the arrivals and another
 * heads the departures, and each title is painted across the whole row. Row layout, loading and
 * deleting are left to TravelRouteTableModel, and this class turns the current selection into
 * model calls. The two HeaderRenderer fields share state: getTableCellRendererComponent stores the
 * cell's column slice, and the paint that follows reads it.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.gui.DXTable;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class TravelRouteTable extends DXTable implements DeleteProxy {
	
	private TravelRouteTableModel model = new TravelRouteTableModel();
	
	public TravelRouteTable() {
		setRenderer( new Renderer() );
		setModel( model );
		
		// Seven columns, one for each value the model returns in columns 0 to 6; the first "Tid"
		// is the departure time and the second is the arrival time.
		configureColumn(0, "Dato", 60);
		configureColumn(1, "Tid", 40);
		configureColumn(2, "Fra", 200);
		configureColumn(3, "Tid", 40);
		configureColumn(4, "Til", 200);
		configureColumn(5, "Rutenummer", 100);
		configureColumn(6, "Kommentar", 200);
       
		Proxies.applyCapabilities(this, this);
	}

	public void select(Artist artist) {
		model.select(artist);
	}
	
	public void select(Person person) {
		model.select(person);
	}
	
	/**
	 * Rows 0 and the two section title rows hold no detail, so they give null; the > 0 test also
	 * rejects -1, which means nothing is selected.
	 */
	public TravelRouteDetail getSelected() {
		return getSelectedRow() > 0 && !model.isHeaderRow(getSelectedRow()) ? model.get( getSelectedRow() ) : null;
	}

	public void add(TravelRouteDetail travelRouteDetail) {
		// The model returns -1 when the detail is already listed or has neither type, and in that
		// case the selection stays where it was.
		int index = model.add(travelRouteDetail);
		if (index >= 0)
		  getSelectionModel().setSelectionInterval(index, index);
	}

	/**
	 * Uses the same test as getSelected, so a delete is offered only on a detail row.
	 */
	public boolean canDelete() {
		return getSelectedRow() > 0 && !model.isHeaderRow(getSelectedRow());
	}
	
    public String getDeleteActionName() {
    	return null;
	}
    
	public void delete() {
		// The database delete runs on a background thread, and the row is removed only after it
		// succeeds.
		model.delete(getSelectedRow());
	}

    public String getDeleteDescription() {
    	TravelRouteDetail selected = getSelected();
    	return selected.toString();
    }
    
	public void clear() {
        // Only the lists are emptied here; currentLoad is left unchanged, so a select still
        // loading afterwards fills the rows again.
        DatabaseWatcher.getInstance().release(model);
		model.clear();
	}

	public TravelRouteDetail getLast(TravelRouteDetail.Type type) {
		return model.getLast( type );
	}
	
	public int getArrivals() {
		return model.getArrivals();
	}
	
	public int getDepartures() {
		return model.getDepartures();
	}
	
	/**
	 * Picks a renderer by row: row 0 looks like the column header, the section title rows are
	 * painted across the row, and detail rows use the default look.
	 */
	private class Renderer extends DefaultTableCellRenderer {
	    
	    private TableHeaderRenderer tableHeaderRenderer = new TableHeaderRenderer();
	    
	    private HeaderRenderer headerRenderer = new HeaderRenderer(true);
	    
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		    if (row == 0)
		      return tableHeaderRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    if (model.isHeaderRow(row))
		      return headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Ignores the cell value, which is null for row 0, and shows the column's header value from
	 * the column model instead.
	 */
	private class TableHeaderRenderer extends JLabel implements TableCellRenderer {

		private TableHeaderRenderer() {
			setOpaque(true);
			setBackground( Color.lightGray );
			setBorder( new BevelBorder( BevelBorder.RAISED ) );
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		    setText( (String)getColumnModel().getColumn( column ).getHeaderValue() );
		    return this;
		}
	}
	
	/**
	 * Draws a section title as one label spanning all columns, while JTable asks for it one cell
	 * at a time.
	 */
	private class HeaderRenderer extends JComponent implements TableCellRenderer, TableColumnModelListener {

		/**
		 * The slice of the wide label for the cell being rendered, set by
		 * getTableCellRendererComponent and read by the paint that follows it.
		 */
		private int width, offset;
		
		private JLabel label = new JLabel();
		
		/**
		 * Sum of all column widths, cached; 0 marks it as stale so the next render recomputes it.
		 */
		private int totalWidth = 0;
		
		private HeaderRenderer(boolean border) {
			label.setOpaque(true);
			label.setBackground( Color.lightGray );
			setBackground( Color.lightGray );
			if (border)
				label.setBorder( new BevelBorder( BevelBorder.RAISED ) );
			add(label);
			// Listens to the table's column model so that a column resize clears totalWidth.
			getColumnModel().addColumnModelListener( this );
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			label.setText( (String)value );
			offset = 0;
			TableColumnModel columnModel = getColumnModel();
			// Recomputed only when stale; with the widths configured above the sum is
			// 60+40+200+40+200+100+200 = 840.
			if (totalWidth == 0) {
				for (int i = 0; i < columnModel.getColumnCount(); ++i)
					totalWidth += columnModel.getColumn(i).getWidth();
				label.setSize(totalWidth, getRowHeight());
			}
			width = columnModel.getColumn(column).getWidth();
			// Offset is the width of all columns to the left, e.g. column 2 ("Fra") starts at
			// 60+40 = 100 and is 200 wide.
			for (int i = 0; i < column; ++i)
				offset += columnModel.getColumn(i).getWidth();
			return this;
		}

		// Paints only this column's slice of a label spanning the whole row
		public void paint(Graphics g) {
			// Clamps the slice so it cannot run past the label's right edge.
			if (width + offset >= totalWidth)
				width = totalWidth - offset;
			if (width > 0) {
				// The whole label is painted into an image as wide as the table, and only this
				// column's slice is copied onto the cell.
				BufferedImage image = new BufferedImage(TravelRouteTable.this.getWidth(), getRowHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics gfx = image.getGraphics();
				label.paint( gfx );
				g.drawImage( image.getSubimage(offset, 0, width, getRowHeight()), 0, 0, this);
			}
		}
		
		public void columnAdded(TableColumnModelEvent e) {
		}
		
		public void columnRemoved(TableColumnModelEvent e) {
		}
		
		public void columnMoved(TableColumnModelEvent e) {
		}
		
		/**
		 * JTable reports column width changes through this event, so the cached total is dropped
		 * and rebuilt at the next render.
		 */
		public void columnMarginChanged(ChangeEvent e) {
			totalWidth = 0;
		}
		
		public void columnSelectionChanged(ListSelectionEvent e) {
		}
	}

	/**
	 * Opens the empty table alone in a 640 by 480 frame.
	 */
	public static void main(String[] args) {
		JPanel pnl = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		pnl.add( new TravelRouteTable() );
		GuiUtil.createFrame(pnl, 640, 480);
	}
}
