/*
 * Shows the artist's attachments in a table, loading them on a background thread whenever select
 * is called, and edits the selected row through three fields below it. Edits go straight into the
 * attachment objects and into the changed list, which saveValues writes and isChanged reports.
 * Add, open and remove work on worker threads and touch the table only back on the event thread.
 * Registered change listeners are told of every edit.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.security.SecuritySettings;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DXToolbar;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * "Vedlegg": the artist's files (contracts, riders, pictures) stored in vedlegg and linked in
 * artist_vedlegg. Files marked for administrators only are listed only to users with that right.
 * Name, comment and the mark are edited in the table's selected row and saved with the artist.
 */
public class AttachmentDetailPage extends JPanel implements DetailPage<Artist> {
	private final Model model = new Model();
	private final DXTable table = new DXTable(model);
	private final JTextField txtName = new JTextField();
	private final JTextField txtComment = new JTextField();
	private final JCheckBox chkAdmin = new JCheckBox("Kun for administrator");
	/**
	 * Attachments edited since the last select or clearChanges, each listed once; removing an
	 * attachment also drops it from here.
	 */
	private final List<ArtistAttachment> changed = new ArrayList<ArtistAttachment>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private final GenericAction addAction = new AddAction(), openAction = new OpenAction(), removeAction = new RemoveAction();
	private EfestivalWindow window;
	private Artist artist;
	private ArtistAttachment shown;
	/**
	 * Set while show fills the fields, so the document and check-box events that filling fires are
	 * not taken as edits.
	 */
	private boolean loading;

