/*
 * A dialog for recording sales of one show after the fact. The user enters a count for each price
 * category in a two-column table, and OK writes a purchase, purchase items and one ticket per
 * counted unit. The table model loads the show's price categories on a background thread and adds
 * them as rows on the event thread. Each edit recomputes the total and decides whether OK is
 * enabled. On OK the work runs as a RunnableDialog task, taking a seated path that locks free
 * seats first or an unseated path that also accepts negative corrections; both paths then update
 * the show's sold count.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Purchase;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.User;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.VerifyNumberTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class PostSaleDialog extends JDialog implements ActionListener
{
	private Show show;
	private DXTable table = new DXTable();
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private Model model;
	/**
	 * The user picked here replaces the logged-in user as ticket owner only in performSale;
	 * performSaleSeats always uses the access token's user.
	 */
	private DXComboBox cmbUsers = new DXComboBox();		
	private DXDataObjectComboModel userModel;
	
	public PostSaleDialog(Show show) throws HeadlessException
	{
		super(GuiUtil.getMainFrame(), "Etterregistrering av salg for "+show.getTittel());	
		this.show = show;
		
		model = new Model();
		table.setModel(model);
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlTop.add(new JLabel("Ledig: "+show.getLedig()));
		pnlTop.add(cmbUsers);
		content.add(pnlTop, BorderLayout.NORTH);
		
		content.add(new StripedScrollPane(table), BorderLayout.CENTER);		
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);				
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		content.add(pnlButtons, BorderLayout.SOUTH);		
		
		table.setEditor(new Editor());		
		table.setRenderer(new Renderer());
		table.configureColumn(0, "Kategori", 200);
		table.configureColumn(1,"Antall", 60);

		// Every count starts at zero, so OK stays off until an edit makes updateEnabled accept the
		// total.
		btnOK.setEnabled(false);
		
		// Lists the current partner's users whose inaktiv flag is null or false.
		userModel = new DXDataObjectComboModel(User.class,
								"select * from ixusers where p_id = ? and (inaktiv is null or inaktiv is false)", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
		cmbUsers.setModel(userModel);
	}
	
	/**
	 * Only the signed sum is checked. A positive total is a sale and must fit in the free count. A
	 * negative total is a correction whose size must not exceed the sold count. Example: rows 3
	 * and -1 give 2, which is checked against getLedig; a lone row of -5 with 4 sold disables OK.
	 */
	private void updateEnabled()
	{
		int total = model.getTotal();

		if (total < 0)
			btnOK.setEnabled(total*-1 <= show.getSolgt());
		else if (total > 0)
			btnOK.setEnabled(total <= show.getLedig());
		else
			btnOK.setEnabled(false);
	}
	
	public void display()
	{
		setSize(400,300);
		GuiUtil.center(this);
		setVisible(true);		
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnOK)
		{
			new RunnableDialog("Registrerer", "Registrerer salg", new RunnableTask() {

				public void run()
				{
					try
					{
						// Failures from either path are shown to the user rather than thrown on.
						if (show.hasSeats())
							performSaleSeats(this);
						else
							performSale();
					}
					catch (Exception e)
					{
						GuiUtil.showError(e);
					}		
				}			
			}, true);			
		}
		
		// Reached for both buttons, so Cancel simply closes the dialog.
		dispose();
	}
	
	/**
	 * Rejects every negative row before anything is written. It then creates the purchase and
	 * items, gathers exactly total free seats, and locks them as SOLD. Finally it creates one
	 * seated ticket per unit and raises the sold count by total.
	 */
	private void performSaleSeats(RunnableTask runnableTask) throws Exception
	{
		for (int i = 0;i < model.data.size();i++)
		{
			Entry entry = model.data.get(i);
			if (entry.antall < 0)
				throw new Exception("Minus-korreksjoner av nummererte forestillinger er foreløpig ikke støttet.");
		}
		
		Map<Long, PurchaseItem> purchaseItemMap = generatedPurchaseAndItems();
		
		// Lås seter
		runnableTask.setMessage("Låser seter");
		int total = model.getTotal();
		LinkedList<Seat> lockingSeats = new LinkedList<Seat>();
		SectionInternalModel.getInstance().getSalVersjon(show);
		// Candidate seats are those whose sete_salg status is 0 for this show.
		List<Seat> seats = DataObject.load(Seat.class, "select Sete.* from Sete, sete_salg where sete_salg.show_id = ? and sete_salg.status = 0 and Sete.id = sete_salg.sete_id", new Object[]{show.getShowID()});
		for (int i = 0;i < seats.size();i++)
		{
			Seat seat = seats.get(i);
			lockingSeats.add(seat);
			// Stops once total seats are collected; if fewer exist, the size check below throws
			// before any lock is attempted.
			if (lockingSeats.size() == total)
				break;
		}
		
		if (lockingSeats.size() != total)
			throw new Exception("Ikke nok ledige seter");
		
		// A false result means the seats could not be locked, so no tickets are created.
		if (!SeatTransaction.lockSeats(lockingSeats, show.getShowID().longValue(), SeatStatus.SOLD, null))
			throw new Exception("Kunne ikke låse seter, prøve igjen.");
		
		// Utfør salg
		runnableTask.setMessage("Gjennomfører salg");
		
		for (int i = 0;i < model.data.size();i++)
		{
			Entry entry = model.data.get(i);
			for (int j = 0;j < entry.antall;j++)
			{
				// Seats are taken from the end of the locked list. The row counts sum to total, so
				// the list is emptied exactly.
				Seat seat = lockingSeats.removeLast();
				TicketVar ticket = new TicketVar(show, entry.category, Connection.getInstance().getAccessToken().getUserID(),
							seat);
				ticket.create(Connection.getInstance().getPartner().getPartnerID(), 
						Connection.getInstance().getAccessToken().getLocationPos(), 
						show.getDato());	
				// Links the ticket to the purchase item stored under this category's standard
				// price ID.
				ticket.setPurchaseItemID(purchaseItemMap.get(entry.category.getStandardPriceID()).getID());
				ticket.save();
			}
		}
		
		show.updateSolgtAntall(total);		
	}
	
	/**
	 * Builds one purchase whose amount is in hundredths, plus one saved item per row, including
	 * rows with count 0. The price is cast to int before multiplying, so a price of 149.5 with
	 * count 2 gives 149*100*2 = 29800. Negative counts lower the amount.
	 */
	private Map<Long, PurchaseItem> generatedPurchaseAndItems() throws DatabaseException
	{
		// Generer nytt kjøp
		Map<Long, PurchaseItem> result = new HashMap<Long, PurchaseItem>();
		int amountInt = 0;
		for (int i = 0;i < model.data.size();i++)
		{
			Entry entry = model.data.get(i);
			amountInt += (entry.antall * (int)entry.category.getPrice() * 100);
		}
		Purchase purchase = Purchase.create(Purchase.class, new Object[] {Connection.getInstance().getPartner().getPartnerID(), amountInt});
		
		for (int i = 0;i < model.data.size();i++)
		{
			Entry entry = model.data.get(i);
			PurchaseItem purchaseItem = DataObject.create(PurchaseItem.class);
			purchaseItem.setShowID(show.getShowID());
			purchaseItem.setCount(entry.antall);
			purchaseItem.setText(entry.category.getTekst());
			purchaseItem.setItemPriceInt((int)entry.category.getPrice() * 100);
			purchaseItem.setPurchaseID(purchase.getId());
			purchaseItem.setPriceCategoryID(entry.category.getStandardPriceID());
			purchaseItem.save();
			// Keyed by standard price ID. If two rows share an ID, the later item replaces the
			// earlier one in the map.
			result.put(entry.category.getStandardPriceID(), purchaseItem);
		}
		
		return result;
	}
	
	/**
	 * The owner is the selected user, or the logged-in user when none is selected. A negative row
	 * creates that many tickets, each flipped with flipAntall. totalt sums the signed counts, so
	 * rows 2 and -1 create 3 tickets and pass 1 to updateSolgtAntall.
	 */
	private void performSale() throws DatabaseException
	{
		int totalt = 0;
		long userId = Connection.getInstance().getAccessToken().getUserID();
		User user = (User) cmbUsers.getSelectedItem();
		if (user != null)
			userId = user.getBrukerID();
		
		Map<Long, PurchaseItem> purchaseItemMap = generatedPurchaseAndItems();
						
		for (int i = 0;i < model.data.size();i++)
		{
			Entry entry = model.data.get(i);
			
			int antall = entry.antall;
			boolean minus = false;
			if (antall < 0)
			{
				minus = true; 
				antall = antall * -1;
			}
			
			for (int j = 0;j < antall;j++)
			{
				TicketVar ticket = new TicketVar(show, entry.category, userId);
				if (minus)
					ticket.flipAntall();
				ticket.create(Connection.getInstance().getPartner().getPartnerID(), 
						Connection.getInstance().getAccessToken().getLocationPos());
				ticket.setPurchaseItemID(purchaseItemMap.get(entry.category.getStandardPriceID()).getID());
				ticket.save();
			}
			totalt += entry.antall;
		}
		
		show.updateSolgtAntall(totalt);
	}
	
	/**
	 * One table row: a price category and the signed count entered for it.
	 */
	private class Entry
	{
		Category category;
		int antall;
		Seat seat;
		
		public Entry(Category category, int antall)
		{
			this.category = category;
			this.antall = antall;
		}
	}

	/**
	 * Left-aligns category text and right-aligns counts.
	 */
	private class Renderer extends DefaultTableCellRenderer
	{

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
			return this;
		}			
	}
	
	/**
	 * Edits counts with a VerifyNumberTextField and keeps its own listener list, as
	 * TableCellEditor requires.
	 */
	private class Editor implements TableCellEditor
	{
		private VerifyNumberTextField txtField = new VerifyNumberTextField();
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		
		public Editor()
		{
			txtField.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			txtField.setText(String.valueOf(value));
			// Selection is deferred until the field is installed, so typing replaces the old
			// number.
			SwingUtilities.invokeLater(new Runnable() {public void run() {txtField.selectAll();}});
			return txtField;
		}

		public Object getCellEditorValue()
		{
			// Integer.valueOf throws NumberFormatException if the text is not a valid int, for
			// example when it is empty.
			return Integer.valueOf(txtField.getText());
		}

		public boolean isCellEditable(EventObject anEvent)
		{
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent)
		{
			// Returning false leaves the row selection unchanged when editing starts.
			return false;
		}

		/**
		 * Never refuses to stop. Listeners are told editing stopped and may then read
		 * getCellEditorValue.
		 */
		public boolean stopCellEditing()
		{
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0;i < listeners.size();i++)
				listeners.get(i).editingStopped(event);
			return true;
		}

		public void cancelCellEditing()
		{
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0;i < listeners.size();i++)
				listeners.get(i).editingCanceled(event);
		}

		public void addCellEditorListener(CellEditorListener l)
		{
			listeners.add(l);
		}
		
		public void removeCellEditorListener(CellEditorListener l)
		{
			listeners.remove(l);
		}

	}

	/**
	 * Holds one Entry per price category of the show, in the order the query returns them.
	 */
	private class Model extends AbstractTableModel
	{
		
		ArrayList<Entry> data = new ArrayList<Entry>();
		public Model()
		{
			// Loading runs off the event thread so the dialog opens without waiting. Until the
			// rows arrive the table is empty and the total is 0.
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<Category> categories = DataObject.load(Category.class, "select * from ixshow_prices where show_id = ?", new Object[]{show.getShowID()});
						// Rows are added on the event thread, so data is only changed there, like
						// the edits in setValueAt.
						SwingUtilities.invokeLater(new Runnable(){
							public void run() {
								for (int i = 0;i  < categories.size();i++)
								{
									Category category = categories.get(i);
									data.add(new Entry(category, 0));
								}	
								fireTableRowsInserted(0, data.size()-1);
							}
						
						});
					} catch (DatabaseException e) {
						// A load failure is shown and the table stays empty.
						GuiUtil.showError(e);

					}
				}				
			}).start();
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{			
			Entry entry = data.get(rowIndex);
			// The value comes from Editor.getCellEditorValue, so it is an Integer.
			Integer antall = (Integer) aValue; 
			entry.antall = antall.intValue();
			fireTableRowsUpdated(rowIndex ,rowIndex);
			// Each edit rechecks whether OK may be pressed.
			updateEnabled();
		}

		public int getRowCount()
		{
			return data.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Entry entry = data.get(rowIndex);
			
			return columnIndex == 0 ? entry.category.getTekst() : Integer.valueOf(entry.antall);
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the count column can be edited.
			return columnIndex == 1;
		}
		
		/**
		 * Signed sum of all rows; for example, counts 3, -1 and 0 give 2.
		 */
		public int getTotal()
		{
			int total = 0;
			for (int i = 0;i < data.size();i++)
			{
				Entry entry = data.get(i);
				total += entry.antall;
			}
			return total;
		}
		
	}
}
