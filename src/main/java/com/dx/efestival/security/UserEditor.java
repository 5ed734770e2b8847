/*
 * Edits a User in a form. doSelect fills the fields from the selected user, resetForm clears them
 * for a new one, and doSave copies them back. rights and BITS are parallel arrays, so the checkbox
 * at index i shows and sets bit BITS[i], and both arrays must keep the same order. Every field
 * gets a change tracker through addChange. save creates the user row first when nothing is
 * selected, then passes on to ReferenceDataEditor's save.
 */
package com.dx.efestival.security;

import com.dx.db.DatabaseException;
import com.dx.ebillett.models.User;
import com.dx.efestival.gui.ReferenceDataEditor;
import com.dx.gui.CheckboxChange;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A user of the partner with the special rights of eFestival (SecuritySettings) and access to
 * eBillett. A new user can log in to eFestival; the password is set with "Endre passord".
 */
public class UserEditor extends ReferenceDataEditor<User> {
	private final JTextField txtUsername = new JTextField();
	private final JTextField txtFirstName = new JTextField();
	private final JTextField txtLastName = new JTextField();
	private final JTextField txtEmail = new JTextField();
	private final JTextField txtMobile = new JTextField();
	private final JCheckBox chkEbillett = new JCheckBox("eBillett");
	/**
	 * By index these pair with BITS: Administrator with ADMIN, Overnatting with BOOKING,
	 * Artistansvarlig with ARTIST, Artistvert with ARTIST_HOST, Transport with TRANSPORT and
	 * Teamleder with TEAMLEADER.
	 */
	private final JCheckBox[] rights = { new JCheckBox("Administrator"), new JCheckBox("Overnatting"), new JCheckBox("Artistansvarlig"),
			new JCheckBox("Artistvert"), new JCheckBox("Transport"), new JCheckBox("Teamleder") };
	private static final long[] BITS = { SecuritySettings.ADMIN, SecuritySettings.BOOKING, SecuritySettings.ARTIST, SecuritySettings.ARTIST_HOST,
			SecuritySettings.TRANSPORT, SecuritySettings.TEAMLEADER };

	public UserEditor() {
		setLayout(new BorderLayout());
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Brukernavn"));
		fields.add(txtUsername);
		fields.add(new JLabel("Fornavn"));
		fields.add(txtFirstName);
		fields.add(new JLabel("Etternavn"));
		fields.add(txtLastName);
		fields.add(new JLabel("Epost"));
		fields.add(txtEmail);
		fields.add(new JLabel("Mobil"));
		fields.add(txtMobile);
		fields.add(chkEbillett);
		for (JCheckBox right : rights) {
			fields.add(right);
			addChange(new CheckboxChange(right, this));
		}
		add(fields, BorderLayout.NORTH);
		addChange(new TxtChange(txtUsername, this));
		addChange(new TxtChange(txtFirstName, this));
		addChange(new TxtChange(txtLastName, this));
		addChange(new TxtChange(txtEmail, this));
		addChange(new TxtChange(txtMobile, this));
		addChange(new CheckboxChange(chkEbillett, this));
	}

	protected void doSelect(User user) {
		txtUsername.setText(user.getBrukerNavn());
		txtFirstName.setText(user.getFirstName());
		txtLastName.setText(user.getLastName());
		txtEmail.setText(user.getMailadr());
		txtMobile.setText(user.getMobile());
		chkEbillett.setSelected(user.isEbillett());
		for (int i = 0; i < rights.length; i++) {
			// Only the six listed bits are shown; any other bits in the mask are not visible here.
			rights[i].setSelected(user.getSecuritySettings().is(BITS[i]));
		}
	}

	protected void resetForm() {
		txtUsername.setText("");
		txtFirstName.setText("");
		txtLastName.setText("");
		txtEmail.setText("");
		txtMobile.setText("");
		// A new user starts with eBillett ticked and no rights.
		chkEbillett.setSelected(true);
		for (JCheckBox right : rights) {
			right.setSelected(false);
		}
	}

	/** A new user is inserted under its user name (which the table requires) before the rest is saved. */
	@Override
	public void save() throws DatabaseException {
		// A null object means the form holds a new user; it is created with the user name as typed
		// at that moment.
		if (object == null) {
			User user = new User();
			user.create(txtUsername.getText());
			user.setAuthorization(2);
			object = user;
		}
		super.save();
	}

	public void doSave() throws DatabaseException {
		object.setBrukerNavn(txtUsername.getText());
		object.setFirstName(txtFirstName.getText());
		object.setLastName(txtLastName.getText());
		object.setMailadr(txtEmail.getText());
		object.setMobile(txtMobile.getText());
		object.setEbillett(chkEbillett.isSelected());
		for (int i = 0; i < rights.length; i++) {
			// set touches only the six listed bits, so any other bits already in the mask survive
			// a save.
			object.getSecuritySettings().set(BITS[i], rights[i].isSelected());
		}
	}

	public String getDescription() {
		// Gives "Bruker - " plus the user name while a user is selected, else just "Bruker".
		return "Bruker" + (object != null ? " - " + object.getBrukerNavn() : "");
	}
}
