/*
 * Internal frame with two tabs for the partner's SMS log. In the first tab, selecting a message
 * description on the left makes MessageModel load, on its own thread, the messages sent for that
 * description with their delivery status, shown on the right. The toolbar toggles whether info and
 * system descriptions are shown, through the frame's matches filter, and copies the selected
 * description text. The second tab lists deliveries whose status is set and not 200. Each of the
 * three models loads from the database on a background thread and adds its rows on the event
 * thread through SwingUtilities.invokeLater.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.SMSLogEntry;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The frame is both the selection listener and the row filter of the description table, and both
 * callbacks read messageDescriptionModel by model row, not view row.
 */
public class SMSLogFrame extends DXInternalFrame implements ListSelectionListener, TableSearchFilter {
	private MessageDescriptionModel messageDescriptionModel;
	private MessageModel messageModel;
	private SearchAndSortTable messageDescriptionTable;
	/**
	 * Both toggle actions are created as fields before the constructor body runs, because the
	 * toolbar and matches use them; each starts selected, so all descriptions are shown at first.
	 */
	private ViewInfoMessagesAction viewInfoMessagesAction = new ViewInfoMessagesAction();
	private ViewSystemMessagesAction viewSystemMessagesAction = new ViewSystemMessagesAction();

	public SMSLogFrame() {
		super("SMS Logg");
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		JTabbedPane tabbedPanel = new JTabbedPane();
		content.add(tabbedPanel, BorderLayout.CENTER);

		JPanel messageContent = new JPanel(new BorderLayout());
		tabbedPanel.add(messageContent, "Meldingslogg");

		// Table for the second tab, filled by FailLogModel.
		SearchAndSortTable failLogTable = new SearchAndSortTable(new FailLogModel()) {
			public String getToolTipText(MouseEvent event) {
				int column = GuiUtil.getColumnForX(this, event.getX());
				int row = GuiUtil.getRowForY(this, event.getY());
				// Only the message and error columns get a tooltip. The text is wrapped at 60
				// characters with br tags, because Swing renders the html as several lines.
				// getModel() is the sorted view, so it takes the view row.
				if (row >= 0 && column >= 3) {
					return String.format("<html><body>%s</body></html>", TextUtil.merge(TextUtil.split((String) getModel().getValueAt(row, column), 60), "<br>"));
				} else {
					return null;
				}
			}
		};
		// Swing only asks getToolTipText for tooltips on components registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(failLogTable);
		failLogTable.configureColumn(0, "Dato", 100);
		failLogTable.configureColumn(1, "Mobil", 80);
		failLogTable.configureColumn(2, "Navn", 120);
		failLogTable.configureColumn(3, "Melding", 200);
		failLogTable.configureColumn(4, "Feilmelding", 300);
		tabbedPanel.add(new StripedScrollPane(failLogTable), "Ikke levert");

		JPanel pnlMain = new JPanel(new SplitLayout(true, 200));
		messageContent.add(pnlMain, BorderLayout.CENTER);

		DXToolbar toolbar = new DXToolbar();
		toolbar.add(viewSystemMessagesAction);
		toolbar.add(viewInfoMessagesAction);
		messageContent.add(toolbar, BorderLayout.NORTH);

		messageDescriptionModel = new MessageDescriptionModel();
		// The tooltip shows the full description wrapped at 60 characters; the view row is mapped
		// through getOrigRow first, so the text matches the row under the mouse after sorting or
		// filtering.
		messageDescriptionTable = new SearchAndSortTable(messageDescriptionModel) {
			public String getToolTipText(MouseEvent event) {
				int row = GuiUtil.getRowForY(messageDescriptionTable, event.getY());
				int column = GuiUtil.getColumnForX(messageDescriptionTable, event.getX());
				if (row >= 0 && column == 1) {
					String message = (String) messageDescriptionModel.getValueAt(messageDescriptionTable.getOrigRow(row), column);
					if (message != null) {
						message = TextUtil.merge(TextUtil.split(message, 60), "<br>");
						return String.format("<html><body>%s</body></html>", message);
					}
				}
				return null;
			}
		};
		ToolTipManager.sharedInstance().registerComponent(messageDescriptionTable);
		// CopyAction must be built after messageDescriptionTable is assigned, because its
		// constructor registers a listener on that table's selection model.
		toolbar.add(new CopyAction());
		pnlMain.add(new StripedScrollPane(messageDescriptionTable), "LEFT");
		messageDescriptionTable.getSelectionModel().addListSelectionListener(this);
		messageDescriptionTable.configureColumn(0, "", 20);
		messageDescriptionTable.configureColumn(1, "Melding", 700);
		// Renderer turns column 0, the type, into an icon.
		messageDescriptionTable.setRenderer(new Renderer());
		messageDescriptionTable.setRowHeight(20);
		// The frame itself is the filter, so rows are shown or hidden by matches.
		messageDescriptionTable.addFilter(this);

		messageModel = new MessageModel();
		SearchAndSortTable table = new SearchAndSortTable(messageModel) {
			public String getToolTipText(MouseEvent event) {
				int row = GuiUtil.getRowForY(this, event.getY());
				int column = GuiUtil.getColumnForX(this, event.getX());
				// Column 4 holds the delivery status code as text; the tooltip shows the message
				// SMSLogEntry gives for that code.
				if (row >= 0 && column == 4) {
					String code = (String) messageModel.getValueAt(getOrigRow(row), column);
					if (code != null) {
						return SMSLogEntry.getMessageForCode(Integer.valueOf(code));
					}
				}
				return null;
			}
		};
		ToolTipManager.sharedInstance().registerComponent(table);
		// MessageRenderer draws the status in column 4 as an icon.
		table.setRenderer(new MessageRenderer());
		table.configureColumn(0, "Dato", 80);
		table.configureColumn(1, "Tidspunkt", 80);
		table.configureColumn(2, "Navn", 200);
		table.configureColumn(3, "Mobil", 100);
		table.configureColumn(4, "", 20);
		table.configureColumn(5, "Feilmelding", 250);
		pnlMain.add(new StripedScrollPane(table), "RIGHT");
	}