	public AttachmentDetailPage() {
		super(new BorderLayout());
		table.configureColumn(0, "Navn", 150);
		table.configureColumn(1, "Fil", 150);
		table.configureColumn(2, "Lagt inn", 100);
		table.configureColumn(3, "Kommentar", 200);
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(addAction);
		toolbar.add(openAction);
		toolbar.add(removeAction);
		add(toolbar, BorderLayout.NORTH);
		add(new StripedScrollPane(table), BorderLayout.CENTER);
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtName);
		fields.add(new JLabel("Kommentar"));
		fields.add(txtComment);
		fields.add(chkAdmin);
		add(fields, BorderLayout.SOUTH);
		// Every text change, even a single keystroke, copies all three fields into the shown
		// attachment.
		DocumentListener edit = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				edited();
			}

			public void removeUpdate(DocumentEvent e) {
				edited();
			}

			public void changedUpdate(DocumentEvent e) {
				edited();
			}
		};
		txtName.getDocument().addDocumentListener(edit);
		txtComment.getDocument().addDocumentListener(edit);
		chkAdmin.addActionListener(e -> edited());
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				show(table.getSelectedRow() >= 0 ? model.get(table.getSelectedRow()) : null);
			}
		});
		// Starts with no artist, so Add is disabled and Open and Remove have no attachment to act
		// on.
		select(null);
	}

	/** Copies the fields into the shown attachment, which is then saved with the artist. */
	private void edited() {
		if (loading || shown == null) {
			return;
		}
		shown.setName(txtName.getText());
		shown.setDescription(txtComment.getText());
		// The mark is kept in the attachment's security settings under ADMIN.
		shown.getSecuritySettings().set(SecuritySettings.ADMIN, chkAdmin.isSelected());
		if (!changed.contains(shown)) {
			changed.add(shown);
		}
		// All rows are refreshed, because the shown attachment's row index is not tracked.
		model.fireTableRowsUpdated(0, model.getRowCount() - 1);
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
			listener.change(this);
		}
	}

	private void show(ArtistAttachment attachment) {
		loading = true;
		shown = attachment;
		txtName.setText(attachment != null ? attachment.getName() : "");
		txtComment.setText(attachment != null ? attachment.getDescription() : "");
		chkAdmin.setSelected(attachment != null && attachment.getSecuritySettings().isAdmin());
		GuiUtil.setEnabled(this, attachment != null);
		// Re-enabled after the whole page was switched, so a row can be chosen even when none is
		// shown.
		table.setEnabled(true);
		openAction.setEnabled(attachment != null);
		removeAction.setEnabled(attachment != null);
		addAction.setEnabled(artist != null);
		loading = false;
	}

	public void select(final Artist object) {
		artist = object;
		// Pending edits of the previous artist are dropped here without being saved.
		changed.clear();
		model.clear();
		show(null);
		if (object != null) {
			// Loading runs off the event thread, and rows the user lacks the rights for are
			// filtered out before they reach the table.
			new Thread(() -> {
				try {
					final List<ArtistAttachment> attachments = new ArrayList<ArtistAttachment>();
					for (ArtistAttachment attachment : DataObject.load(ArtistAttachment.class, "select vedlegg.id, vedlegg.filnavn, vedlegg.mime, artist_vedlegg.artist_id, "
							+ "artist_vedlegg.navn, artist_vedlegg.kommentar, artist_vedlegg.lagt_inn, artist_vedlegg.security_settings from artist_vedlegg, vedlegg "
							+ "where artist_vedlegg.artist_id = ? and artist_vedlegg.vedlegg_id = vedlegg.id order by lagt_inn", object.getId())) {
						long rights = attachment.getSecuritySettings().getSecuritySettings();
						// Rights of 0 means no restriction, so the row is listed for everyone;
						// otherwise the access token must grant those rights.
						if (rights == 0 || Connection.getInstance().getAccessToken().isAuthorized(rights)) {
							attachments.add(attachment);
						}
					}
					SwingUtilities.invokeLater(() -> {
						// If another artist was selected in the meantime, the late result is
						// discarded, so rows never appear under the wrong artist.
						if (object == artist) {
							model.addAll(attachments);
							updateTitle();
						}
					});
				} catch (DatabaseException e) {
					// A failed load leaves the table empty and shows the error.
					GuiUtil.showError(e);
				}
			}).start();
		}
	}

	private void updateTitle() {
		if (window != null) {
			window.updateTitle(this);
		}
	}

	public void saveValues() throws DatabaseException {
		// Only edited attachments are written, and the list stays as it is; clearChanges empties
		// it.
		for (ArtistAttachment attachment : changed) {
			attachment.save();
		}
	}

	public boolean isChanged() {
		return !changed.isEmpty();
	}

	public void clearChanges() {
		changed.clear();
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Vedlegg";
	}

	public JComponent getComponent() {
		return this;
	}

	public String getAdditionalInformation() {
		// The row count in brackets, e.g. "(3)"; updateTitle runs after each load, add and remove
		// so the window can read it again.
		return String.format("(%d)", model.getRowCount());
	}

	public void setEfestivalWindow(EfestivalWindow efestivalWindow) {
		window = efestivalWindow;
	}

	public void cleanup() {
		model.clear();
	}

	public void changed(Artist object) {
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	private class Model extends DXAbstractTableModel<ArtistAttachment> {
		private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int row, int column) {
			ArtistAttachment attachment = get(row);
			switch (column) {
				case 0:
					return attachment.getName();
				case 1:
					return attachment.getFilename();
				case 2:
					return attachment.getTimestamp() != null ? dateFormat.format(attachment.getTimestamp()) : "";
				default:
					return attachment.getDescription();
			}
		}
	}

	private class AddAction extends GenericAction {
		private AddAction() {
			super("Legg til", "Legg til vedlegg", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(GuiUtil.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
				final File file = chooser.getSelectedFile();
				// The artist is captured now, so the file is stored for it even if the selection
				// changes during the upload. It appears in the table only if that artist is still
				// selected.
				final Artist owner = artist;
				new Thread(() -> {
					try (InputStream in = new FileInputStream(file)) {
						ArtistAttachment attachment = new ArtistAttachment(owner, file.getName());
						// create runs before saveContent; an error in either is shown, and the
						// table is left unchanged.
						attachment.create();
						attachment.saveContent(in);
						final List<ArtistAttachment> added = new ArrayList<ArtistAttachment>();
						added.add(attachment);
						SwingUtilities.invokeLater(() -> {
							if (owner == artist) {
								model.addAll(added);
								updateTitle();
							}
						});
					} catch (Exception ex) {
						GuiUtil.showError(ex);
					}
				}).start();
			}
		}
	}

	/** Writes the file to the temporary directory and opens it with the program the system uses for it. */
	private class OpenAction extends GenericAction {
		private OpenAction() {
			super("Åpne", "Åpne vedlegg", ImageLoader.loadImageIcon("icons", "folder_page.png"));
		}

		public void actionPerformed(ActionEvent e) {
			// Open and Remove are enabled only while a row is shown, so shown is set here. It is
			// captured before the thread starts, so a later selection does not change which file
			// opens.
			final ArtistAttachment attachment = shown;
			new Thread(() -> {
				try {
					byte[] data = attachment.readContent();
					if (data == null) {
						GuiUtil.showError("Fant ikke innholdet i vedlegget.", "Vedlegg");
						return;
					}
					// Only the last path part of the stored filename is used, and a file of that
					// name already in the temporary directory is overwritten.
					File file = new File(System.getProperty("java.io.tmpdir"), new File(attachment.getFilename()).getName());
					try (OutputStream out = new FileOutputStream(file)) {
						out.write(data);
					}
					Util.openFile(file.getAbsolutePath());
				} catch (Exception ex) {
					GuiUtil.showError(ex);
				}
			}).start();
		}
	}

	private class RemoveAction extends GenericAction {
		private RemoveAction() {
			super("Fjern", "Fjern vedlegg", ImageLoader.loadImageIcon("dx", "remove.png"));
		}

		public void actionPerformed(ActionEvent e) {
			final ArtistAttachment attachment = shown;
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du fjerne %s?", attachment.getName()), "Fjern vedlegg",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				new Thread(() -> {
					try {
						attachment.delete();
						SwingUtilities.invokeLater(() -> {
							// Also dropped from changed, so saveValues does not write an
							// attachment that was deleted.
							changed.remove(attachment);
							model.remove(attachment);
							updateTitle();
						});
					} catch (DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}).start();
			}
		}
	}
}
