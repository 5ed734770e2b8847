/*
 * Shows a modal form for creating or editing an activity: name, show, location, a checkbox for
 * holding the location, from and to times, fee and description. The no-argument constructor builds
 * the form and loads the partner's Sal list. The Activity constructor copies an existing activity
 * into the form for editing, and the Artist constructor records the artist and members a new
 * activity is attached to. Choosing a show fills in its Sal and times unless the location was
 * picked by the user, which the locationManuallySelected flag records. On OK a background task
 * optionally checks the Sal for clashes, then fills and saves the activity, inserts one
 * aktivitet_person row per member and reloads Activity.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.EfestivalTools;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchableCombo;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ArtistAddActivityDialog extends JDialog implements ActionListener {
	private JPanel main;
	private JTextArea txtDescription;
	private JTextField txtName;
    private JCheckBox chkBeslaglegger;
    private DateTimeField2 dfFrom;
    private DateTimeField2 dfTo;
    private SearchableCombo cmbLocation;
    private SearchableCombo cmbShow;
    private NumberTextField nbrFee;
    private JButton btnOK;
    private JButton btnCancel;
	private Artist artist;
	private List<Person> members;
	private Activity activity;
	/**
	 * Holds every Sal row for the connected partner; the edit constructor searches it by Sal id.
	 */
	private DXDataObjectComboModel model;
	/**
	 * Stays empty unless a project is open when the dialog is built.
	 */
	private DXDataObjectComboModel showModel;
	/**
	 * True for a new activity and false once the Activity constructor has run; the show handler
	 * resets the times a second time only while it is true.
	 */
	private boolean created;
	/**
	 * After construction this and dateTimeFieldHandler hold the same handler object: the edit
	 * constructor uses this one and the show handler uses the other.
	 */
	FromToDateTimeFieldHandler dateTimeHandler;

	/**
	 * Set by every action event from the location combo and cleared right after the show handler
	 * picks a location, so only a user's own pick stops a show choice from replacing the location.
	 */
	private boolean locationManuallySelected;

	private FromToDateTimeFieldHandler dateTimeFieldHandler;

	
	public ArtistAddActivityDialog() throws HeadlessException, DatabaseException {
		super(GuiUtil.getMainFrame(), "Legg til aktivitet", true);

		// Must run first, because every component field used below is created there.
		setupUI();
		
		showModel = new DXDataObjectComboModel();
		
		created = true;
		locationManuallySelected = false;

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");

		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		// The save step casts nbrFee's value to Float, which relies on this type setting.
		nbrFee.setType(NumberTextField.FLOAT);
		
		model = new DXDataObjectComboModel();
		// Filters Sal on the partner id of the current connection.
		model.loadSynched(Sal.class, "select * from Sal where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
		
		cmbLocation.setModel(model);
		cmbShow.setModel(showModel);
		
		// Shows are loaded, the combo listeners attached and the times set to the project's first
		// day only when a project is open. Otherwise the show list and the times stay empty and
		// picking a show or location changes nothing else.
		if (ProjectSelectionManager.getInstance().isProjectOpen()) {
			// Lists the open project's shows for its order, joined to their sale rows and sorted
			// by title.
			showModel.loadSynched(Show.class, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id order by tittel", ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
			cmbShow.addActionListener(this);
			cmbLocation.addActionListener(this);
			// Defaults give a one-hour slot, 12:00 to 13:00 on the order's from date.
			dfFrom.setDate(Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("12:00")));
			dfTo.setDate(Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("13:00")));
		}

		// The handler is built on fields that already hold any default times.
		dateTimeFieldHandler = new FromToDateTimeFieldHandler(dfFrom, dfTo);

		// So we can access it in the anonymous one..
		dateTimeHandler = dateTimeFieldHandler;
		
		// windowClosed fires after dispose(), so both OK and Cancel release the handler.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				dateTimeHandler.cleanup();
			}
		});
	}
	
	/**
	 * Runs the full default setup first, then overwrites the form with the activity's values. No
	 * artist or members are set, so saving an edit leaves the stored artist id alone and inserts
	 * no member rows.
	 */
	public ArtistAddActivityDialog(Activity activity) throws HeadlessException, DatabaseException {
		this();

		// Cleared before the combos are preselected below, so the show handler's block for new
		// activities never applies to a loaded one.
		created = false;
		
		this.activity = activity;

		txtName.setText(activity.getNavn());
		txtDescription.setText(activity.getDescription());
		GuiUtil.configureLineWrap(txtDescription);
		
		// Handling is paused while both stored times are written, then reset. The finally block
		// resumes handling even if a setDate call throws.
		try {
			dateTimeHandler.stopHandling();
			dfFrom.setDate(activity.getTidFra());
			dfTo.setDate(activity.getTidTil());
			dateTimeHandler.reset();
		} finally {
			dateTimeHandler.startHandling();
		}
		// The text is set first, so a free-text location with no Sal still shows; the loop below
		// then selects the matching Sal when salID is set.
		cmbLocation.setText(activity.getLokasjon());
		chkBeslaglegger.setSelected(activity.isHoldsSal());
		nbrFee.setValue(activity.getPrice());
		
		Long salID = activity.getSalID();
		
		if (salID != null) {
			// Linear search that skips entries that are not Sal objects and selects the first one
			// whose id matches.
			for (int i=0;i < model.getSize();i++) {
				Object element = model.getElementAt(i);
				
				if (!(element instanceof Sal))
					continue;
				
				if (((Sal) element).getId() == salID.longValue()) {
					cmbLocation.setSelectedItem(element);
					break;
				}
			}
		}
		
		Long showID = activity.getFrsId();
		
		if (showID != null) {
			// Skips null entries and selects the first show whose id equals frsId. If listeners
			// were attached, this can fire the show handler.
			for (int i=0;i < showModel.getSize();i++) {
				Show show = (Show) showModel.getElementAt(i);
				
				if (show == null)
					continue;
				
				if (show.getShowID().longValue() == showID.longValue()) {
					cmbShow.setSelectedItem(show);
					break;
				}
			}
		}
	}

	/**
	 * Used for a new activity tied to an artist; on save each member gets one aktivitet_person
	 * row.
	 */
	public ArtistAddActivityDialog(Artist artist, List<Person> members) throws HeadlessException, DatabaseException {
		this();
		
		this.artist = artist;
		this.members = members;
	}

	/**
	 * The dialog is modal, so setVisible(true) returns only after it has been disposed.
	 */
	public void display() {
		setSize(550, 280);
		GuiUtil.center(this);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			new RunnableDialog(this, "Legger til aktivitet", "Legger til aktivitet", new RunnableTask() {
				public void run() {
					try {
						Object checkSal = cmbLocation.getSelectedItem();
						
						boolean doSave = true;
						
						// The clash check runs only when the location is a real Sal and the
						// holds-location box is ticked. For a new activity both ids passed are 0;
						// for an edited one its own id and show id are passed with the Sal id.
						if (checkSal instanceof Sal && chkBeslaglegger.isSelected()) {
							long activityID = activity != null ? activity.getId() : 0;
							long frsID = activity != null && activity.getFrsId() != null ? activity.getFrsId() : 0;
							
							String crashing = EfestivalTools.isSalAvailable(dfFrom.getDate(), dfFrom.getDate(), ((Sal) checkSal).getId(), frsID, activityID);
							
							// A non-null result names what clashes. Any answer but Yes, including
							// closing the prompt, sets doSave to false, and the dialog stays open
							// unchanged.
							if (crashing != null) {
								if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), TextUtil.formatWidthAsHtml(String.format("Dette krasjer med %s i denne salen på dette tidspunktet. Vil du fortsette?", crashing), 60), "Dobbelbooking", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
									doSave = false;
							}
						}
						
						if (doSave) {
							// Edits the loaded activity in place or creates a fresh one; this
							// local name shadows the field.
							Activity activity = ArtistAddActivityDialog.this.activity != null ? ArtistAddActivityDialog.this.activity : DataObject.create(Activity.class);

							activity.setNavn(txtName.getText());
							
							// Only the artist constructor sets artist, so an edit keeps the stored
							// artist id.
							if (artist != null)
								activity.setArtistID(artist.getId());
							
							activity.setBeskrivelse(txtDescription.getText());
							activity.setTidFra(dfFrom.getDate());
							activity.setTidTil(dfTo.getDate());
							activity.setLokasjon(cmbLocation.getText());
							activity.setPrice(((Float) nbrFee.getValue()));
							
							Sal sal = (Sal) cmbLocation.getSelectedItem();
							
							// A null selection leaves the stored Sal and show ids untouched, so
							// clearing a combo does not clear an existing link.
							if (sal != null)
								activity.setSalID(sal.getId());
							
							Show show = (Show) cmbShow.getSelectedItem();
							
							if (show != null)
								activity.setFrsId(show.getShowID());
							
							// members is non-null only through the artist constructor. Each row
							// gets the activity id, the form's times and the fee as a long: a fee
							// of 1500.75 is stored as 1500, and an empty fee as 0.
							if (members != null) {
								for (int i=0;i < members.size();i++) { 
									Person person = members.get(i);
									Number fee = nbrFee.getValue();
									
									Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til, honorar) " +
										"values (?,?,?,?,?,?)",
										activity.getId(),
										person.getId(),
										0,
										new Timestamp(dfFrom.getDate().getTime()),
										new Timestamp(dfTo.getDate().getTime()),
										fee != null ? fee.longValue() : 0
									);
								}
							}
							
							activity.setHoldsSal(chkBeslaglegger.isSelected());
							
							// Saved after the member rows are inserted. On a DatabaseException
							// anywhere above, the error is shown and the dialog stays open with
							// its values.
							activity.save();
							
							// Make sure we see the activity
							DatabaseWatcher.getInstance().reload(Activity.class);
	
							ArtistAddActivityDialog.this.dispose();
						}
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}
			}, true);
		} else 
			if (e.getSource() == btnCancel) {
				dispose();
			} else if (e.getSource() == cmbShow) {
				// The first block runs when no location is chosen or the last location change came
				// from code. It fills in the show's Sal, then its start and end times with date
				// handling paused.
				Show show = (Show) cmbShow.getSelectedItem();
				
				if ((cmbLocation.getSelectedItem() == null || !locationManuallySelected) && show != null) {
					Sal sal = SectionInternalModel.getInstance().getSal(show);

					cmbLocation.setSelectedItem(sal);
					// Reset after setSelectedItem, so if the location combo's own action event set
					// the flag during that call, the automatic pick still counts as not manual.
					locationManuallySelected = false;
					
					try {
						dateTimeFieldHandler.stopHandling();
						dfFrom.setDate(show.getStartDateTime());
						dfTo.setDate(show.getEndDateTime());
					} finally {
						dateTimeFieldHandler.startHandling();
					}
				}
				
				// For a new activity the times are set again, this time with handling active. The
				// start comes from the show and the end is its finished date merged with its slutt
				// value.
				if (show != null && created) {
					dfFrom.setDate(show.getStartDateTime());
					dfTo.setDate(Util.merge(show.getFinishedDate(), show.getSlutt()));
				}
					
			} else if (e.getSource() == cmbLocation) {
				locationManuallySelected = true;
			}
	}

	/**
	 * Places two titled panels side by side in main: details on the left, and description on the
	 * right in the growing column. The details form has 13 rows, with content on odd rows and 4dlu
	 * gaps on even ones: name 1, show 3, location 5, checkbox 7, from 9, to 11, fee 13. Labels sit
	 * in column 1 and fields in the fixed 200px column 3; the checkbox has no label.
	 */
	private void setupUI() {
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:d:grow"));

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:200px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblName = new JLabel();
		lblName.setText("Navn");
		detailsPanel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFrom = new JLabel();
		lblFrom.setText("Fra");
		detailsPanel.add(lblFrom, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblTo = new JLabel();
		lblTo.setText("Til");
		detailsPanel.add(lblTo, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField nameField = new JTextField();
		txtName = nameField;
		detailsPanel.add(nameField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final DateTimeField2 fromField = new DateTimeField2();
		dfFrom = fromField;
		detailsPanel.add(fromField, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final DateTimeField2 toField = new DateTimeField2();
		dfTo = toField;
		detailsPanel.add(toField, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblShow = new JLabel();
		lblShow.setText("Arrangement");
		detailsPanel.add(lblShow, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblLocation = new JLabel();
		lblLocation.setText("Lokasjon");
		detailsPanel.add(lblLocation, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final SearchableCombo showCombo = new SearchableCombo();
		cmbShow = showCombo;
		detailsPanel.add(showCombo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final SearchableCombo locationCombo = new SearchableCombo();
		cmbLocation = locationCombo;
		detailsPanel.add(locationCombo, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JCheckBox beslagleggerBox = new JCheckBox();
		chkBeslaglegger = beslagleggerBox;
		beslagleggerBox.setText("Beslaglegger lokasjon");
		detailsPanel.add(beslagleggerBox, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final NumberTextField feeField = new NumberTextField();
		nbrFee = feeField;
		detailsPanel.add(feeField, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFee = new JLabel();
		lblFee.setText("Honorar");
		detailsPanel.add(lblFee, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		main.add(descriptionPanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		descriptionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JScrollPane descriptionScrollPane = new JScrollPane();
		descriptionPanel.add(descriptionScrollPane, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final JTextArea descriptionArea = new JTextArea();
		txtDescription = descriptionArea;
		descriptionScrollPane.setViewportView(descriptionArea);
	}

	/**
	 * @return the rootComponent
	 */
	public JComponent $$$getRootComponent$$$() {
		// The same panel the constructor places in the centre of the content pane.
		return main;
	}
}
