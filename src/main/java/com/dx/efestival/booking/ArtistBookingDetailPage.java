/*
 * Shows and edits the room bookings for the selected artist within the open project's order. The
 * left table lists bookings and the right side shows a form and a second table of the guests on
 * the chosen booking. Guest bookings are loaded as one row per guest and grouped into one Entry
 * per booking, and artist bookings each become a single Entry. Edits in the form and guest table
 * are tracked by Change objects and saved when the selection moves on, after the user confirms.
 * Drag and drop moves guests between bookings with database inserts and deletes on background
 * threads, and DatabaseWatcher callbacks keep both table models in step.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxChange;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXTable;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ArtistBookingDetailPage extends JPanel implements DetailPage<Artist>, ListSelectionListener, ChangeListener {
	/**
	 * Short locale date style, used by Model.getValueAt to render the from and to dates.
	 */
	private DateFormat dateFormat;
	/**
	 * Rows of the left table, one Entry per booking; row indexes here are model indexes, so view
	 * rows must go through getOrigRow first.
	 */
	private Model model;
	private SearchAndSortTable table;
	/**
	 * Listeners told by change() whenever any tracked field or the guest model reports an edit.
	 */
	private ArrayList<ChangeListener> changeListeners;
	private JTextField txtSearch;
	private EfestivalWindow window;
	private JPanel main;
	private JCheckBox smoke;
	private JTextArea note;
	private JTextField type;
	private JTextField txtBeds;
	/**
	 * txtAntall and txtPrice are created in $$$setupUI$$$; reload makes them editable only for
	 * artist bookings.
	 */
	private VerifyNumberTextField txtAntall;
	private VerifyNumberTextField txtPrice;

	{
		// Instance initializers run after super() and before the constructor body, so main, smoke,
		// note, type, txtBeds, txtAntall and txtPrice already exist when the constructor adds main
		// to a layout and wraps the fields in Change trackers.
		$$$setupUI$$$();
	}

	public ArtistBookingDetailPage() {
		super(new SplitLayout(false, 400));
		dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		model = new Model();
		// Tooltip override: for view column 2 it shows the full joined names of the hovered Entry,
		// since that text can be too long for its cell.
		table = new SearchAndSortTable(model) {
			@Override
			public String getToolTipText(MouseEvent event) {
				// Hit-testing gives a view row, which is mapped back with getOrigRow because
				// sorting and filtering reorder the view.
				int row = GuiUtil.getRowForY(this, event.getY());
				int col = GuiUtil.getColumnForX(this, event.getX());
				if (row >= 0 && col == 2) {
					return ArtistBookingDetailPage.this.model.get(getOrigRow(row)).getNames();
				}
				return null;
			}
		};
		changeListeners = new ArrayList<ChangeListener>();
		txtSearch = new JTextField();
		changes = new ArrayList<Change>();
		// -1 means no booking has been selected yet; valueChanged later stores the model row of
		// the booking being left so saveValues knows which Entry to write into.
		lastSelectedRow = -1;

		JPanel pnlLeft = new JPanel(new BorderLayout());
		pnlLeft.add(txtSearch, BorderLayout.NORTH);
		pnlLeft.add(new StripedScrollPane(table));
		// Left pane holds the search field above the booking table; the right pane holds the form
		// and the guest table.
		add(pnlLeft, "LEFT");

		JPanel pnlRight = new JPanel(new SplitLayout(true, 200));
		add(pnlRight, "RIGHT");
		pnlRight.add(main, "LEFT");

		// Guest table of the selected booking, with a renderer and editor for the price and bill
		// columns and a delete capability through PersonRemoveProxy.
		bookingPersonModel = new BookingPersonModel();
		bookingPersonTable = new DXTable(bookingPersonModel);
		bookingPersonTable.setRenderer(new PersonBookingRenderer());
		bookingPersonTable.setEditor(new Editor());
		Proxies.applyCapabilities(bookingPersonTable, new PersonRemoveProxy());

		// getToolTipText on the table is only consulted once the component is registered with the
		// shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(table);
		// Column order here must match the cases in Model.getValueAt, which returns place, from,
		// to, price, count and names for indexes 0 to 5.
		table.configureColumn(0, "Sted", 120);
		table.configureColumn(1, "Fra", 60);
		table.configureColumn(2, "Til", 60);
		table.configureColumn(3, "Pris", 40, SwingConstants.RIGHT);
		table.configureColumn(4, "Ant", 30, SwingConstants.RIGHT);
		table.configureColumn(5, "Gjester", 190);
		// SpeedFilter reads txtSearch each time; the document listener below re-runs filtering on
		// every keystroke so the table follows the typed text.
		table.addFilter(new SpeedFilter());
		table.setRenderer(new Renderer());

		pnlRight.add(new StripedScrollPane(bookingPersonTable), "RIGHT");

		txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				table.updateFiltering();
			}
		});
		// The booking table only receives drops: its drag method returns null, and its drop
		// methods add guests to the booking under the cursor.
		table.setDropTarget(new DXDropTarget(table));
		table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop((DataFlavor) null, EfestivalDataFlavors.PERSON_DATA_FLAVOR) {
			// Single-object drop. The object is either a Person or a PersonBooking dragged from
			// the guest table. Artist bookings refuse drops. A room already at capacity asks
			// first: with 2 beds and 2 guests, 2 >= 2 triggers the prompt. The insert runs on a
			// new thread and true is returned as soon as it starts, before the row exists.
			public boolean drop(Point location, DataFlavor flavor, Object object) {
				int row = GuiUtil.getRowForY(table, location.y);
				if (row >= 0) {
					final Entry entry = model.get(table.getOrigRow(row));
					if(entry.isArtist) {
						return false;
					}
					boolean doIt = true;
					if (entry.persons.size() >= entry.beds) {
						doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
								"Dette rommet er allerede fullt. Vil du fortsette?", "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
					}
					if (doIt) {
						new Thread(new Runnable() {
							public void run() {
								try {
									// A plain Person is linked by id only, while a PersonBooking
									// also carries its price and bill flag, so a guest moved from
									// another booking keeps those values.
									if (object instanceof Person) {
										Database.execute("insert into rombooking_person (person_id, rombooking_id) values (?,?)",
												((Person) object).getId(),
												entry.bookingID);
									} else {
										PersonBooking personBooking = (PersonBooking) object;
										Database.execute("insert into rombooking_person (person_id, rombooking_id, pris, faktureres) values (?,?,?,?)",
												personBooking.getPersonID(),
												entry.bookingID,
												personBooking.getPrice(),
												personBooking.isBill());
									}
									// Asks the watcher to reload BookingDetail data, so registered
									// containers such as Model are told about the new guest row.
									DatabaseWatcher.getInstance().reload(BookingDetail.class);
								} catch (DatabaseException e) {
									GuiUtil.showError(e);
								}
							}
						}).start();
						return true;
					}
				}
				return false;
			}

			// List drop. The capacity check counts existing guests plus incoming ones: with 3
			// beds, 1 guest and 2 dropped, 1 + 2 >= 3 asks for confirmation.
			public boolean drop(Point location, DataFlavor flavor, final List list) {
				int row = GuiUtil.getRowForY(table, location.y);
				if (row >= 0) {
					final Entry entry = model.get(table.getOrigRow(row));
					if(entry.isArtist) {
						return false;
					}
					boolean doIt = true;
					if (entry.persons.size() + list.size() >= entry.beds) {
						doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
								"Rommet vil bli overfylt. Vil du fortsette?", "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
					}
					if (doIt) {
						new Thread(new Runnable() {
							public void run() {
								try {
									for (int i = 0; i < list.size(); i++) {
										Person p = (Person)list.get(i);
										Database.execute("insert into rombooking_person (person_id, rombooking_id) values (?,?)",
												p.getId(),
												entry.bookingID);
									}
									DatabaseWatcher.getInstance().reload(model);
								} catch (DatabaseException e) {
									GuiUtil.showError(e);
								}
							}
						}).start();
						return true;
					}
				}
				return false;
			}

			// The booking table never exports data.
			public Object drag(JComponent c, DataFlavor flavor) {
				return null;
			}

			@Override
			public void exportDone(JComponent source, Transferable data, int action) {
				super.exportDone(source, data, action);
			}
		}));
		bookingPersonTable.configureColumn(0, "Fornavn", 120);
		bookingPersonTable.configureColumn(1, "Etternavn", 120);
		bookingPersonTable.configureColumn(2, "Pris", 70);
		bookingPersonTable.configureColumn(3, "Faktureres", 60);
		bookingPersonTable.configureColumn(4, "Mobilnummer", 80);
		bookingPersonTable.configureColumn(5, "Epost", 200);
		bookingPersonTable.setDragEnabled(true);
		// The guest table only exports: its drop returns false and its drag hands out the selected
		// PersonBooking objects.
		bookingPersonTable.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop(EfestivalDataFlavors.PERSON_DATA_FLAVOR, (DataFlavor) null) {
			public boolean drop(Point location, DataFlavor flavor, Object object) {
				return false;
			}

			// One selected row is exported as the PersonBooking itself and several as an
			// ArrayList, which selects between the two drop overloads on the receiving side.
			public Object drag(JComponent c, DataFlavor flavor) {
				if (c == bookingPersonTable) {
					if (bookingPersonTable.getSelectedRowCount() == 1) {
						return bookingPersonModel.get(bookingPersonTable.getSelectedRow());
					} else if (bookingPersonTable.getSelectedRowCount() > 1) {
						ArrayList list = new ArrayList();
						int[] rows = bookingPersonTable.getSelectedRows();
						for (int i = 0; i < rows.length; i++) {
							int row = rows[i];
							list.add(bookingPersonModel.get(row));
						}
						return list;
					}
				}
				return null;
			}

			// After a completed move, the dragged guests are removed from this booking. The
			// selection is read again here, so it must still match what drag exported. Rows leave
			// the guest model at once on the Swing thread, and the database delete follows on a
			// background thread.
			@Override
			public void exportDone(JComponent source, Transferable data, int action) {
				if (action != TransferHandler.NONE) {
					final ArrayList<PersonBooking> list = new ArrayList<PersonBooking>();
					if (bookingPersonTable.getSelectedRowCount() == 1) {
						PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
						list.add(personBooking);
					} else if (bookingPersonTable.getSelectedRowCount() > 1) {
						int[] rows = bookingPersonTable.getSelectedRows();
						for (int i = 0; i < rows.length; i++) {
							int row = rows[i];
							list.add(bookingPersonModel.get(row));
						}
					}
					bookingPersonModel.removeAll(list);
					// The source booking is captured on the Swing thread before the worker starts,
					// because the table selection may change while the worker runs.
					final Entry bookingEntry = model.get(table.getOrigSelectedRow());
					new Thread(new Runnable() {
						public void run() {
							// Builds the IN list from the person ids, e.g. ids 7 and 9 give "7,9",
							// with no comma after the last id.
							StringBuffer whereBuf = new StringBuffer();
							for (int i = 0; i < list.size(); i++) {
								PersonBooking personBooking = list.get(i);
								whereBuf.append(personBooking.getPersonID());
								if(i < list.size() - 1) {
									whereBuf.append(",");
								}
							}
							try {
								Database.execute(String.format("delete from rombooking_person where rombooking_id = ? and person_id in (%s)", whereBuf.toString()),
										bookingEntry.bookingID);
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}).start();
				}
			}
		}));
		// Selection changes drive valueChanged, which saves or discards pending edits and then
		// fills the form.
		table.getSelectionModel().addListSelectionListener(this);
		// Each tracker reports to this page through change(), and isChanged scans this list, so a
		// tracked field must be added here to count as unsaved.
		changes.add(new TxtChange(note, this));
		changes.add(new CheckboxChange(smoke, this));
		changes.add(new TxtChange(txtAntall, this));
		changes.add(new TxtChange(txtPrice, this));
		// The guest model is both a change source forwarding to this page and an entry in changes,
		// so its pending cell edits count as unsaved.
		bookingPersonModel.addChangeListener(this);
		changes.add(bookingPersonModel);
		// Gives the booking table a delete capability backed by DeleteBookingProxy.
		Proxies.applyCapabilities(table, new DeleteBookingProxy());
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Starts an asynchronous reload of the booking list for the artist; a null artist or no open
	 * project leaves the list empty.
	 */
	public void select(Artist artist) {
		model.load(artist);
	}

	/**
	 * Writes the form back into the Entry at lastSelectedRow, the booking being left rather than
	 * the new selection. Guest edits are saved first, then the booking row is updated with the
	 * form values.
	 */
	public void saveValues() throws DatabaseException {
		Entry entry = model.get(lastSelectedRow);
		entry.smoke = smoke.isSelected();
		entry.note = note.getText();
		entry.antall = txtAntall.getValue().intValue();
		entry.price = txtPrice.getValue().floatValue();
		bookingPersonModel.saveValues();
		entry.save();
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Overnatting";
	}

	public String getAdditionalInformation() {
		// Row count suffix, e.g. 3 bookings give "(3)"; an empty list gives null.
		int count = model.getRowCount();
		return count > 0 ? String.format("(%d)", count) : null;
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	private BookingPersonModel bookingPersonModel;
	private DXTable bookingPersonTable;
	private ArrayList<Change> changes;
	private int lastSelectedRow;

	/**
	 * True as soon as any tracker reports a change, scanning in the order they were added.
	 */
	public boolean isChanged() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			if(change.isChanged()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets every tracker so the current values become the new baseline.
	 */
	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			change.clearChanges();
		}
	}

	public void addChangeListener(ChangeListener changeListener) {
		changeListeners.add(changeListener);
	}

	public void removeChangeListener(ChangeListener changeListener) {
		changeListeners.remove(changeListener);
	}

	public void cleanup() {
	}

	public void changed(Artist object) {
	}

	/**
	 * Ignores intermediate events while the selection is still adjusting. With unsaved edits the
	 * user chooses: yes saves through a RunnableDialog and reloads the form on the Swing thread
	 * afterwards, no discards them by reloading. The model row is then recorded in lastSelectedRow
	 * for the next change.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			if (isChanged()) {
				if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Endringer er gjort, vil du lagre?", "Lagre", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask() {
						public void run() {
							try {
								saveValues();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										reload();
									}
								});
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}, true);
				} else {
					reload();
				}
			} else {
				reload();
			}
			lastSelectedRow = table.getOrigSelectedRow();
		}
	}

	/**
	 * Fills the form from the selected booking. Price and count are editable only for artist
	 * bookings, because a guest booking's count comes from its guests. The guest table loads the
	 * booking's guests, or nothing when the id is -1.
	 */
	private void reload() {
		if(table.getSelectedRow() >= 0) {
			Entry entry = model.get(table.getOrigSelectedRow());
			note.setText(entry.note);
			smoke.setSelected(entry.smoke);
			type.setText(entry.type);
			txtBeds.setText(String.valueOf(entry.beds));
			txtPrice.setValue(entry.price);
			txtAntall.setValue(entry.antall);
			txtPrice.setEditable(entry.isArtist);
			txtAntall.setEditable(entry.isArtist);
			bookingPersonModel.load(entry.bookingID);
		} else {
			note.setText("");
			smoke.setSelected(false);
			type.setText("");
			txtBeds.setText("");
			bookingPersonModel.load(-1);
		}
		// Clearing last means values set here by code are not reported as unsaved edits.
		clearChanges();
	}

	/**
	 * Forwards any tracker's change to the page's listeners with this page as the source,
	 * whichever tracker fired.
	 */
	public void change(Change change) {
		for (int i = 0; i < changeListeners.size(); i++) {
			ChangeListener changeListener = changeListeners.get(i);
			changeListener.change(this);
		}
	}

	/**
	 * Paints overbooked rows red, e.g. a count of 3 in a room with 2 beds. Other rows get the
	 * normal or selection colour back, which is needed because one renderer component is reused
	 * for every cell.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setHorizontalAlignment(column == 2 || column == 3 ? RIGHT : LEFT);
			if(model.get(((SearchAndSortTable) table).getOrigRow(row)).isOverBooked()) {
				setForeground(Color.red);
			} else {
				setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			}
			return this;
		}
	}

	/**
	 * Case-insensitive substring match on the joined names of each Entry, e.g. "ola" matches
	 * "Ola,Kari". Blank or whitespace-only search text matches every row. The row passed in is a
	 * model index, so model.get is used directly.
	 */
	private class SpeedFilter implements TableSearchFilter {
		public boolean matches(int row, SearchAndSortTableModel model) {
			String txt = txtSearch.getText().trim().toLowerCase();
			if (txt.length() > 0) {
				Entry entry = ArtistBookingDetailPage.this.model.get(row);
				return entry.getNames().toLowerCase().contains(txt);
			} else {
				return true;
			}
		}
	}

	/**
	 * One Entry per booking. The DataObjectContainer callbacks apply watcher changes on the Swing
	 * thread through invokeLater.
	 */
	private class Model extends DXAbstractTableModel<Entry> implements DataObjectContainer {

		public int getColumnCount() {
			return 6;
		}


		/**
		 * Clears the rows and drops the watcher registration of the previous artist before
		 * loading. It needs an open project for the order id. Both queries run on a new thread:
		 * guest bookings reached through artist_person and rombooking_person, then bookings linked
		 * to the artist directly.
		 */
		public void load(final Artist artist) {
			clear();
			DatabaseWatcher.getInstance().release(this);
			if(artist != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
				final long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
				new Thread(new Runnable() {
					public void run() {
						try {
							List<BookingDetail> result = DataObject.load(BookingDetail.class, Model.this,
									"select distinct rombooking.id, overnattingssted.navn as overnattingssted, person.id as person_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar, rom.type, rom.plasser, person.fornavn, person.etternavn, rombooking.fra, rombooking.til from person, romtildeling, artist_person, overnattingssted, rombooking, rom, rombooking_person where artist_person.artist_id = ? and romtildeling.ordre_id = ? and artist_person.person_id = person.id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking.id = rom.rombooking_id and rombooking.id = rombooking_person.rombooking_id and person.id = rombooking_person.person_id order by fra, rombooking.id",
									artist.getId(), ordreID);
							ArrayList<Entry> entries = new ArrayList<Entry>();
							// Groups the one-row-per-guest result by booking id, e.g. rows for
							// booking 5 with two guests and booking 8 with one give two lists of
							// sizes 2 and 1. Entries are then built in HashMap key order, not in
							// the query's order by date.
							HashMap<Long,List<BookingDetail>> map = new HashMap<Long, List<BookingDetail>>();
							for (int i = 0; i < result.size(); i++) {
								BookingDetail object = result.get(i);
								List<BookingDetail> list = map.get(object.getId());
								if(list == null) {
									list = new ArrayList<BookingDetail>();
									map.put(object.getId(), list);
								}
								list.add(object);
							}
							Set<Long> keys = map.keySet();
							for(Iterator<Long> iterator = keys.iterator(); iterator.hasNext(); ) {
								Long key = iterator.next();
								List<BookingDetail> list = map.get(key);
								if (list != null && list.size() > 0) {
									BookingDetail detail = list.get(0);
									entries.add(new Entry(detail.getId(), detail.getFrom(), detail.getTo(),
											detail.isSmoke(), detail.isBill(), detail.getPrice(), detail.getNote(),
											detail.getType(), detail.getBeds(), list, detail.getHotell()));
								}
							}
							// Each artist booking row becomes its own Entry marked as an artist
							// booking, with the artist's name as its names text and its stored
							// count.
							List<BookingDetailArtist> artists = DataObject.load(BookingDetailArtist.class,
										"select distinct rombooking.id, overnattingssted.navn as overnattingssted, rombooking.antall, artist.id as artist_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar, rom.type, rom.plasser, artist.navn, rombooking.fra, rombooking.til from artist, overnattingssted, romtildeling, rombooking, rom, rombooking_artist where artist.id = ? and romtildeling.ordre_id = ? and romtildeling.overnattingssted_id = overnattingssted.id and rom.romtildeling_id = romtildeling.id and rombooking.id = rom.rombooking_id and rombooking.id = rombooking_artist.rombooking_id and artist.id = rombooking_artist.artist_id order by fra, rombooking.id",
										artist.getId(), ordreID);
							for (int i = 0; i < artists.size(); i++) {
								BookingDetailArtist detail = artists.get(i);
								entries.add(new Entry(detail.getId(), detail.getFrom(), detail.getTo(),
										detail.isSmoke(), detail.isBill(), detail.getPrice(), detail.getNote(),
										detail.getType(), detail.getBeds(), detail.getAntall(), detail.getName(), detail.getHotell()));
							}
							// Rows are added and the window title refreshed on the Swing thread,
							// since the table model is read by Swing.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									addAll(entries);
									window.updateTitle(ArtistBookingDetailPage.this);
								}
							});
						} catch(DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		/**
		 * A zero price shows as an empty cell; other prices are cut to whole numbers with a ",-"
		 * suffix, e.g. 1250.7 gives "1250,-".
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			switch(columnIndex) {
				case 0: return entry.hotell;
				case 1: return dateFormat.format(entry.from);
				case 2: return dateFormat.format(entry.to);
				case 3: return entry.price == 0.0f ? null : String.format("%d,-", (int)entry.price);
				case 4: return entry.antall;
				default:
					return entry.getNames();
			}
		}

		/**
		 * Linear search for the Entry with the detail's booking id; returns -1 when that booking
		 * is not listed.
		 */
		private int findIndex(BookingDetail object) {
			long id = object.getId();
			for (int i = 0; i < data.size(); i++) {
				Entry entry = data.get(i);
				if(entry.bookingID == id) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Each removed BookingDetail stands for one guest on a booking. Entry.remove drops that
		 * guest and returns true once no guests remain, and only then is the row deleted;
		 * otherwise the row is just repainted. Objects of other types are skipped.
		 */
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						if(objects.get(i) instanceof BookingDetail) {
							BookingDetail object = (BookingDetail)objects.get(i);
							int index = findIndex(object);
							if(index >= 0) {
								Entry entry = data.get(index);
								if(entry.remove(object)) {
									data.remove(index);
									fireTableRowsDeleted(index, index);
								} else {
									fireTableRowsUpdated(index, index);
								}
							}
						}
					}
					window.updateTitle(ArtistBookingDetailPage.this);
				}
			});
		}

		/**
		 * A detail for a listed booking updates that Entry and re-puts its guest. A detail for an
		 * unknown booking becomes a new one-guest Entry appended as the last row.
		 */
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						if(objects.get(i) instanceof BookingDetail) {
							BookingDetail object = (BookingDetail)objects.get(i);
							int index = findIndex(object);
							if(index >= 0) {
								Entry entry = data.get(index);
								entry.changed(object);
								fireTableRowsUpdated(index, index);
							} else {
								data.add(new Entry(object.getId(), object.getFrom(), object.getTo(),
										object.isSmoke(), object.isBill(), object.getPrice(), object.getNote(),
										object.getType(), object.getBeds(), Arrays.asList(object), object.getHotell()));
								fireTableRowsInserted(data.size() - 1, data.size() -1);
							}
						}
						window.updateTitle(ArtistBookingDetailPage.this);
					}
				}
			});
		}

		/**
		 * Only bookings already in the table are updated; unknown booking ids are ignored here.
		 */
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						if(objects.get(i) instanceof BookingDetail) {
							BookingDetail object = (BookingDetail)objects.get(i);
							int index = findIndex(object);
							if(index >= 0) {
								Entry entry = data.get(index);
								entry.changed(object);
								fireTableRowsUpdated(index, index);
							}
						}
					}
					window.updateTitle(ArtistBookingDetailPage.this);
				}
			});
		}
	}

	/**
	 * A booking row of one of two kinds: a guest booking, whose persons map holds the guests keyed
	 * by person id, or an artist booking with isArtist set, fixed names text and a stored count.
	 */
	private class Entry {
		long bookingID;
		Date from;
		Date to;
		boolean smoke;
		boolean bill;
		float price;
		String note;
		private String type;
		private int beds;
		private String hotell;
		/**
		 * Cached comma-joined names; null means getNames rebuilds it from persons on the next
		 * call.
		 */
		String personsNames = null;
		/**
		 * Keyed by person id, so the same guest appearing in several rows is stored once.
		 */
		HashMap<Long, String> persons = new HashMap<Long, String>();
		int antall = 0;
		boolean isArtist = false;

		private Entry(long bookingID, Date from, Date to, boolean smoke, boolean bill, float price, String note, String type, int beds, List<BookingDetail> gjester, String hotell) {
			this.bookingID = bookingID;
			this.from = from;
			this.to = to;
			this.smoke = smoke;
			this.bill = bill;
			this.price = price;
			this.note = note;
			this.type = type;
			this.beds = beds;
			this.hotell = hotell;
			for (int i = 0; i < gjester.size(); i++) {
				BookingDetail detail = gjester.get(i);
				persons.put(detail.getPersonID(), detail.getName());
			}
			// The count equals the number of grouped rows for this booking.
			antall = gjester.size();
		}

		/**
		 * Artist booking: persons stays empty and personsNames is preset, so getNames returns the
		 * artist name without rebuilding it.
		 */
		private Entry(long bookingID, Date from, Date to, boolean smoke, boolean bill, float price, String note, String type, int beds, int antall, String artist, String hotell) {
			this.bookingID = bookingID;
			this.from = from;
			this.to = to;
			this.smoke = smoke;
			this.bill = bill;
			this.price = price;
			this.note = note;
			this.type = type;
			this.beds = beds;
			this.personsNames = artist;
			this.antall = antall;
			this.hotell = hotell;
			this.isArtist = true;
		}

		/**
		 * Persists the editable booking fields for this booking id.
		 */
		public void save() throws DatabaseException {
			Database.execute("update rombooking set royk = ?, faktureres = ?, kommentar = ?, pris = ?, antall = ? where id = ?",
					smoke, bill, note, price, antall, bookingID);
		}

		/**
		 * Strictly greater: a room with as many occupants as beds is not overbooked.
		 */
		public boolean isOverBooked() {
			return antall > beds;
		}

		/**
		 * Drops one guest, lowers the count and clears the cached names; true means the booking
		 * has no guests left and the caller removes its row.
		 */
		public boolean remove(BookingDetail object) {
			persons.remove(object.getPersonID());
			personsNames = null;
			antall--;
			return persons.size() == 0;
		}

		public void add(BookingDetail object) {
			persons.put(object.getPersonID(), object.getName());
			antall++;
			personsNames += String.format(",%s", object.getName());
		}

		/**
		 * Refreshes the booking-level fields from the detail and re-puts its guest name. The count
		 * is left unchanged, and the cached names are cleared so they are rebuilt.
		 */
		public void changed(BookingDetail detail) {
			smoke = detail.isSmoke();
			bill = detail.isBill();
			price = detail.getPrice();
			note = detail.getNote();
			persons.remove(detail.getPersonID());
			persons.put(detail.getPersonID(), detail.getName());
			beds = detail.getBeds();
			type = detail.getType();
			personsNames = null;
		}

		/**
		 * Lazily joins the guest names with "," and no spaces, in HashMap value order, and caches
		 * the result until the next change clears it.
		 */
		public String getNames() {
			if(personsNames == null) {
				Collection<String> names = persons.values();
				StringBuffer buf = new StringBuffer();
				for(Iterator<String> iterator = names.iterator(); iterator.hasNext(); ) {
					String name = iterator.next();
					buf.append(name);
					if(iterator.hasNext()) {
						buf.append(",");
					}
				}
				personsNames = buf.toString();
			}
			return personsNames;
		}
	}

	/**
	 * Deletes the selected booking after confirmation. The row leaves the model at once. A worker
	 * then deletes the rombooking_person and rombooking_artist rows before the rombooking row,
	 * marks the room unbooked, and reloads room and room-booking data so other views follow.
	 */
	private class DeleteBookingProxy implements DeleteProxy {
		public boolean canDelete() {
			return table.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return "fjerne";
		}

		public void delete() {
			if(JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
					"Vil du virkelig fjerne denne bookingen?",
					"Fjerne booking", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				final Entry entry = model.get(table.getOrigSelectedRow());
				model.remove(entry);
				new Thread(new Runnable() {
					public void run() {
						try {
							Database.execute("delete from rombooking_person where rombooking_id = ?", entry.bookingID);
							Database.execute("delete from rombooking_artist where rombooking_id = ?", entry.bookingID);
							Database.execute("delete from rombooking where id = ?", entry.bookingID);
							Database.execute("update rom set booked = false where rombooking_id = ?", entry.bookingID);
							DatabaseWatcher.getInstance().reload(RoomBooking.class);		
							DatabaseWatcher.getInstance().reload(Room.class);							
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public String getDeleteDescription() {
			Entry entry = model.get(table.getOrigSelectedRow());
			// Uses the cached names field directly rather than getNames.
			return "booking for " + entry.personsNames;
		}
	}

	/**
	 * Renders numbers as whole numbers and zero as blank, e.g. a price of 350.5 shows as 350.
	 * Column 3 is drawn as a centred checkbox that takes the label's opacity and background, so
	 * the selection highlight still shows.
	 */
	private class PersonBookingRenderer extends DefaultTableCellRenderer {
		private JCheckBox box = new JCheckBox();
		private PersonBookingRenderer() {
			box.setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value instanceof Number) {
				value = ((Number) value).intValue();
				if (((Integer) value).intValue() == 0) {
					value = "";
				}
			}
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 3) {
				box.setSelected((Boolean) value);
				box.setOpaque(isOpaque());
				box.setBackground(getBackground());
				return box;
			} else {
				setHorizontalAlignment(column == 2 ? RIGHT : LEFT);
				return this;
			}
		}
	}

	/**
	 * Edits the price column with a number field and the bill column with a checkbox.
	 * editingColumn records which one is active so getCellEditorValue returns the matching value.
	 */
	private class Editor extends AbstractTableCellEditor implements ActionListener {
		private JCheckBox box = new JCheckBox();
		private VerifyNumberTextField txtPrice = new VerifyNumberTextField();
		private int editingColumn;

		private Editor() {
			box.setHorizontalAlignment(SwingConstants.CENTER);
			txtPrice.setHorizontalAlignment(SwingConstants.RIGHT);
			// A click on the checkbox ends editing at once, so a toggle is committed without
			// leaving the cell.
			box.addActionListener(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			editingColumn = column;
			switch(column) {
				case 2:
					txtPrice.setValue((Float)value);
					// Selection is deferred until the table has installed and shown the editor, so
					// typing replaces the old price.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							txtPrice.selectAll();
						}
					});
					return txtPrice;
				case 3:
					box.setSelected((Boolean)value);
					return box;
				default: return null;
			}
		}

		public Object getCellEditorValue() {
			if(editingColumn == 2) {
				return txtPrice.getValue();
			} else {
				return box.isSelected();
			}
		}

		/**
		 * Always true here; which cells are editable is decided by
		 * BookingPersonModel.isCellEditable, which allows columns 2 and 3.
		 */
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}

	/**
	 * Guests of one booking. Price and bill edits are held as pending ChangeEntry values per row
	 * instead of being written into the PersonBooking until saveValues. As a Change it tells the
	 * page whether edits are pending.
	 */
	private class BookingPersonModel extends DXAbstractTableModel<PersonBooking> implements DataObjectContainer, Change {
		/**
		 * Pending edits keyed by model row index, emptied by clearChanges when the form reloads.
		 */
		private HashMap<Integer,ChangeEntry> changes = new HashMap<Integer, ChangeEntry>();
		private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

		public int getColumnCount() {
			return 6;
		}

		/**
		 * Drops the old watcher registration and the old rows first. A negative id, as reload
		 * passes with no selection, loads nothing. Rows are only added when the query returns at
		 * least one guest.
		 */
		public void load(final long bookingID) {
			DatabaseWatcher.getInstance().release(this);
			clear();
			if(bookingID >= 0) {
				new Thread(new Runnable() {
					public void run() {
						try {
							final List<PersonBooking> list = DataObject.load(PersonBooking.class, "select * from rombooking_person, person where rombooking_person.rombooking_id = ? and rombooking_person.person_id = person.id", bookingID);
							if(list.size() > 0) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										addAll(list);
									}
								});
							}
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 2 || columnIndex == 3;
		}

		/**
		 * Copies each row's pending price and bill into its PersonBooking and saves it. Fields
		 * left null in a ChangeEntry keep their stored value. The pending map is left for
		 * clearChanges to empty.
		 */
		public void saveValues() throws DatabaseException {
			Set<Integer> set = changes.keySet();
			for(Iterator<Integer> iterator = set.iterator(); iterator.hasNext(); ) {
				Integer row = iterator.next();
				PersonBooking pb = data.get(row);
				ChangeEntry changeEntry = changes.get(row);
				if(changeEntry.price != null) {
					pb.setPrice(changeEntry.price);
				}
				if(changeEntry.bill != null) {
					pb.setBill(changeEntry.bill);
				}
				pb.save();
			}
		}

		/**
		 * Records the edit as pending. If it equals the stored value the pending entry is dropped,
		 * so changing a price from 300 to 400 and back to 300 leaves nothing unsaved. Listeners
		 * are told in every case.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ChangeEntry changeEntry = changes.get(rowIndex);
			if(changeEntry == null) {
				changeEntry = new ChangeEntry();
				changes.put(rowIndex, changeEntry);
			}
			if(columnIndex == 2) {
				changeEntry.price = ((Double)aValue).floatValue();
			} else {
				changeEntry.bill = (Boolean)aValue;
			}
			if(!changeEntry.isChanged(data.get(rowIndex))) {
				changes.remove(rowIndex);
			}
			fireChange();
		}

		public void fireChange() {
			for (int i = 0; i < listeners.size(); i++) {
				ChangeListener changeListener = listeners.get(i);
				changeListener.change(this);
			}
		}

		/**
		 * Pending edits take precedence over the stored values in the price and bill columns, so
		 * the table shows what will be saved.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			PersonBooking pb = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(rowIndex);
			switch(columnIndex) {
				case 0: return pb.getFirstName();
				case 1: return pb.getLastName();
				case 2:
					return changeEntry != null && changeEntry.price != null ? changeEntry.price.floatValue() :  pb.getPrice();
				case 3:
					return changeEntry != null && changeEntry.bill != null ? changeEntry.bill.booleanValue() : pb.isBill();
				case 4: return pb.getPhone();
				default:
					return pb.getEmail();
			}
		}

		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						// Watcher objects are matched with indexOf and contains, which rely on
						// PersonBooking equality.
						PersonBooking pb = (PersonBooking) objects.get(i);
						int index = data.indexOf(pb);
						if (index >= 0) {
							data.remove(index);
							fireTableRowsDeleted(index, index);
						}
					}
				}
			});
		}

		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						PersonBooking pb = (PersonBooking) objects.get(i);
						if (!data.contains(pb)) {
							data.add(pb);
							int index = data.size() - 1;
							fireTableRowsInserted(index, index);
						}
					}
				}
			});
		}

		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						PersonBooking pb = (PersonBooking) objects.get(i);
						int index = data.indexOf(pb);
						if (index >= 0) {
							data.get(index).update(pb);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}

		/**
		 * Pending edits exist exactly when the map is non-empty.
		 */
		public boolean isChanged() {
			return changes.size() > 0;
		}

		public void clearChanges() {
			changes.clear();
		}

		public void addChangeListener(ChangeListener changeListener) {
			listeners.add(changeListener);
		}

		public void removeChangeListener(ChangeListener changeListener) {
			listeners.remove(changeListener);
		}

		/**
		 * Only detaches the listeners; rows and pending edits are kept.
		 */
		public void cleanup() {
			listeners.clear();
		}
	}

	/**
	 * Null fields mean the user has not touched that value.
	 */
	private class ChangeEntry {
		Float price;
		Boolean bill;
		/**
		 * True when either pending value differs from the stored one; untouched (null) fields
		 * never count as changed.
		 */
		boolean isChanged(PersonBooking pb) {
			if((price != null && !price.equals(pb.getPrice()))) {
				return true;
			}
			if((bill != null && !bill.equals(pb.isBill()))) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Removes the selected guest from its booking: the PersonBooking is deleted inside a
	 * RunnableDialog, its row is removed on the Swing thread, and BookingDetail data is reloaded
	 * so the booking table's names and counts update.
	 */
	private class PersonRemoveProxy implements DeleteProxy {
		public boolean canDelete() {
			return bookingPersonTable.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return "fjerne";
		}

		public void delete() {
			final PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
			new RunnableDialog(GuiUtil.getMainFrame(), "", String.format("Fjerner %s", personBooking.getName()), new RunnableTask() {
				public void run() {
					try {
						personBooking.delete();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								bookingPersonModel.remove(personBooking);
							}
						});
						DatabaseWatcher.getInstance().reload(BookingDetail.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}

		/**
		 * Names the selected guest, or returns a fixed text when the model returns null for the
		 * selection.
		 */
		public String getDeleteDescription() {
			PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
			if(personBooking != null) {
				return personBooking.getName();
			} else {
				return "ingenting";
			}
		}
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		// Lays out the booking form in a 13-column, 5-row FormLayout: smoke, type and beds on row
		// 1, the count and price fields on row 3, and the note area on row 5 spanning all 13
		// columns. Type and beds are read-only.
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:6dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:40px:noGrow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:grow"));
		main.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Booking", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblAntall = new JLabel();
		lblAntall.setText("Antall");
		main.add(lblAntall, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtAntall = new VerifyNumberTextField();
		main.add(txtAntall, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPrice = new JLabel();
		lblPrice.setText("Pris");
		main.add(lblPrice, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtPrice = new VerifyNumberTextField();
		main.add(txtPrice, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		smoke = new JCheckBox();
		smoke.setText("Røyk");
		main.add(smoke, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblType = new JLabel();
		lblType.setText("Type");
		main.add(lblType, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		type = new JTextField();
		type.setEditable(false);
		main.add(type, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblBeds = new JLabel();
		lblBeds.setText("Senger");
		main.add(lblBeds, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtBeds = new JTextField();
		txtBeds.setEditable(false);
		main.add(txtBeds, new CellConstraints(11, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JScrollPane noteScrollPane = new JScrollPane();
		main.add(noteScrollPane, new CellConstraints(1, 5, 13, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		note = new JTextArea();
		noteScrollPane.setViewportView(note);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		// Returns the form panel built by $$$setupUI$$$.
		return main;
	}

}
