/*
 * A detail page for editing a show's title, hall, start and end time, note and responsible person.
 * select() copies a show into the fields and clears the per-field change trackers. Those trackers
 * call change() on this object, which passes each change to the registered listeners, and
 * isChanged() combines their state. validateValues() looks for hall double bookings before
 * saveValues() writes the fields back into the show and shifts the show's activities by the change
 * in start time. The responsible-person list is reloaded whenever the selected project changes.
 * Picking a person who is busy during the show asks for confirmation.
 */
package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeFieldChange;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ShowDetailPanel implements DetailPage<Show>, ChangeListener, ProjectListener, ActionListener {
	/**
	 * Links dtFrom and dtTo. select() suspends it while writing both dates and resets it
	 * afterwards.
	 */
	private final FromToDateTimeFieldHandler dateTimeHandler;
	/**
	 * This tracker and salChange are kept in their own fields because validateValues only checks
	 * for a booking conflict when one of them reports an edit.
	 */
	private final DateTimeFieldChange fromChange;
	private final ComboBoxChange salChange;
	private EfestivalWindow window;
	private ArrayList<ChangeListener> changeListeners;
	
	private JPanel main;
    private JTextField txtTitle;
    private JComboBox cmbLocation;
    private JTextArea txtNote;
    private DXComboBox cmbResponsible;
    private DateTimeField2 dtFrom;
    private DateTimeField2 dtTo;
	
	/**
	 * Holds one tracker for each editable field. isChanged and clearChanges go through all of
	 * them.
	 */
	private ArrayList<Change> changes;
	private Show show;
	private SalModel model;
	private DXDataObjectComboModel respModel;
	/**
	 * Holds the last person the user accepted as responsible. actionPerformed restores it when the
	 * user declines a busy person. It is reset to null by select and projectChanged.
	 */
	private Person lastSelectedPerson;
	
	/**
	 * Holds the current partner's halls, sorted by name, and loads them once when the model is
	 * built.
	 */
	private class SalModel extends DXDataObjectComboModel {
		private SalModel() {
			super();
			load(Sal.class, "select * from Sal where p_id = ? order by navn", new Object[] {Connection.getInstance().getPartner().getPartnerID()});
		}
	}
	
	public ShowDetailPanel() {
		// Must run first, because every tracker created below wraps a component that this call
		// creates.
		$$$setupUI$$$();
		changeListeners = new ArrayList<ChangeListener>();
		changes = new ArrayList<Change>();
		model = new SalModel();
		respModel = new DXDataObjectComboModel();
        lastSelectedPerson = null;
		
	    changes.add(new TxtChange(txtTitle, this));
	    fromChange = new DateTimeFieldChange(dtFrom, this);
	    changes.add(fromChange);
	    changes.add(new DateTimeFieldChange(dtTo, this));
	    dateTimeHandler = new FromToDateTimeFieldHandler(dtFrom, dtTo);
	    
	    changes.add(new ComboBoxChange(cmbResponsible, this));
	    cmbLocation.setModel(model);
	    salChange = new ComboBoxChange(cmbLocation, this);
	    changes.add(salChange);
	    txtNote.setLineWrap(true);
	    txtNote.setWrapStyleWord(true);
	    changes.add(new TxtChange(txtNote, this));
	    cmbResponsible.setModel(respModel);
	    ProjectSelectionManager.getInstance().addProjectListener(this);
	    // If a project is already open, loads its people now, since only later changes arrive
	    // through the listener.
	    if(ProjectSelectionManager.getInstance().isProjectOpen()) {
	    	projectChanged(ProjectSelectionManager.getInstance().getOrdre());
	    }
		// Registered last, so none of the model setup above can trigger the busy-person check.
		cmbResponsible.addActionListener(this);
	}
	
	@Override
	public boolean validateValues() throws DatabaseException {
		Sal sal = (Sal)cmbLocation.getSelectedItem();
		if (sal != null && (fromChange.isChanged() || salChange.isChanged())) {
			String crashing = EfestivalTools.isSalAvailable(dtFrom.getDate(), dtFrom.getDate(), sal.getId(), show.getShowID(), 0);
			if (crashing != null) {
				return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), TextUtil.formatWidthAsHtml(String.format("Dette krasjer med %s i denne salen på dette tidspunktet. Vil du fortsette?", (crashing)), 60), "Dobbelbooking", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			}
		}
		return true;
	}
	
	@Override
	public String getName() {
		return "Detaljer";
	}

	@Override
	public JComponent getComponent() {
		return main;
	}

	@Override
	public void select(Show show) {
		this.show = show;
        lastSelectedPerson = null;
		// This happens while the action listener is attached, but actionPerformed ignores a null
		// person, so no dialog appears.
		cmbResponsible.setSelectedItem(null);
		if (show != null) {
			txtTitle.setText(show.getTittel());
			try {
				dateTimeHandler.stopHandling();
				dtFrom.setDate(show.getStartDateTime());
				dtTo.setDate(show.getEndDateTime());
			}
			finally {
				dateTimeHandler.startHandling();
			}
			txtNote.setText(show.getNote());
			tryToSelectSal(show);
			
			Long responsible = show.getShowResponsible();
	        // Searches the list by id. If no person matches, the combo stays empty.
	        if(responsible != null) {	        	
		        for(int i = 0; i < respModel.getSize(); i++) {
		        	Person person = (Person) respModel.getElementAt(i);
		        	if(person != null && person.getId() == responsible)  {
		        		lastSelectedPerson = person;
		        		// The listener is detached around the selection, so choosing the person in
		        		// code does not run the busy-person check.
		        		cmbResponsible.removeActionListener(this);
		        		respModel.setSelectedItem(person);
		        		cmbResponsible.addActionListener(this);
		        		break;
		        	}
		        }
	        }
		}
		else {
			txtTitle.setText("");
			final Date now = new Date();
			dtFrom.setDate(now);
			dtTo.setDate(now);
			cmbLocation.setSelectedItem(null);
			cmbLocation.setSelectedIndex(-1);
			txtNote.setText("");
		}
		clearChanges();
		dateTimeHandler.reset();
	}

	/**
	 * Prefers the show's hall version and matches halls by id. Without a version, it falls back to
	 * a case-insensitive match on the stored hall name. When that match is found, it also records
	 * the hall version id on the show and saves the show on a background thread. If neither lookup
	 * matches, the combo stays unselected.
	 */
	private void tryToSelectSal(final Show show) {
		SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
		// The combo is cleared first, so a hall from the previously shown item does not stay
		// selected when nothing matches.
		cmbLocation.setSelectedIndex(-1);
		cmbLocation.setSelectedItem(null);
		if (salVersjon != null) {
			for (int i = 0; i < model.getSize(); i++) {
				final Sal sal = (Sal)model.getElementAt(i);
				if (sal.getId() == salVersjon.getSalId()) {
					cmbLocation.setSelectedIndex(i);
					return;
				}
			}
		}
		else {
			//Legacy behaviour. Sal info saved as string
			String showSalNavn = show.getSal();
			if (showSalNavn != null && showSalNavn.trim().length() > 0) {
				showSalNavn = showSalNavn.toLowerCase();
				for (int i = 0; i < model.getSize(); i++) {
					final Sal sal = (Sal)model.getElementAt(i);
					if (sal.getName().toLowerCase().equals(showSalNavn)) {
						cmbLocation.setSelectedIndex(i);
						new Thread(new Runnable() {
							@Override
							public void run() {
								show.setSalID(SectionInternalModel.getInstance().getSalVersjon(sal).getId());
								try {
									show.save();
								} catch (DatabaseException e) {
									ExceptionHandler.handle(e);
								}
								
							}
						}).start();
						return;
					}
				}
			}
		}
	}

	@Override
	public void saveValues() throws DatabaseException {
		show.setTittel(txtTitle.getText());
		final Person responsible = (Person) cmbResponsible.getSelectedItem();
		if (responsible != null) {
			show.setShowResponsible(responsible.getId());
		}
		else {
			show.setShowResponsible(null);
		}
		// Must be computed before setDato and setTidspunkt below, because those overwrite the
		// stored start it is compared against.
		final long diff = (dtFrom.getDate().getTime() - show.getStartDateTime().getTime()) / 1000;
		if (diff != 0) {
			ActivityLog.getInstance().add(String.format("ShowPanel: flyttet %s:%d fra %s til %s", txtTitle.getText(), show.getShowID(), show.getActivityStart().toString(), dtFrom.getDate().toString()));
		}
		Database.execute("update aktivitet set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where frs_id = ?", new Object[] {diff, diff, show.getShowID()});
		Database.execute("update aktivitet_funksjon set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id in (select id from aktivitet where frs_id = ?)", new Object[] {diff, diff, show.getShowID()});
		Database.execute("update aktivitet_person set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id in (select id from aktivitet where frs_id = ?)", new Object[] {diff, diff, show.getShowID()});
		
		show.setDato(dtFrom.getDate());
		show.setTidspunkt(dtFrom.getDate());
		show.setSlutt(dtTo.getDate());
		show.setFinishedDate(dtTo.getDate());
		show.setNote(txtNote.getText());
		
		// With no hall selected, the show's hall fields are left as they were.
		final Sal sal = (Sal)model.getSelectedItem();
		if (sal != null) {
			// The previous id and origSal are read before setSalID replaces the show's hall
			// version.
			long previousSalID = show.getSalID();
			Sal origSal = SectionInternalModel.getInstance().getSal(SectionInternalModel.getInstance().getSalVersjon(show));
			long newSalID = SectionInternalModel.getInstance().getSalVersjon(sal).getId(); 
			show.setSalID(newSalID);
			show.setSal(sal.getName());
			// The capacity is reset from the hall when the show has no total yet, or when the hall
			// version has changed.
			if (show.getTotalt() == 0 || previousSalID != newSalID) {
				show.setAntall(sal.getAntall());
			}
			// Only when the show already had a hall: activities booked in the original hall are
			// moved to the newly chosen hall.
			if (previousSalID != 0) {
				// Karrying med aktiviteter mellom salliste-versjoner
				Database.execute("update aktivitet set sal_id = ? where frs_id = ? and sal_id = ?", new Object[] {sal.getId(), show.getShowID(), origSal.getId()});
			}
		}
	}

	@Override
	public String getAdditionalInformation() {
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow parent) {
		window = parent;
	}

	@Override
	public void cleanup() {
		dateTimeHandler.cleanup();
	}

	@Override
	public void changed(Show object) {
		if (Util.equals(object, show)) {
			select(show);
		}
	}

	@Override
	public boolean isChanged() {
		// Returns true as soon as any tracker reports an edit.
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			if (change.isChanged()) {
				return true;
			}
		}		
		return false;	
	}

	@Override
	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			change.clearChanges();
		}	
		
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);		
	}
	
	@Override
	public void change(Change change) {
		for (int i = 0; i < changeListeners.size(); i++) {
			changeListeners.get(i).change(change);
		}		
	}

	@Override
	public String getDescription() {
		return txtTitle.getText();
	}

	@Override
	public void projectChanged(Ordre ordre) {
        lastSelectedPerson = null;
		DatabaseWatcher.getInstance().release(respModel);
		respModel.clear();
		if(ordre != null) {
	        respModel.load(Person.class, "select distinct person.* from person, person_funksjon, person_prosjekt, funksjon where person.partner_id = ? and person.id = person_prosjekt.person_id and person_prosjekt.prosjekt_id = ? and person.id = person_funksjon.person_id and person_funksjon.funksjon_id = funksjon.id and funksjon.standard_funksjon_id = ?",
	        		new Object[] {Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID(), 3L});
		}
	}

    @Override
    public void actionPerformed(final ActionEvent e) {
    	final Person person = (Person)cmbResponsible.getSelectedItem();
    	if (person != null) {
    		final List<CalendarActivity> list = ActivityAddSupport.getOverlappingActivities(person, show.getStartDateTime(), show.getEndDateTime());
    		if (list != null && list.size() > 0) {
    			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er opptatt under arrangementet. Vil du fortsette", person.getName()), "Opptatt", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
        			cmbResponsible.setSelectedItem(lastSelectedPerson);
        			return;
    			}
    		}
    		lastSelectedPerson = person;
    	}
    }

	// Builds the form layout and assigns the UI fields
	private void $$$setupUI$$$() {
		main = new JPanel();
		// The main panel has the details panel in column 1, a 4dlu gap in column 2, and the
		// growing description panel in column 3.
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):grow"));
		
		final JPanel pnlDetails = new JPanel();
		// The odd rows 1, 3, 5, 7 and 9 hold title, location, start, finish and responsible, with
		// 4dlu gap rows between them. Column 3 is a fixed 242px wide.
		pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:242px:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(pnlDetails, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		
		final JLabel lblTitle = new JLabel();
		lblTitle.setText("Tittel");
		pnlDetails.add(lblTitle, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtTitle = new JTextField();
		txtTitle.setColumns(30);
		pnlDetails.add(txtTitle, new CellConstraints(3, 1, 2, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		final JLabel lblLocation = new JLabel();
		lblLocation.setText("Sted");
		pnlDetails.add(lblLocation, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbLocation = new JComboBox();
		pnlDetails.add(cmbLocation, new CellConstraints(3, 3, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		final JLabel lblStart = new JLabel();
		lblStart.setText("Start");
		pnlDetails.add(lblStart, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		final JLabel lblFinished = new JLabel();
		lblFinished.setText("Ferdig");
		pnlDetails.add(lblFinished, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		final JLabel lblResponsible = new JLabel();
		lblResponsible.setText("Ansvarlig");
		pnlDetails.add(lblResponsible, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbResponsible = new DXComboBox();
		pnlDetails.add(cmbResponsible, new CellConstraints(3, 9, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		dtFrom = new DateTimeField2();
		pnlDetails.add(dtFrom, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dtTo = new DateTimeField2();
		pnlDetails.add(dtTo, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		
		final JPanel pnlDescription = new JPanel();
		pnlDescription.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		main.add(pnlDescription, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlDescription.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		
		final JScrollPane scrollNote = new JScrollPane();
		pnlDescription.add(scrollNote, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		txtNote = new JTextArea();
		scrollNote.setViewportView(txtNote);
	}

	/**
	 * Returns the same panel as getComponent.
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}
}