	public void valueChanged(ListSelectionEvent e) {
		// Acts only once the selection settles, so dragging across rows does not start a load for
		// each row passed.
		if (!e.getValueIsAdjusting()) {
			// getOrigSelectedRow maps the selected view row to the model index; a negative index
			// means no selection and empties the message table through select(null).
			int index = messageDescriptionTable.getOrigSelectedRow();
			if (index >= 0) {
				Object selected = messageDescriptionModel.get(index);
				messageModel.select((DefaultDataObject) selected);
			} else {
				messageModel.select(null);
			}
		}
	}

	/**
	 * An entry of type info is shown only while the Info action is selected, and any other type
	 * follows the System action; for example with Info off and System on only system rows remain.
	 */
	public boolean matches(int row, SearchAndSortTableModel model) {
		DefaultDataObject object = messageDescriptionModel.get(row);
		if (object.getValue("type").equals("info")) {
			return viewInfoMessagesAction.isSelected();
		} else {
			return viewSystemMessagesAction.isSelected();
		}
	}

	// renderer for ikoner på meldingsbeskrivelse
	private class Renderer extends DefaultTableCellRenderer {
		/**
		 * Column 0 shows no text, only an icon: the information icon for type info, the wrench for
		 * anything else including null. Other columns reset the icon because one renderer
		 * component paints every cell.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 0) {
				setText("");
				if(value != null && value.equals("info")) {
					setIcon(ImageLoader.loadImageIcon("icons", "information.png"));
				} else {
					setIcon(ImageLoader.loadImageIcon("icons", "wrench_orange.png"));
				}
			} else {
				setIcon(null);
			}
			return this;
		}
	}

	// renderer for ikoner på melding
	private class MessageRenderer extends DefaultTableCellRenderer {
		/**
		 * The icon is cleared first because the same component paints every cell. In column 4 a
		 * non-empty status replaces the text with an icon: 200 gives the accept icon, any other
		 * code the error icon; an empty or null status keeps the default rendering.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setIcon(null);
			if (column == 4 && value != null && ((String) value).length() > 0) {
				setText("");
				int status = Integer.valueOf((String) value);

				if (status == 200) {
					setIcon(ImageLoader.loadImageIcon("icons", "accept.png"));
				} else {
					setIcon(ImageLoader.loadImageIcon("icons", "error.png"));
				}
			}
			return this;
		}
	}

	// tabellmodell for meldingsbeskrivelse
	private class MessageDescriptionModel extends DXAbstractTableModel<DefaultDataObject> {
		/**
		 * The constructor starts the load and returns at once, so the table is empty until the
		 * rows arrive, newest id first. addAll runs through invokeLater so the model only changes
		 * on the event thread.
		 */
		private MessageDescriptionModel() {
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<DefaultDataObject> messages = DataObject.load(DefaultDataObject.class, "select id, type, melding from melding_beskrivelse where partner_id = ? order by id desc", Connection.getInstance().getPartner().getPartnerID());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addAll(messages);
							}
						});
					} catch (DatabaseException e) {
						// On failure the table stays empty and the error is shown from the loader
						// thread.
						GuiUtil.showError(e);
					}

				}
			}).start();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			DefaultDataObject object = data.get(rowIndex);
			// Column 0 gives the raw type string, which Renderer draws as an icon; any other index
			// gives the message text.
			return columnIndex == 0 ? object.getValue("type") : object.getValue("melding");
		}
	}

	// tabellmodell for melding
	private class MessageModel extends DXAbstractTableModel<DefaultDataObject> {
		/**
		 * Short date and time styles of the default locale; columns 0 and 1 both format the same
		 * sendt value.
		 */
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		/**
		 * The description last passed to select, used to discard results of a load that a newer
		 * selection has overtaken.
		 */
		private DefaultDataObject current;
		/**
		 * The left joins keep a message that has no smslog row or whose person is gone; the
		 * status, error and name columns then come back null.
		 */
		private static final String sql = "select melding.sendt, person.fornavn, person.etternavn, melding.mobil, smslog.delivery_status, smslog.send_error, smslog.delivery_message, smslog.id as smslogid from melding left join smslog on melding.mid = smslog.id left join person on melding.person_id = person.id where melding.melding_beskrivelse_id = ?";

		public int getColumnCount() {
			return 6;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows outside the current data give null instead of an exception.
			if(rowIndex >= 0 && rowIndex < data.size()) {
				DefaultDataObject row = data.get(rowIndex);

				switch(columnIndex) {
					case 0: return dateFormat.format(row.getValue("sendt"));
					case 1: return timeFormat.format(row.getValue("sendt"));
					case 2:
						String fornavn = (String)row.getValue("fornavn");
						String etternavn = (String)row.getValue("etternavn");
						// Both names null shows [person slettet], as when the join finds no
						// person; a single missing name becomes an empty string, so only a first
						// name gives that name followed by a space.
						if(fornavn == null && etternavn == null) {
							return "[person slettet]";
						} else {
							return String.format("%s %s", (fornavn == null ? "" : fornavn), (etternavn == null ? "" : etternavn));
						}
					case 3: return row.getValue("mobil");
					case 4: return row.getValue("delivery_status");
					// Column 5 and above give the stored send error; when it is empty, a non-empty
					// status other than 200 is turned into its message through SMSLogEntry, while
					// a 200 status or no status returns the empty or null error.
					default:
						String errorMessage = (String) row.getValue("send_error");
						if(errorMessage == null || errorMessage.length() == 0) {
							String status = (String)row.getValue("delivery_status");
							if(status != null && status.length() > 0 && !status.equals("200")) {
								return SMSLogEntry.getMessageForCode(Integer.valueOf(status));
							}
						}
						return errorMessage;
				}
			} else {
				return null;
			}
		}

		/**
		 * Clears the table at once, then loads the messages of the selected description on a new
		 * thread; null leaves it empty.
		 */
		public void select(DefaultDataObject selected) {
			clear();
			current = selected;

			if(selected != null) {
				final DefaultDataObject fselected = selected;
				new Thread(new Runnable() {
					public void run() {
						try {
							final List<DefaultDataObject> messages = DataObject.load(DefaultDataObject.class, sql, fselected.getValue("id"));
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Selections can change faster than loads finish; checking
									// current on the event thread keeps a late result for an older
									// selection from replacing the newer one, and clearing again
									// makes the table hold only these rows.
									if (current == fselected) {
										clear();
										addAll(messages);
									}
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}

					}
				}).start();
			}
		}
	}

	private class ViewSystemMessagesAction extends GenericAction {
		private ViewSystemMessagesAction() {
			super("System", "Vis systemgenererte meldinger", ImageLoader.loadImageIcon("icons", "wrench_orange.png"));
			setSelected(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Flips its own selected state and reruns the table filter, so matches sees the new
			// state at once.
			setSelected(!isSelected());
			messageDescriptionTable.updateFiltering();
		}
	}

	private class ViewInfoMessagesAction extends GenericAction {

		private ViewInfoMessagesAction() {
			super("Info", "Vis infomeldinger", ImageLoader.loadImageIcon("icons", "information.png"));
			setSelected(true);
		}

		public void actionPerformed(ActionEvent e) {
			setSelected(!isSelected());
			messageDescriptionTable.updateFiltering();
		}
	}

	// kopier valgt melding til utklippstavlen
	private class CopyAction extends GenericAction implements ClipboardOwner, ListSelectionListener {
		private CopyAction() {
			super("Kopier", "Kopier melding", ImageLoader.loadImageIcon("dx", "copy.png"));
			// Disabled until a description is selected, because actionPerformed reads the selected
			// row.
			setEnabled(false);
			messageDescriptionTable.getSelectionModel().addListSelectionListener(this);
		}

		/**
		 * Nothing needs doing when another owner takes the clipboard.
		 */
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}
		public void actionPerformed(ActionEvent e) {
			// Copies the melding text of the selected description, using its model row.
			DefaultDataObject object = messageDescriptionModel.get(messageDescriptionTable.getOrigSelectedRow());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection((String)object.getValue("melding")), this);
		}

		public void valueChanged(ListSelectionEvent e) {
			if(!e.getValueIsAdjusting()) {
				// Enabled whenever the table has a selected row.
				setEnabled(messageDescriptionTable.getSelectedRow() >= 0);
			}
		}
	}

	private class FailLogModel extends DXAbstractTableModel<DefaultDataObject> {

		/**
		 * Date and time together in the default locale's short style.
		 */
		private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

		/**
		 * Loads once, when the model is built: the current partner's messages whose smslog status
		 * is set and not 200, newest message id first. Only person is a left join, so messages
		 * without a description or a log row are left out.
		 */
		private FailLogModel() {
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<DefaultDataObject> entries = DataObject.load(
								DefaultDataObject.class,
								"select " +
										"melding.sendt, " +
										"melding_beskrivelse.melding, " +
										"person.fornavn, " +
										"person.etternavn, " +
										"melding.mobil, " +
										"smslog.delivery_status " +
										"from " +
										"melding " +
											"left join person on melding.person_id = person.id, " +
										"melding_beskrivelse, " +
										"smslog " +
										"where " +
										"melding_beskrivelse.partner_id = ? " +
										"and " +
										"melding_beskrivelse.id = melding.melding_beskrivelse_id " +
										"and " +
										"melding.mid = smslog.id " +
										"and " +
										"smslog.delivery_status is not null " +
										"and " +
										"smslog.delivery_status != 200 " +
										"order by melding.id desc",
								Connection.getInstance().getPartner().getPartnerID()
						);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addAll(entries);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}

				}
			}).start();
		}

		public int getColumnCount() {
			return 5;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			DefaultDataObject object = data.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return dateFormat.format( (Date) object.getValue("sendt"));
				case 1:
					return object.getValue("mobil");
				case 2:
					return String.format("%s %s", (String) object.getValue("fornavn"), (String) object.getValue("etternavn"));
				case 3:
					return object.getValue("melding");
				default:
					// Column 4 and above show the message for the delivery status; the query
					// excludes null statuses.
					return SMSLogEntry.getMessageForCode(Integer.valueOf( (String) object.getValue("delivery_status")));
			}
		}
	}
}
