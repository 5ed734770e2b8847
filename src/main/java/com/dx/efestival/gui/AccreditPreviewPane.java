/*
 * Shows one person's accreditation: a card preview on the left, and on the right a form with
 * validity dates, who accredited and when, print details, create and delete buttons, and a table
 * of the person's activities in the current project. select(Person) drives it all. It resets the
 * form, loads the newest accreditation matching the person, order and category, starts the
 * activity load, and puts the category's card into the preview. Cache, project and
 * database-watcher callbacks either re-run that selection through projectChanged or swap the
 * accreditation shown. Create, delete and the activity query run on background threads, and date
 * edits are reported to registered listeners as Change objects.
 */
package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.AccreditationCount;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Person;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeFieldChange;
import com.dx.gui.StripedScrollPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.dom4j.DocumentException;

public class AccreditPreviewPane extends JPanel implements DetailPage<Person>, EfestivalCacheListener, ProjectListener, ChangeListener, DataObjectContainer {
	private CardEditorComponent component;
	private Person person;
	/**
	 * Card for the selected person's category, or null. removed and changed compare against it to
	 * decide whether to reload.
	 */
	private Card card;
	private JPanel main;
	private JLabel lblAccreditedBy;
	private JLabel lblLastPrinted;
	private JLabel lblPrints;
	private JPanel pnlTable;
	private DateTimeField2 dfFrom;
	private DateTimeField2 dfTo;
	private JButton btnDeleteAccreditation;
	private JButton btnCreateAccreditation;
	private JLabel lblAccreditedDate;
	/**
	 * One Change per date field. isChanged and clearChanges read the edit state from these.
	 */
	private ArrayList<Change> changes;
	private ArrayList<ChangeListener> listeners;
	/**
	 * Accreditation currently shown. When it is null the create button is enabled instead of the
	 * delete button.
	 */
	private Accreditation accreditation;
	private TableModel model;
	private DXTable table;

