package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingManager;
import com.dx.efestival.booking.RoomAlotment;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Person;
import com.dx.gui.ButtonGroupChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.NumberTextField;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class ArtistDetailPage implements DetailPage<Artist>, ChangeListener, EfestivalCacheListener, ProjectListener {
	private JPanel main;
	private JRadioButton rdProspective;
	private JRadioButton rdBooked;
	private JRadioButton rdPublished;
	private JTextField txtName;
	private JTextField txtAdr1;
	private JTextField txtAdr2;
	private JTextField txtPostal;
	private JTextField txtPost;
	private JTextField txtEmail;
	private JTextField txtNationality;
	private JTextArea txtNote;
	private VerifyNumberTextField nfMembers;
	private NumberTextField nbrFee;
	
	private Artist artist;
	private ArrayList<ChangeListener> listeners;
	private ArrayList<Change> changes;
	private TxtChange memberChange;
	private final TxtChange feeChange;
	
	public ArtistDetailPage() {
		$$$setupUI$$$();
		
		listeners = new ArrayList<ChangeListener>();
		changes = new ArrayList<Change>();
	
		ButtonGroup bg = GuiUtil.groupButtons(new AbstractButton[] { rdProspective, rdBooked, rdPublished });
		
		nbrFee.setType(NumberTextField.FLOAT);
		
		changes.add(new TxtChange(txtName, this));
		changes.add(new TxtChange(txtAdr1, this));
		changes.add(new TxtChange(txtAdr2, this));
		changes.add(new TxtChange(txtPostal, this));
		changes.add(new TxtChange(txtPost, this));
		changes.add(new TxtChange(txtEmail, this));
		changes.add(new TxtChange(txtNationality, this));
		changes.add(new ButtonGroupChange(bg, this));
		changes.add(new TxtChange(txtNote, this));
		feeChange = new TxtChange(nbrFee, this);
		changes.add(feeChange);
		
		nbrFee.setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
		ProjectSelectionManager.getInstance().addProjectListener(this);
		EfestivalCache.getInstance().addCacheListener(this);

		memberChange = new TxtChange(nfMembers, this);
		changes.add(memberChange);
	}
	
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Detaljer";
	}

	public JComponent getComponent() {
		return main;
	}

	public void select(final Artist artist) {
		this.artist = artist;
		nbrFee.setValue(null);
		if (artist != null) {
			nbrFee.setEnabled(EfestivalCache.getInstance().isInProject(artist));
			doSelect(artist);
			if (ProjectSelectionManager.getInstance().isProjectOpen()) {
				final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
				new Thread(new Runnable() {
					public void run() {
						loadFee(artist, ordre);
					}
				}).start();
			}
		} else {
			txtName.setText("");
			
			rdProspective.setSelected(false);
			rdBooked.setSelected(false);
			rdPublished.setSelected(false);
			
			txtAdr1.setText("");
			txtAdr2.setText("");
			txtPostal.setText("");
			txtPost.setText("");
			txtEmail.setText("");
			txtNationality.setText("");
			txtNote.setText("");
			nfMembers.setValue(1);
			nbrFee.setEnabled(false);
		}
		
		clearChanges();
	}
	
	private void loadFee(final Artist artist, final Ordre ordre) {
		try {
			final List<DefaultDataObject> artists = DataObject.load(DefaultDataObject.class, "select * from artist_prosjekt where artist_id = ? and prosjekt_id = ?", new Object[] { artist.getId(), ordre.getOrdreID() });
			if (artists != null && artists.size() > 0) {
				final DefaultDataObject obj = artists.get(0);
				if (obj.isSet("honorar")) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (artist != ArtistDetailPage.this.artist) {
								return;
							}
							nbrFee.setValue((Number) obj.getValue("honorar"));
							feeChange.clearChanges();
						}
					});
				}
			}
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
		}
	}

	private void doSelect(Artist artist) {
		txtName.setText(artist.getName());
		txtAdr1.setText(artist.getAdr1());
		txtAdr2.setText(artist.getAdr2());
		txtPostal.setText(artist.getPostalCode());
		txtPost.setText(artist.getPost());
		txtEmail.setText(artist.getEmail());
		txtNationality.setText(artist.getNationality());
		txtNote.setText(artist.getNote());
		nfMembers.setValue(artist.getMembers());
		
		Artist.Status status = artist.getStatus();
		switch (status) {
		case prospective:
			rdProspective.setSelected(true);
			break;
		case booked:
			rdBooked.setSelected(true);
			break;
		case published:
			rdPublished.setSelected(true);
			break;
		}
	}
	
	public void saveValues() throws DatabaseException {
		doSaveValues();
		
		if (ProjectSelectionManager.getInstance().isProjectOpen()) {
			Number fee = nbrFee.getValue();
			Database.execute("update artist_prosjekt set honorar = ? where prosjekt_id = ? and artist_id = ?", new Object[] { fee, ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId() });
		}
		
		if (memberChange.isChanged()) {
			int origMembers = Integer.valueOf((String) memberChange.getOrigValue());
			int newMembers = nfMembers.getValue() == null ? 0 : nfMembers.getValue().intValue();
			if (newMembers > origMembers) {
				NewAnonymousMembersDialog d = new NewAnonymousMembersDialog(artist);
				boolean shouldProceed = d.display();
				if (shouldProceed) {
					ArrayList<Person> persons = new ArrayList<Person>();
					for (int i=origMembers;i<newMembers;i++) {
						Person p = new Person();
						p.create();
						p.setFirstName(String.format("%s %d", d.getNamePrefix(), i+1));
						final List<AcreditationGroup> gruppe = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and standard_kategori = 1", new Object[] { Long.valueOf(Connection.getInstance().getPartner().getPartnerID()) });
						if (gruppe.size() > 0) {
							p.setCategoryID(gruppe.get(0).getId());
						}
						p.save();
						Database.execute("insert into artist_person (artist_id, person_id) values (?,?)", new Object[] { artist.getId(), p.getId() });
						persons.add(p);
						
						DatabaseWatcher.getInstance().reload(ArtistPerson.class);
						DatabaseWatcher.getInstance().reload(Person.class);
						DatabaseWatcher.getInstance().reload(ArtistMember.class);
					}
					
					if (d.shouldAddRoomBooking()) {
						RoomAlotment alotment = d.getAlotment();
						BookingManager.doBooking(alotment, d.getBooking(), persons);
					}
					
					if (d.shouldAddFood()) {
						List<FoodActivity> foodActivities = d.getFoodActivities();
						addToActivities(persons, new ArrayList<Activity>(foodActivities));
					}
					
					if (d.shouldAddActivities()) {
						addToActivities(persons, new ArrayList<Activity>(d.getActivities()));
					}
					
					if (d.shouldAddTransport()) {
						addToActivities(persons, new ArrayList<Activity>(d.getTransportActivities()));
					}
				} else {
					nfMembers.setValue(origMembers);
					artist.setMembers(origMembers);
				}
			}
		}
	}

	private void addToActivities(ArrayList<Person> persons, List<Activity> activities) throws DatabaseException {
		for (int i=0;i<activities.size();i++) {
			Activity activity = activities.get(i);
			for (int j=0;j<persons.size();j++) {
				Person person = persons.get(j);
				Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)", new Object[] { person.getId(), activity.getId(), activity.getTidFra(), activity.getTidTil() });
			}
		}
	}

	private void doSaveValues() {
		artist.setName(txtName.getText());
		
		artist.setAdr1(txtAdr1.getText());
		artist.setAdr2(txtAdr2.getText());
		artist.setPostalCode(txtPostal.getText());
		artist.setPost(txtPost.getText());
		artist.setEmail(txtEmail.getText());
		artist.setNationality(txtNationality.getText());
		
		artist.setNote(txtNote.getText());
		
		artist.setMembers(nfMembers.getValue() == null ? 0 : nfMembers.getValue().intValue());
		
		if (rdPublished.isSelected()) {
			artist.setStatus(Artist.Status.published);
		} else {
			if (rdProspective.isSelected()) {
				artist.setStatus(Artist.Status.prospective);
			} else {
				artist.setStatus(Artist.Status.booked);
			}
		}
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow ef) {
	
	}

	public boolean isChanged() {
		for (int i=0;i<changes.size();i++) {
			Change change = changes.get(i);
			if (change.isChanged()) {
				return true;
			}
		}
		
		return false;
	}

	public void clearChanges() {
		for (int i=0;i<changes.size();i++) {
			Change change = changes.get(i);
			change.clearChanges();
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void cleanup() {
		EfestivalCache.getInstance().removeCacheListener(this);
		ProjectSelectionManager.getInstance().removeProjectListener(this);
	}

	public void changed(Artist object) {
		artist.update(object);
		doSelect(object);
	}

	public void change(Change change) {
		for (int i=0;i<listeners.size();i++) {
			ChangeListener l = listeners.get(i);
			l.change(this);
		}
	}

	public String getSaveDescription() {
		return txtName.getText();
	}

	public void added(Object parent, Object child) {
		if (parent != null && parent.equals(Ordre.class) && child instanceof Artist) {
			if (artist != null) {
				nbrFee.setEnabled(EfestivalCache.getInstance().isInProject(artist));
			}
		}
	}

	public void changed(Object parent, Object child) {
		
	}

	public void removed(Object parent, Object child) {
		if (parent != null && parent.equals(Ordre.class) && child instanceof Artist) {
			if (artist != null) {
				nbrFee.setEnabled(EfestivalCache.getInstance().isInProject(artist));
			}
		}
	}

	@Override
	public void projectChanged(Ordre ordre) {
		if (artist != null && ordre != null) {
			nbrFee.setValue(null);
			feeChange.clearChanges();
			loadFee(artist, ordre);
		}
	}
	
	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:140px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow"));
		final JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:150px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblName = new JLabel();
		lblName.setText("Navn");
		detailsPanel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField nameField = new JTextField();
		txtName = nameField;
		detailsPanel.add(nameField, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAddress = new JLabel();
		lblAddress.setText("Adresse");
		detailsPanel.add(lblAddress, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField addr1Field = new JTextField();
		txtAdr1 = addr1Field;
		detailsPanel.add(addr1Field, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField addr2Field = new JTextField();
		txtAdr2 = addr2Field;
		detailsPanel.add(addr2Field, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPostalCode = new JLabel();
		lblPostalCode.setText("Postnummer");
		detailsPanel.add(lblPostalCode, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPost = new JLabel();
		lblPost.setText("Poststed");
		detailsPanel.add(lblPost, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField postalCodeField = new JTextField();
		txtPostal = postalCodeField;
		detailsPanel.add(postalCodeField, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField postField = new JTextField();
		txtPost = postField;
		detailsPanel.add(postField, new CellConstraints(7, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblEmail = new JLabel();
		lblEmail.setText("Epost");
		detailsPanel.add(lblEmail, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField emailField = new JTextField();
		txtEmail = emailField;
		detailsPanel.add(emailField, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblNationality = new JLabel();
		lblNationality.setText("Nasjonalitet");
		detailsPanel.add(lblNationality, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField nationalityField = new JTextField();
		txtNationality = nationalityField;
		detailsPanel.add(nationalityField, new CellConstraints(3, 11, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblMembers = new JLabel();
		lblMembers.setText("Medlemmer");
		detailsPanel.add(lblMembers, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final VerifyNumberTextField membersField = new VerifyNumberTextField();
		nfMembers = membersField;
		detailsPanel.add(membersField, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFee = new JLabel();
		lblFee.setText("Honorar");
		detailsPanel.add(lblFee, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final NumberTextField feeField = new NumberTextField();
		nbrFee = feeField;
		detailsPanel.add(feeField, new CellConstraints(3, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FormLayout("fill:120px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(statusPanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		statusPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Status", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JRadioButton prospectiveButton = new JRadioButton();
		rdProspective = prospectiveButton;
		prospectiveButton.setText("Prospektiv");
		statusPanel.add(prospectiveButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JRadioButton bookedButton = new JRadioButton();
		rdBooked = bookedButton;
		bookedButton.setText("Booket");
		statusPanel.add(bookedButton, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JRadioButton publishedButton = new JRadioButton();
		rdPublished = publishedButton;
		publishedButton.setText("Publisert");
		statusPanel.add(publishedButton, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel notePanel = new JPanel();
		notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		main.add(notePanel, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JScrollPane noteScrollPane = new JScrollPane();
		notePanel.add(noteScrollPane, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final JTextArea noteArea = new JTextArea();
		txtNote = noteArea;
		noteScrollPane.setViewportView(noteArea);
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}
}
