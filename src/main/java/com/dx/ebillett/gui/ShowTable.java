/*
 * A Swing table of shows, filled by a ShowModel built from the partner combo. Its nine columns are
 * given headers and fixed widths by index. One private renderer draws every cell: it casts the
 * cell value to Show and picks the text or icon by column index. The sold and free columns show
 * exact numbers only for the connected partner's own shows when the user is not a sale point;
 * otherwise they show an availability word. Focus handling selects the first row and repaints the
 * selected row, so the renderer can shade it darker while the table has focus.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowModel;
import com.dx.help.HelpContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ShowTable extends JTable implements FocusListener, HelpContainer, ShowContainer {
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	private ShowModel model;
	
	public ShowTable(PartnerCombo partnerCombo) {
	   ShowModel model = new ShowModel(partnerCombo);
	   this.model = model;
		addFocusListener(this);
		
      // The model must offer at least nine columns, because columns 0 to 8 are configured by index
      // below.
      setModel(this.model);
      getTableHeader().setOpaque(false);
      setShowGrid(false);
      // Registered for Object.class, so it draws every column whose class resolves to Object; the
      // renderer casts each value to Show.
      setDefaultRenderer(Object.class, new ShowRenderer());
      // Set after setModel, so the columns created from the model are kept with the headers and
      // widths below rather than rebuilt.
      setAutoCreateColumnsFromModel(false);
      
      TableColumnModel cm = getColumnModel();
      cm.getColumn(0).setHeaderValue("");
      cm.getColumn(0).setPreferredWidth(20);
      cm.getColumn(1).setHeaderValue("Dato");
      cm.getColumn(1).setPreferredWidth(80);
      cm.getColumn(2).setHeaderValue("Klokke");     
      cm.getColumn(2).setPreferredWidth(50);
      cm.getColumn(3).setHeaderValue("Forestilling");     
      cm.getColumn(3).setPreferredWidth(370);
      cm.getColumn(4).setHeaderValue("Sal");
      cm.getColumn(4).setPreferredWidth(100);
      cm.getColumn(5).setHeaderValue("Totalt");
      cm.getColumn(5).setPreferredWidth(50);
      cm.getColumn(6).setHeaderValue("Solgt");    
      cm.getColumn(6).setPreferredWidth(50);
      cm.getColumn(7).setHeaderValue("Ledig");    
      cm.getColumn(7).setPreferredWidth(50);
      cm.getColumn(8).setHeaderValue("Alder");    
      cm.getColumn(8).setPreferredWidth(50);
      
      // With auto-resize off the preferred widths hold as set, 820 pixels in total.
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		setOpaque(true);
		setBackground(Color.white);		
   }

	public Show getSelectedShow() {
		// getSelectedRow returns -1 when no row is selected, and that -1 is passed to the model as
		// is.
		return model.getShow(getSelectedRow());
	}
	
	/**
	 * Returns the selected row indices themselves, not a number; callers take the array length.
	 */
	public int[] getSelectedShowCount() {
		return getSelectedRows();
	}
	
	public Show getShowAt(int row) {
		return model.getShow(row);
	}
	
	public void addListSelectionListener(ListSelectionListener listener) {
		getSelectionModel().addListSelectionListener(listener);
	}

   public List<Show> getSelectedShows() {
   	// The list follows the selection's row order and is empty when nothing is selected.
   	List<Show> list = new ArrayList<Show>();
   	int[] rows = getSelectedRows();
   	for(int i=0; i < rows.length; i++) {
   		list.add(getShow(rows[i]));
   	}
   	return list;
	}
   
	public Show getShow(int row) {
		return model.getShow(row);
	}
	
	public void focusGained(FocusEvent e) {
		// Gaining focus with no selection selects row 0, so keyboard users start on the first
		// show.
		if(getSelectedRow() < 0 && model.getRowCount() > 0) {
			// VELG FØRSTE FORESTILLING
			getSelectionModel().setSelectionInterval(0,0);
		}

		// Tegn valgt rad på nytt
		int row = getSelectedRow();
		if(row >= 0) {
			// Repaints the selected row so the renderer's focus-dependent darker shade shows.
			model.fireTableRowsUpdated(row,row);
		}		
	}

	public void focusLost(FocusEvent e) {
		// Repaints on focus loss so the selected row loses the darker shade.
		int row = getSelectedRow();
		if (row >= 0) {
			model.fireTableRowsUpdated(row,row);
		}
	}
	
	/**
	 * Help identifier reported through HelpContainer.
	 */
	public String getID() {
		return "oversikt.forestillinger";
	}

	private class ShowRenderer extends DefaultTableCellRenderer {
		/**
		 * The 20 is replaced in the constructor by Setup's value, which is read once, so later
		 * setup changes do not reach an existing renderer.
		 */
		private int percentage = 20;

		public ShowRenderer() {
			setOpaque(false);
			percentage = Setup.getInstance().getPercentage();
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Only selected cells paint a background; unselected cells let the table's white show
			// through.
			setOpaque(isSelected);
			if(table.hasFocus()) {
				// Because only selected cells are opaque, this darker shade is visible on the
				// selected row alone.
				setBackground(getBackground().darker());
			}
			
			Show show = (Show)value;
			Icon icon = null;
			String text = null;
			// Right alignment is the default; columns 0, 5, 6, 7 and 8 keep it, and the others
			// override it.
			setHorizontalAlignment(SwingConstants.RIGHT);			
			
			switch(column) {
				case 0:
					text = null;
					// A draft marker icon appears only for kladd shows, scaled to the row height
					// minus 2, for example 14x14 for a 16-pixel row.
					icon = show.isKladd() ? GuiUtil.resize(ImageLoader.loadImageIcon("dx", "editSource.png"), getRowHeight()-2, getRowHeight()-2) : null;
					break;
				case 1:
					text = dateFormat.format(show.getDato());
					setHorizontalAlignment(SwingConstants.RIGHT);
					break;		
				case 2:
					text = timeFormat.format(show.getTidspunkt());
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
				case 3:
					text = show.getTittel();
					setHorizontalAlignment(SwingConstants.LEFT);
					break;
				case 4:
					text = show.getSal();
					setHorizontalAlignment(SwingConstants.LEFT);
					break;
				case 5:
					text = String.valueOf(show.getTotalt());
					break;
				case 6:
					// The exact sold count appears only for the connected partner's own shows and
					// when the user is not a sale point; otherwise the cell is blank.
					if(isMyPartner(show) && !isSalePoint()) {
						text = String.valueOf(show.getSolgt());
					} else {
						text = "";
					}
					break;
				case 7:
					if(isMyPartner(show) && !isSalePoint()){
						text = String.valueOf(show.getLedig());
					} else {
						int totalt = show.getTotalt();
						int ledig = show.getLedig();
						
						// Other cases show a word instead of a count. Example with percentage 20
						// and totalt 200: ledig 0 gives "Fullt", ledig 30 gives 0.15 and "Få
						// igjen", and ledig 50 gives 0.25 and "Ledig". The comparison is
						// inclusive, so ledig 40 (exactly 20%) still gives "Få igjen".
						if(ledig == 0) {
							text = "Fullt";
						} else {
							float fraction = 0;
							fraction = (float) ledig / totalt;
							if (fraction <= (float)percentage / 100) {
								text = "Få igjen";
							} else {
								text = "Ledig";
							}
						}
					}
					break;
				case 8:
					text = show.getAlder();
					break;

			}			
			setText(text);
			setIcon(icon);
			// Clears the focus border the default renderer adds to the focused cell.
			setBorder(null);
			return this;
		}
		
		/**
		 * A user at authorization level 9 is treated as a sale point.
		 */
		private boolean isSalePoint() {
			// TODO: ADD CONSTANT TO CHECK FOR SALE POINT
			return Connection.getInstance().getAccessToken().getAuthorizationLevel() == 9;
		}
	
		/**
		 * Compares the show's partner with the partner of the current connection.
		 */
		private boolean isMyPartner(Show show) {
			return show.getPartnerID() == Connection.getInstance().getPartner().getPartnerID();
		}
	}
}