	public AccreditPreviewPane() {
		// Must run first because it creates the date fields, buttons, labels and pnlTable that the
		// rest of the constructor uses.
		$$$setupUI$$$();
		changes = new ArrayList<Change>();
		listeners = new ArrayList<ChangeListener>();
		model = new TableModel();
		table = new DXTable(model);

		dfFrom.setAllowNull(true);
		dfTo.setAllowNull(true);
		
		// Registering here makes cache and project-selection events call removed, changed and
		// projectChanged on this pane.
		EfestivalCache.getInstance().addCacheListener(this);
		ProjectSelectionManager.getInstance().addProjectListener(this);
		
		// Wraps the date fields so that user edits reach change(Change), which passes them on to
		// the listeners.
		changes.add(new DateTimeFieldChange(dfFrom, this));
		changes.add(new DateTimeFieldChange(dfTo, this));
			
		try {
			// This local card only seeds the editor component. The card field stays null until a
			// person with a card is selected. If loading fails the error is shown and neither
			// panel is added.
			Card card = new Card();
			card.loadFile();
			
			component = new CardEditorComponent(card);
		
			setLayout(new BorderLayout());
			JPanel pnlBorder = new JPanel(new BorderLayout());
			pnlBorder.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Forhåndsvisning"));
			// Fixes the preview column at 400 pixels wide; BorderLayout gives it the full height
			// regardless of the 1.
			pnlBorder.setPreferredSize(new Dimension(400, 1));
			pnlBorder.add(component, BorderLayout.CENTER);
			add(pnlBorder, BorderLayout.WEST);
			add(main, BorderLayout.CENTER);
		} catch (IOException e) {
			GuiUtil.showError(e);
		} catch (DocumentException e) {
			GuiUtil.showError(e);
		}
		
		table.configureColumn(0, "Aktivitet", 200);
		table.configureColumn(1, "Fra", 100);
		table.configureColumn(2, "Til", 100);
		
		// Both buttons start disabled. The first select(Accreditation) call enables exactly one of
		// them.
		btnCreateAccreditation.setEnabled(false);
		btnDeleteAccreditation.setEnabled(false);
		btnDeleteAccreditation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the fields before the thread starts, so a selection change during the
				// delete still logs and deletes the original pair.
				final Accreditation accreditation = AccreditPreviewPane.this.accreditation;
				final Person person = AccreditPreviewPane.this.person;
				if (accreditation != null && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig slette akkreditering?", "Slette?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					new Thread(new Runnable() {
						public void run() {
							try {
								accreditation.delete();
								ActivityLog.getInstance().add(String.format("Fjernet akkreditering for %s", person.getName()));
								// Blanks the form and enables create. The reloads then tell
								// watchers to refresh accreditation and count data.
								select((Accreditation) null);
								DatabaseWatcher.getInstance().reload(Accreditation.class);
								DatabaseWatcher.getInstance().reload(AccreditationCount.class);
							} catch (DatabaseException e1) {
								ExceptionHandler.handle(e1);
							}
						}
					}).start();
				}
			}
		});
		
		btnCreateAccreditation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final Person person = AccreditPreviewPane.this.person;
				// Only a selected person who belongs to the current project can be accredited.
				if (person == null || !EfestivalCache.getInstance().isInProject(person)) {
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							// Ties the record to the person, the selected order, the person's
							// category from the cache, and the logged-in user's name.
							Accreditation accreditation = new Accreditation(
									person, 
									ProjectSelectionManager.getInstance().getOrdre(), 
									EfestivalCache.getInstance().getCategory(person), 
									Connection.getInstance().getAccessToken().getUsername());
							// Empty date fields are skipped, leaving those values as the
							// constructor set them.
							if (dfFrom.getDate() != null) {
								accreditation.setValidFrom(dfFrom.getDate());
							}
							if (dfTo.getDate() != null) {
								accreditation.setValidTo(dfTo.getDate());
							}
							accreditation.create();
							ActivityLog.getInstance().add(String.format("La til akkreditering for %s", person.getName()));
							select(accreditation);
							DatabaseWatcher.getInstance().reload(Accreditation.class);
							DatabaseWatcher.getInstance().reload(AccreditationCount.class);
						} catch (DatabaseException e1) {
							ExceptionHandler.handle(e1);
						}
					}
				}).start();
			}
		});
		
		pnlTable.add(new StripedScrollPane(table), BorderLayout.CENTER);
	}

	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Akkreditering";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void select(Person person) {
		// Identity check, so reselecting the same object does nothing. projectChanged clears
		// this.person first so that the same person is reloaded.
		if (person != this.person) {
			this.person = person;
			// Clears the preview before loading, so a person without a card never shows the
			// previous person's card.
			component.setPerson(null, null);
			card = null;

			// Drops the pane's earlier registrations. The load below passes this pane as container
			// again, so the objectsAdded, objectsRemoved and objectsChanged callbacks follow the
			// new result.
			DatabaseWatcher.getInstance().release(this);
			select((Accreditation) null);
			accreditation = null;

			// Starts the background activity load for the new person, or just clears the table
			// when the person is null or outside the project.
			model.select(person);
			
			if (person != null && EfestivalCache.getInstance().isInProject(person)) {
				long categoryID = person.getCategoryID();
				
				try {
					// Ordered by descending id, so the first row is the newest. For example, with
					// ids 12 and 7 the record with id 12 is shown.
					List<Accreditation> accreditations = DataObject.load(
							Accreditation.class,
							this,
							"select * from akkreditering where person_id = ? and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc",
							new Object[] {
									person.getId(),
									ProjectSelectionManager.getInstance().getOrdre().getOrdreID(),
									categoryID
							});
					if (accreditations.size() > 0) {
						select(accreditations.get(0));
					}
				} catch (DatabaseException e) {
					ExceptionHandler.handle(e);
				}
				
				// A negative category ID skips the card lookup, leaving the preview empty.
				if (categoryID >= 0) {
					AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
					if (category != null) {
						card = AccreditationCardModel.getInstance().getCard(category);
						if (card != null) {
							component.setCard(card);
							// Passes the accreditation chosen above, which is null when the query
							// found none or failed.
							component.setPerson(person, accreditation);
							invalidate();
							revalidate();
						}
					}
				}
			}
			// Programmatic field updates above must not count as user edits, so the change state
			// is reset.
			clearChanges();
		}
	}
	
	/**
	 * Fills the form from the record, or blanks it when the record is null. It also toggles the
	 * buttons so that delete is enabled only while a record is shown and create only while none
	 * is.
	 */
	private void select(Accreditation accreditation) {
		this.accreditation = accreditation;
		
		if (accreditation != null) {
			dfFrom.setDate(accreditation.getValidFrom());
			dfTo.setDate(accreditation.getValidTo());
			lblAccreditedBy.setText(accreditation.getAccreditedBy());
			lblAccreditedDate.setText(String.format("%s %s", TextUtil.formatDate(accreditation.getTimestamp()), TextUtil.formatTime(accreditation.getTimestamp())));
			// When there is no last-printed time the label keeps its current text. select(Person)
			// blanks it earlier through select(null).
			if (accreditation.getLastPrinted() != null) {
				lblLastPrinted.setText(String.format("%s", TextUtil.formatDateTime(accreditation.getLastPrinted())));
			}
			lblPrints.setText(String.valueOf(accreditation.getNumberPrints()));
			btnCreateAccreditation.setEnabled(false);
			btnDeleteAccreditation.setEnabled(true);
		} else {
			dfFrom.setDate(null);
			dfTo.setDate(null);
			lblAccreditedBy.setText("");
			lblAccreditedDate.setText("");
			lblLastPrinted.setText("");
			lblPrints.setText("");
			btnCreateAccreditation.setEnabled(true);
			btnDeleteAccreditation.setEnabled(false);
		}
		
		// The preview receives the record as well, or null, so the card reflects the
		// accreditation.
		component.setExtra(accreditation);
		
		clearChanges();
	}
	
	@Override
	public void saveValues() throws DatabaseException {
		// Without an accreditation nothing is stored, but the preview is still repainted and the
		// edits are still discarded as changes.
		if (accreditation != null) {
			accreditation.setValidFrom(dfFrom.getDate());
			accreditation.setValidTo(dfTo.getDate());
			
			accreditation.save();
		}
		component.repaint();
		
		clearChanges();
	}

	@Override
	public String getAdditionalInformation() {
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void changed(Person person) {
	}

	@Override
	public boolean isChanged() {
		// Returns true as soon as either date field reports an edit.
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			if (change.isChanged()) {
				return true;
			}
		}
		return false;
	}
	
	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			change.clearChanges();
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void added(Object parent, Object child) {
		
	}

	@Override
	public void removed(Object parent, Object child) {
		// Only removal of the card currently shown forces a reload.
		if (child instanceof Card && child == card) {
			projectChanged(null);
		}
	}

	@Override
	public void changed(Object parent, Object child) {
		// Any card change reloads. A group change reloads only if the card mapped to that group
		// differs from the shown card: one null and the other not, or two cards that are not
		// equal. The group is not checked against the person's own category.
		if (child instanceof Card) {
			projectChanged(null);
		} else if (child instanceof AcreditationGroup) {
			Card newCard = AccreditationCardModel.getInstance().getCard((AcreditationGroup) child);
			if ((newCard == null && card != null) || newCard != null && card == null) {
				projectChanged(null);
			} else if (newCard != null && card != null) {
				if (!newCard.equals(card)) {
					projectChanged(null);
				}
			}
		}
	}

	@Override
	public void projectChanged(Ordre ordre) {
		// Clearing the field makes the identity check in select(Person) pass, so the same person
		// is fully reloaded. The ordre argument is not used.
		Person person = this.person;
		this.person = null;
		select(person);
	}

	@Override
	public void change(Change change) {
		// Passes each date-field edit to every registered listener, in registration order.
		for (int i = 0; i < listeners.size(); i++) {
			ChangeListener listener = listeners.get(i);
			listener.change(change);
		}
	}

	@Override
	public void objectsRemoved(List<DataObject> objects) {
		// Local copy, so the comparison loop works on a fixed reference even though select may
		// replace the field.
		Accreditation accreditation = this.accreditation;
		if (accreditation != null) {
			for (int i = 0; i < objects.size(); i++) {
				DataObject dataObject = objects.get(i);
				if (dataObject.equals(accreditation)) {
					select((Accreditation) null);
				}
			}
		}
	}

	@Override
	public void objectsAdded(List<DataObject> objects) {
		// Expects at least one object and treats the first as an Accreditation. Any further
		// objects are ignored.
		accreditation = (Accreditation) objects.get(0);
		select(accreditation);
	}

	@Override
	public void objectsChanged(List<DataObject> objects) {
		Accreditation accreditation = this.accreditation;
		if (accreditation != null) {
			for (int i = 0; i < objects.size(); i++) {
				DataObject dataObject = objects.get(i);
				if (dataObject.equals(accreditation)) {
					// Shows the changed instance in place of the old one, so the form displays its
					// updated values.
					select((Accreditation) dataObject);
				}
			}
		}
	}
	
	/**
	 * Rows are the selected person's activities in the current order, sorted by start time. Three
	 * columns: description, start and end.
	 */
	private class TableModel extends DXAbstractTableModel<ActivityPerson> {
		/**
		 * Incremented on every select. A background result is added only if no newer select
		 * happened. For example, select A (generation 1) then select B (generation 2): A's rows
		 * arriving later carry 1, which does not equal 2, so they are dropped.
		 */
		private int generation;

		public void select(final Person person) {
			clear();
			// The table is emptied immediately, before the background query runs.
			final int loadGeneration = ++generation;
			
			if (person != null && EfestivalCache.getInstance().isInProject(person)) {
				new Thread(new Runnable() {
					public void run() {
						try {
							// The partner ID is bound first, so it fills a placeholder inside
							// DEFAULT_SQL, ahead of the appended order and person conditions.
							final List<ActivityPerson> activities = DataObject.load(ActivityPerson.class,
									ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ? and per.id = ? order by akt.tid_fra",
									new Object[] { 
										Connection.getInstance().getPartner().getPartnerID(),
										ProjectSelectionManager.getInstance().getOrdre().getOrdreID(),
										person.getId()
									});
							
							// Rows are added on the Swing event thread, where the generation check
							// also runs.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									if (loadGeneration == generation) {
										addAll(activities);
									}
								}
							});
						} catch (DatabaseException e) {
							ExceptionHandler.handle(e);
						}
					}
				}).start();
			}
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ActivityPerson activityPerson = data.get(rowIndex);
			// Column 2 falls to the default branch. getColumnCount limits columns to 0 through 2.
			switch (columnIndex) {
				case 0: return activityPerson.getActivityDescription();
				case 1: return TextUtil.formatDateTime(activityPerson.getActivityStart());
				default: return TextUtil.formatDateTime(activityPerson.getActivityEnd());
			}
		}
	}

	// Builds the form components and their layout.
	private void $$$setupUI$$$() {
		main = new JPanel();
		// One column and three rows: a fixed 159-pixel row for the accreditation form, a 4dlu gap,
		// and a growing row for the activity table.
		main.setLayout(new FormLayout("fill:d:grow", "center:159px:noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
		final JPanel pnlAccreditation = new JPanel();
		// Five columns (labels, gap, values, gap, buttons), with 4dlu gap rows between the content
		// rows. Controls therefore sit on odd rows 1 through 11.
		pnlAccreditation.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(pnlAccreditation, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlAccreditation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Akkreditering", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblGyldigFra = new JLabel();
		lblGyldigFra.setText("Gyldig fra");
		pnlAccreditation.add(lblGyldigFra, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblGyldigTil = new JLabel();
		lblGyldigTil.setText("Gyldig til");
		pnlAccreditation.add(lblGyldigTil, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAkkreditertAv = new JLabel();
		lblAkkreditertAv.setText("Akkreditert av");
		pnlAccreditation.add(lblAkkreditertAv, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAkkreditertDato = new JLabel();
		lblAkkreditertDato.setText("Akkreditert dato");
		pnlAccreditation.add(lblAkkreditertDato, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblSistSkrevetUt = new JLabel();
		lblSistSkrevetUt.setText("Sist skrevet ut");
		pnlAccreditation.add(lblSistSkrevetUt, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAntallUtskrifter = new JLabel();
		lblAntallUtskrifter.setText("Antall utskrifter");
		pnlAccreditation.add(lblAntallUtskrifter, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfFrom = new DateTimeField2();
		pnlAccreditation.add(dfFrom, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfTo = new DateTimeField2();
		pnlAccreditation.add(dfTo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		lblAccreditedBy = new JLabel();
		lblAccreditedBy.setText("");
		pnlAccreditation.add(lblAccreditedBy, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		lblAccreditedDate = new JLabel();
		lblAccreditedDate.setText("");
		pnlAccreditation.add(lblAccreditedDate, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		lblLastPrinted = new JLabel();
		lblLastPrinted.setText("");
		pnlAccreditation.add(lblLastPrinted, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		lblPrints = new JLabel();
		lblPrints.setText("");
		pnlAccreditation.add(lblPrints, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnDeleteAccreditation = new JButton();
		btnDeleteAccreditation.setText("Slett akkreditering");
		// Delete sits in the button column on row 3, under create on row 1.
		pnlAccreditation.add(btnDeleteAccreditation, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnCreateAccreditation = new JButton();
		btnCreateAccreditation.setText("Ny akkreditering");
		pnlAccreditation.add(btnCreateAccreditation, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlActivities = new JPanel();
		pnlActivities.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		main.add(pnlActivities, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlActivities.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Aktiviteter", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		// The constructor fills this panel with the activity table inside a striped scroll pane.
		pnlTable = new JPanel();
		pnlTable.setLayout(new BorderLayout(0, 0));
		pnlActivities.add(pnlTable, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Returns only the form panel. The preview is added around it by the constructor.
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}
	
}
