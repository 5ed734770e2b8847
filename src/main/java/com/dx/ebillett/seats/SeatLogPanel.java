/*
 * Shows the seat log of one show as a tree table, grouped per seat, and lets the operator reprint
 * or return the ticket behind a seat's newest sold entry. The constructor loads the log rows and
 * groups them per seat in map. The inner Model turns each seat into one top-level node that holds
 * its newest entry, with older entries as children. Both toolbar actions listen to the table
 * selection and enable themselves through canReprintOrReturn. Reprinting runs on a new thread;
 * returning runs in a RunnableDialog and then puts the resulting log row into the tree through
 * Model.insert.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Reference;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.SeatLog;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.ToolbarPanel;
import com.dx.treetable.AbstractTreeTableModel;
import com.dx.treetable.JTreeTable;
import com.dx.treetable.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class SeatLogPanel extends JPanel
{
	/**
	 * Maps each seat to its log entries, newest first, because the constructor query sorts by time
	 * descending within each seat. LinkedHashMap keeps the seats in the query's order (group name,
	 * then seat number), and Model uses that order for its rows.
	 */
	private LinkedHashMap<Seat, List<SeatLog>> map = new LinkedHashMap<Seat, List<SeatLog>>();
	private DateFormat                         dateFormat;
	private Show                               show;
	private Model                              treeTableModel;
	private JTree                              tree;
	private JTreeTable                         treeTable;

	public SeatLogPanel(Show show) throws DatabaseException
	{
		this(show, null);
	}

	public SeatLogPanel(Show show, ArrayList<Seat> toView) throws DatabaseException
	{
		this.dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
		this.show = show;
		StringBuffer buf = new StringBuffer();

		// A non-empty seat list narrows the query with an in clause; for example seats 4 and 7 add
		// " and sete_log.sete_id in (4,7) ". A null or empty list shows every logged seat of the
		// show.
		if ((toView != null)&&(toView.size() > 0))
		{
			buf.append(" and sete_log.sete_id in (");

			for (int i = 0; i < toView.size(); i++)
			{
				Seat seat = toView.get(i);
				buf.append(seat.getId());

				if (i < toView.size() - 1)
				{
					buf.append(",");
				}
			}
			buf.append(") ");
		}
		// This ordering makes the first entry of each seat's list its newest one, which canPrint,
		// shouldEntryHaveLinks, getStatus and Model all depend on.
		List<SeatLog> logEntries = DataObject.load(SeatLog.class, "select sete_log.* from sete_log, Sete, Seatgroup where sete_log.show_id = ? and sete_log.sete_id = Sete.id and Sete.group_id = Seatgroup.id "+buf.toString()+"order by Seatgroup.name, Sete.number, tidspunkt desc", new Object[] { show.getShowID() });

		for (int i = 0; i < logEntries.size(); i++)
		{
			SeatLog seatLog = logEntries.get(i);
			// Entries are grouped under the Seat instance from SectionInternalModel, so getStatus
			// finds the same key when it looks the seat up again through getSeat.
			Seat seat = SectionInternalModel.getInstance().getSeat(seatLog.getSeatID());
			List<SeatLog> seatLogEntries = map.get(seat);

			if (seatLogEntries == null)
			{
				seatLogEntries = new ArrayList<SeatLog>();
				map.put(seat, seatLogEntries);
			}
			seatLogEntries.add(seatLog);
		}
		setLayout(new BorderLayout());
		// Model reads map in its constructor, so it must be built after the grouping loop above.
		treeTableModel = new Model();
		treeTable = new JTreeTable(treeTableModel, false);
		treeTable.setAutoCreateColumnsFromModel(false);
		treeTable.setAutoResizeMode(JTreeTable.AUTO_RESIZE_OFF);
		// Columns 0 to 3 are location, date, user and status, matching Model.getColumnName.
		// Automatic column creation is off, so these widths are not replaced by columns rebuilt
		// from the model.
		treeTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		treeTable.getColumnModel().getColumn(1).setPreferredWidth(120);
		treeTable.getColumnModel().getColumn(2).setPreferredWidth(60);
		treeTable.getColumnModel().getColumn(3).setPreferredWidth(70);

		tree = treeTable.getTree();
		tree.setShowsRootHandles(true);
		// The root is an empty container node, so it is hidden. Each seat appears as a top-level
		// row, with an expand handle when it has older entries.
		tree.setRootVisible(false);
		((BasicTreeUI) tree.getUI()).setCollapsedIcon(ImageLoader.loadImageIcon("dx", "add.png"));
		((BasicTreeUI) tree.getUI()).setExpandedIcon(ImageLoader.loadImageIcon("dx", "remove.png"));
		tree.setCellRenderer(new TreeRenderer());

		ToolbarPanel toolbarPanel = new ToolbarPanel(new StripedScrollPane(treeTable));
		toolbarPanel.add(new ReprintAction());
		toolbarPanel.add(new ReturnAction());
		add(toolbarPanel, BorderLayout.CENTER);
	}

	/**
	 * Runs on its own thread so the caller is not blocked while the loading dialog shows. The
	 * seat's open ticket is found through getTicketVar and printed alone. Its print counter is
	 * raised and saved only after print returns without throwing. Any exception goes to
	 * MainFrame.showError, and the dialog is disposed in every case.
	 */
	private void printTicket(final long seteID)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				LoadingDialog loadingDialog = new LoadingDialog("Skriver ut billetter");

				try
				{
					TicketVar ticketVar = getTicketVar(seteID);

					if (ticketVar == null)
					{
						MainFrame.showError("Fant ikke billettene", "Fant ikke billettene");
					}
					else
					{
						SectionInternalModel.getInstance().getSeat(ticketVar.getSeatID());
						PrinterManager.getInstance().getPrinter().print(Arrays.asList(new TicketVar[] { ticketVar }));
						ticketVar.updateTimesPrinted();
						ticketVar.save();
					}
				}
				catch (Exception e)
				{
					MainFrame.showError(e);
				}
				finally
				{
					loadingDialog.dispose();
				}
			}
		}).start();
	}

	/**
	 * Returns the one open ticket on the entry's seat through TransactionManager, then updates the
	 * tree without reloading it. It fetches the newest AVAILABLE log row for that seat (highest
	 * id) and hands it, with the old entry, to Model.insert. If that query finds no row,
	 * list.get(0) throws and the catch reports it like any other failure.
	 */
	private void returnTicket(final SeatLog entry)
	{
		new RunnableDialog("Annullerer", "Annulerer billetter", new RunnableTask()
		{
			@SuppressWarnings("unchecked")
			public void run()
			{
				try
				{
					long seteID = entry.getSeatID();
					TicketVar ticketVar = getTicketVar(seteID);

					if (ticketVar == null)
					{
						MainFrame.showError("Fant ikke billettene", "Fant ikke billettene");
					}
					else
					{
						Reference<Boolean> returned = new Reference<Boolean>(false);
						List<Long> ticketNumbers = new ArrayList<Long>(Arrays.asList(new Long[]
						{ ticketVar.getBillettID() }));
						List notRemoved = TransactionManager.getInstance().returnTickets(ticketNumbers, true, returned, null);

						// Tickets that TransactionManager could not return are dropped from
						// ticketNumbers, so the activity log names only those that were returned.
						// With this one-ticket list, a failed return leaves the list empty.
						if ((notRemoved != null)&&(notRemoved.size() > 0))
						{
							ticketNumbers.removeAll(notRemoved);
							MainFrame.showError("Disse billettene ble ikke annulert: " + TextUtil.list(notRemoved), "Feil under annulering");
						}
						ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ticketNumbers));
						List<SeatLog> list = DataObject.load(SeatLog.class, "select * from sete_log where show_id = ? and sete_id = ? and status = ? order by id desc", new Object[]
						{ entry.getShowID(), entry.getSeatID(), SoldSeat.mapStatus(SeatStatus.AVAILABLE) });
						treeTableModel.insert(entry, list.get(0));
						InternalModel.getInstance().reloadShows();

						// After a return, the shows are reloaded, and the hall model for this show
						// is reloaded as well when SalModel has been initialized.
						if (SalModel.isInitialized())
						{
							SalModel.getInstance().reload(show);
						}
					}
				}
				catch (Exception e)
				{
					MainFrame.showError(e);
				}
			}
		}, true);
	}

	/**
	 * Finds the ticket currently held on a seat for this show: only rows with a null status and a
	 * positive antall match. When several match, the first row returned is used; when none match
	 * it returns null, which both callers report as not found.
	 */
	private TicketVar getTicketVar(long seteID) throws DatabaseException
	{
		List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.status is null and ixshow_tickets.antall > 0 and ixshow_tickets.sete_id = ?", new Object[]
		{ show.getShowID(), seteID });

		if ((tickets == null)||(tickets.size() == 0))
		{
			return null;
		}
		return tickets.get(0);
	}

	public Set<Seat> getSeats()
	{
		return map.keySet();
	}

	/**
	 * True only for a seat's newest entry whose status equals the sold code. A seat that is not in
	 * map throws NullPointerException, because its list is null.
	 */
	@SuppressWarnings("unused")
	public boolean canPrint(Seat seat, SeatLog logEntry)
	{
		List<SeatLog> entries = map.get(seat);

		return (entries.indexOf(logEntry) == 0)&&(logEntry.getStatus() == SoldSeat.mapStatus(SeatStatus.SOLD));
	}

	@SuppressWarnings("unused")
	public List<SeatLog> getLogEntries(Seat seat)
	{
		return map.get(seat);
	}

	public String formatDate(SeatLog logEntry)
	{
		// Uses the constructor's format: a short date with a medium time in the default locale.
		return dateFormat.format(logEntry.getTime());
	}

	/**
	 * With no group, falls back to the seat number alone; otherwise gives the group name followed
	 * by the seat's own description.
	 */
	public String getSeatDescription(SeatLog entry)
	{
		Seat seat = SectionInternalModel.getInstance().getSeat(entry.getSeatID());
		SeatGroup group = SectionInternalModel.getInstance().getGroup(seat);

		if (group == null)
		{
			return "Sete " + seat.getNumber();
		}
		return group.getName() + ", " + seat.getSeatDescription();
	}

	/**
	 * Applies the same test as canPrint, but to a list the caller supplies and by comparing mapped
	 * SeatStatus values.
	 */
	@SuppressWarnings("unused")
	public boolean shouldEntryHaveLinks(List<SeatLog> entries, SeatLog logEntry)
	{
		return ((SoldSeat.mapStatus(logEntry.getStatus()) == SeatStatus.SOLD)&&(entries.indexOf(logEntry) == 0));
	}

	@SuppressWarnings("unchecked")
	public boolean canReprintOrReturn(int row)
	{
		// A row of -1 (no selection) or a row past the end gives no path, so the result is false.
		TreePath path = tree.getPathForRow(row);

		if (path != null)
		{
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();

			// Only the newest entry of a seat (a direct child of the root) can be acted upon
			if ((treeNode != null)&&(treeNode.getParent() == treeTableModel.getRoot()))
			{
				SeatLog entry = (SeatLog) treeNode.getUserObject();
				return entry.getStatus() == SoldSeat.mapStatus(SeatStatus.SOLD);
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public String getStatus(SeatLog logEntry)
	{
		// The list is newest first, so index + 1 is the entry logged just before this one.
		List<SeatLog> entries = map.get(SectionInternalModel.getInstance().getSeat(logEntry.getSeatID()));

		switch (SoldSeat.mapStatus(logEntry.getStatus()))
		{
			// An AVAILABLE entry is labelled by the entry it followed. For entries [AVAILABLE,
			// SOLD], index is 0 and entries.get(1) is SOLD, so the label is "Annullert"; after
			// RESERVED it is "Frigitt"; the oldest entry, or one after any other status, is
			// "Ledig".
			case AVAILABLE:
				int index = entries.indexOf(logEntry);

				if (index + 1 == entries.size())
				{
					return "Ledig";
				}
				else
				{
					SeatLog previousEntry = entries.get(index + 1);

					if (SoldSeat.mapStatus(previousEntry.getStatus()) == SeatStatus.SOLD)
					{
						return "Annullert";
					}
					else if (SoldSeat.mapStatus(previousEntry.getStatus()) == SeatStatus.RESERVED)
					{
						return "Frigitt";
					}
					return "Ledig";
				}

			case REMOVED:
				return "Fjernet";

			case RESERVED:
				return "Reservert";

			case SOLD:
				return "Solgt";

			default:
				return "Ukjent";
		}
	}

	/**
	 * A two-level tree over map: the hidden root, one child per seat that carries its newest
	 * SeatLog, and under it that seat's older entries, newest first. The nodes are built once in
	 * the constructor, and insert is the only later change.
	 */
	private class Model extends AbstractTreeTableModel
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();

		public Model()
		{
			setRoot(root);
			Set<Seat> seats = map.keySet();
			Iterator<Seat> iterator = seats.iterator();

			while (iterator.hasNext())
			{
				Seat seat = iterator.next();
				List<SeatLog> entries = map.get(seat);
				// entries.get(0) always exists, because map only holds lists that had an entry
				// added when they were created.
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(entries.get(0));
				root.add(node);

				for (int i = 1; i < entries.size(); i++)
				{
					SeatLog seatLog = entries.get(i);
					node.add(new DefaultMutableTreeNode(seatLog));
				}
			}
		}

		public int getColumnCount()
		{
			return 4;
		}

		@SuppressWarnings("unchecked")
		public boolean isCellEditable(Object node, int column)
		{
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;

			// Reports as editable only the top-level sold rows, the same rows for which
			// canReprintOrReturn enables the actions.
			return (treeNode.getParent() == root)&&(((SeatLog) treeNode.getUserObject()).getStatus() == SoldSeat.mapStatus(SeatStatus.SOLD));
		}

		public String getColumnName(int column)
		{
			switch (column)
			{
				case 0:
					return "Plassering";

				case 1:
					return "Dato";

				case 2:
					return "Bruker";
			}
			return "Status";
		}

		@SuppressWarnings("unchecked")
		public Class getColumnClass(int column)
		{
			// JTreeTable treats the column whose class is TreeTableModel as the tree column, so
			// column 0 is drawn by the JTree and TreeRenderer.
			return (column == 0 ? TreeTableModel.class : String.class);
		}

		@SuppressWarnings("unchecked")
		public Object getValueAt(Object node, int column)
		{
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;

			// The root has no SeatLog, so it shows empty text in every column.
			if (treeNode == root)
			{
				return "";
			}
			SeatLog entry = (SeatLog) treeNode.getUserObject();

			switch (column)
			{
				case 0:
					// The location appears only on the seat's top row; older entries under it
					// leave this column blank.
					return (treeNode.getParent() == root ? getSeatDescription(entry) : "");

				case 1:
					return formatDate(entry);

				case 2:
					return entry.getUsername();
			}
			return getStatus(entry);
		}

		// Puts the new entry at the top of the seat and moves the previous top entry down as its first child
		@SuppressWarnings("unchecked")
		public void insert(SeatLog entry, SeatLog seatLog)
		{
			// Matches on equals against each top-level user object. The matched node keeps its
			// position i and its existing children, takes the new entry, and gets the previous
			// entry as child 0, so the seat's entries stay newest first. Two events are fired:
			// inserted for the new child and changed for the relabelled seat row.
			for (int i = 0; i < root.getChildCount(); i++)
			{
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) root.getChildAt(i);

				if (treeNode.getUserObject().equals(entry))
				{
					Object userObject = treeNode.getUserObject();
					treeNode.setUserObject(seatLog);
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(userObject);
					treeNode.insert(newNode, 0);
					fireTreeNodesInserted(this, new Object[]
					{ root, treeNode }, new int[]
					{ 0 }, new Object[]
					{ newNode });
					fireTreeNodesChanged(this, new Object[]
					{ root }, new int[]
					{ i }, new Object[]
					{ treeNode });
				}
			}
		}
	}

	private class TreeRenderer extends DefaultTreeCellRenderer
	{
		@SuppressWarnings("unchecked")
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// The tree draws no node icons. Text comes from Model column 0, so older entries show
			// blank, and the root, which has no user object, keeps the default text.
			setIcon(null);

			if (treeNode.getUserObject() != null)
			{
				setText(treeTableModel.getValueAt(value, 0).toString());
			}
			return this;
		}
	}

	private class ReprintAction extends GenericAction implements ListSelectionListener
	{
		public ReprintAction()
		{
			super("Skriv ut", "Skriv ut billett p\u00e5 nytt", ImageLoader.loadImageIcon("dx", "print.png"));
			setEnabled(false);
			treeTable.getSelectionModel().addListSelectionListener(this);
		}

		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent e)
		{
			// Assumes the selected row has a path. The action is enabled only when
			// canReprintOrReturn found one for the current selection.
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) tree.getPathForRow(treeTable.getSelectedRow()).getLastPathComponent();

			if (treeNode != null)
			{
				printTicket(((SeatLog) treeNode.getUserObject()).getSeatID());
			}
		}

		public void valueChanged(ListSelectionEvent e)
		{
			// Enablement is recomputed only once the selection settles. ReturnAction runs the same
			// check on the same selection model, so both buttons switch on and off together.
			if (!e.getValueIsAdjusting())
			{
				setEnabled(canReprintOrReturn(treeTable.getSelectedRow()));
			}
		}
	}

	private class ReturnAction extends GenericAction implements ListSelectionListener
	{
		public ReturnAction()
		{
			super("Annuller", "Annuller billett", ImageLoader.loadImageIcon("dx", "undo.png"));
			setEnabled(false);
			treeTable.getSelectionModel().addListSelectionListener(this);
		}

		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent e)
		{
			// Like ReprintAction, relies on canReprintOrReturn having enabled this action for a
			// row that has a path.
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) tree.getPathForRow(treeTable.getSelectedRow()).getLastPathComponent();

			if (treeNode != null)
			{
				returnTicket((SeatLog) treeNode.getUserObject());
			}
		}

		public void valueChanged(ListSelectionEvent e)
		{
			if (!e.getValueIsAdjusting())
			{
				setEnabled(canReprintOrReturn(treeTable.getSelectedRow()));
			}
		}
	}
}
