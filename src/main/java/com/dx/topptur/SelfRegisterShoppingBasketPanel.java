/*
 * Shows a self-registration basket as a table with a remove-button column, an HTML info header, a
 * total label and a submit button. The basket is the table's model and also fires the events that
 * refresh the total. Submitting copies the basket rows. On a background thread it then creates one
 * registration and one entry per row, resolving each row's supplier from a chosen object, a name
 * match, an alias, or a newly created alias. On success it shows the reference number, clears the
 * basket on the event thread and tells the self-register application that registration is done.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.SmoothLabel;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.DXTable;
import com.dx.gui.HtmlPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

public class SelfRegisterShoppingBasketPanel extends JPanel implements ActionListener, TableModelListener {

	private DXTable table = new DXTable();
	private JButton btnDoIt = new JButton("Registrer påmelding");
	private SelfRegisterShoppingBasket shoppingBasket;
	private SmoothLabel lblTotal;

	public SelfRegisterShoppingBasketPanel(SelfRegisterShoppingBasket shoppingBasket) {
		super(new BorderLayout());
		this.shoppingBasket = shoppingBasket;
		table.setShowHeader(false);
		// Rows and cell values come straight from the basket, since it is the table model.
		table.setModel(shoppingBasket);
		// configure columns
		table.configureColumn(0, "", 65);
		// Only columns 0 to 4 get widths here; the renderer and editor handle a button in column
		// 5.
		table.configureColumn(1, "", 150);
		table.configureColumn(2, "", 150);
		table.configureColumn(3, "", 120);
		table.configureColumn(4, "", 120);
		table.setFont(table.getFont().deriveFont(18f));
		// A single renderer instance is shared by every cell, so it sets its font and alignment
		// again on each call.
		table.setRenderer(new Renderer());
		table.setOpaque(false);
		table.setForeground(Color.white);
		table.setRowHeight(22);
		// Every cell is editable, and editing shows a button; clicking it only stops editing, and
		// the value handed back is always null.
		table.setEditor(new Editor());
		setOpaque(false);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(new EmptyBorder(0,0,0,0));
		add(scrollPane,BorderLayout.CENTER);
		btnDoIt.addActionListener(this);
		GuiUtil.configureLargeComponent(btnDoIt);
		HtmlPanel pnlTop = new HtmlPanel();
		pnlTop.setSmooth(true);
		pnlTop.setOpaque(false);
		String html;
		try {
			// The header text is read from a resource beside TopTourSelfRegister and decoded with
			// the platform default charset; if reading fails, the error is shown and the header
			// stays empty but keeps its 80-pixel height.
			html = new String(IOUtil.readFile(TopTourSelfRegister.class,"shoppingbasketinfo.html"));
			pnlTop.setText(html);
		} catch (IOException e) {
			GuiUtil.showError(e);
		}
		pnlTop.setPreferredSize(new Dimension(1, 80));
		add(pnlTop,BorderLayout.NORTH);
		JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lblTotal = new SmoothLabel();
		lblTotal.setForeground(Color.white);
		lblTotal.setFont(lblTotal.getFont().deriveFont(22f));
		lblTotal.setPreferredSize(new Dimension(200,30));
		lblTotal.setHorizontalAlignment(JLabel.RIGHT);
		pnlButton.add(lblTotal);
		pnlButton.add(btnDoIt);
		pnlButton.setOpaque(false);
		add(pnlButton,BorderLayout.SOUTH);
		// Until the basket fires its first event, the total label stays blank.
		shoppingBasket.addTableModelListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// Only the row list is copied here; count and amount are read later from the live basket
		// on the worker thread.
		final ArrayList<SelfRegisterEntry> entries = new ArrayList<SelfRegisterEntry>(shoppingBasket.getData());
		new Thread(new Runnable() {
			public void run() {
				try {
					// The parent registration is built from the basket count, the amount and the
					// current show's ID, and each entry below refers to it.
					Registration registration = DataObject.create(Registration.class, new Object[] {
							shoppingBasket.getAntall(),
							shoppingBasket.getAmount(),
							TopTourShowManager.getInstance().getShow().getShowID()
					});
					for (int i=0;i<entries.size();i++) {
						SelfRegisterEntry entry = entries.get(i);
						RegistrationEntry registrationEntry = DataObject.create(RegistrationEntry.class, new Object[] {
								registration,
								entry.person,
								entry.category
						});
						// The first match wins: a chosen supplier object, then a supplier name
						// match, then an alias, then a new alias. A row with neither a supplier
						// nor non-blank text gets no supplier link and no further save.
						if (entry.supplier != null) {
							registrationEntry.setSupplierID(entry.supplier.getId());
							registrationEntry.save();
						} else if (entry.txtSupplier != null && entry.txtSupplier.trim().length() > 0) {
							// sjekk om vi kan finne denne supplier'en
							List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where ikke_leverandor is true and partner_id = ? and navn like ?", new Object[] {
									Connection.getInstance().getPartner().getPartnerID(),
									entry.txtSupplier
							});
							// The supplier query passes the text untrimmed to LIKE, so any % or _
							// the user typed act as wildcards; only the first row returned is
							// used.
							if (suppliers != null && suppliers.size() > 0) {
								registrationEntry.setSupplierID(suppliers.get(0).getId());
								registrationEntry.save();
							} else {
								// sjekk om vi har en spesiell alias
								List<SupplierAlias> aliases = DataObject.load(SupplierAlias.class, "select * from leverandor_alias where partner_id = ? and alias like ?", new Object[] {
										Connection.getInstance().getPartner().getPartnerID(),
										entry.txtSupplier.trim()
								});
								if (aliases != null && aliases.size() > 0) {
									SupplierAlias alias = aliases.get(0);
									// An alias whose supplier ID is neither null nor 0 links the
									// supplier directly; otherwise the entry points at the alias
									// itself.
									if (alias.getSupplierID() != null && alias.getSupplierID() != 0) {
										registrationEntry.setSupplierID(alias.getSupplierID());
									} else {
										registrationEntry.setAliasID(alias.getId());
									}
									registrationEntry.save();
								} else {
									// lag aliaset
									SupplierAlias alias = DataObject.create(SupplierAlias.class, new Object[] {
											entry.txtSupplier
									});
									registrationEntry.setAliasID(alias.getId());
									registrationEntry.save();
								}
							}
						}
					}
					// The dialog is requested from the worker thread, while the clear is queued to
					// the event thread because the basket backs the table.
					GuiUtil.showInfo("Påmelding registrert", String.format("<html><body><h2>Din påmelding er registrert. Oppgi referansenummer <b>%d</b> ved uthenting av billett/klippekort</h2></body></html>",registration.getReferenceNumber()));
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							shoppingBasket.clear();
						}
					});
					// This runs right after the clear is queued, so it may run before the basket
					// is actually emptied.
					TopTourSelfRegister.getInstance().registrationCompleted();
				} catch (DatabaseException e) {
					// On a database failure the loop stops, the basket is kept and completion is
					// not signalled.
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public void tableChanged(TableModelEvent e) {
		// Every model event, including the clear after registration, re-reads getTotalAmount and
		// formats it with 2 decimals.
		lblTotal.setText(String.format("Totalt: %s",TextUtil.format(shoppingBasket.getTotalAmount(),2)));
	}

	/**
	 * Rows after row 0 show one shared remove button in column 5. Other cells use the label, in
	 * bold on row 0 and plain elsewhere, and right-aligned only in column 4.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private JButton btn = new JButton("Fjern");
		
		private Renderer() {
			setOpaque(false);
			GuiUtil.configureLargeComponent(btn);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (row > 0 && column == 5) {
				return btn;
			}
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The font is derived again on each call, because the label reused for the previous
			// cell may still carry bold.
			if (row == 0) {
				setFont(getFont().deriveFont(Font.BOLD));
			} else {
				setFont(getFont().deriveFont(Font.PLAIN));
			}
			setHorizontalAlignment(column == 4 ? RIGHT : LEFT);
			return this;
		}
	}
	
	/**
	 * Each click on the shared button only ends editing; the editor stores no state of its own.
	 */
	private class Editor extends AbstractTableCellEditor implements ActionListener {
		private JButton btn = new JButton("Fjern");
		
		private Editor() {
			btn.addActionListener(this);
			GuiUtil.configureLargeComponent(btn);
		}
			
		public Object getCellEditorValue() {
			return null;
		}
		
		public boolean isCellEditable(EventObject anEvent) {
            return true;
        }
		
        public boolean shouldSelectCell(EventObject anEvent) {
            // Returning false means a click that starts editing does not move the table's
            // selection.
            return false;
        }
		
		public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            return btn;
        }
		
		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}
	
}
