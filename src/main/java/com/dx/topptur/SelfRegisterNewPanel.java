/*
 * A kiosk form that creates or completes a participant and then passes on to the search step.
 * setup fills the fields from an entry or clears them. Neste validates the form, saves the Person
 * and calls autoSearch with the trimmed names, the birth date and the entry's category and typed
 * school. Avbryt calls cancel without saving. A DatabaseException on save is shown, and the form
 * keeps what was typed.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;
import com.dx.gui.DateField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The kiosk's person form: a new participant (setup(null)) or an imported person completing the
 * details (setup(entry)). "Neste" saves the person and hands the name and birth date to the
 * search card (TopTourSelfRegister.autoSearch), where the registration goes on; "Avbryt" goes back.
 */
public class SelfRegisterNewPanel extends JPanel implements ActionListener
{
	private final JTextField txtFirstName = new JTextField(20);
	private final JTextField txtLastName = new JTextField(20);
	private final DateField dfBirth = new DateField();
	private final JTextField txtAddr1 = new JTextField(20);
	private final JTextField txtPostalCode = new JTextField(6);
	private final JTextField txtPost = new JTextField(20);
	private final JTextField txtMobile = new JTextField(12);
	private final JTextField txtEmail = new JTextField(20);
	private final JButton btnNext = new JButton("Neste");
	private final JButton btnCancel = new JButton("Avbryt");
	/**
	 * Null while a new participant is entered; otherwise the entry whose person is updated.
	 */
	private SelfRegisterEntry entry;

	public SelfRegisterNewPanel()
	{
		super(new BorderLayout());
		setOpaque(false);
		JPanel fields = new JPanel(new GridBagLayout());
		fields.setOpaque(false);
		int row = 0;
		row(fields, row++, "Fornavn", txtFirstName);
		row(fields, row++, "Etternavn", txtLastName);
		row(fields, row++, "F\u00f8dselsdato (dd.mm.\u00e5\u00e5\u00e5\u00e5)", dfBirth);
		row(fields, row++, "Adresse", txtAddr1);
		row(fields, row++, "Postnr", txtPostalCode);
		row(fields, row++, "Poststed", txtPost);
		row(fields, row++, "Mobil", txtMobile);
		row(fields, row++, "Epost", txtEmail);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setOpaque(false);
		buttons.add(btnCancel);
		buttons.add(btnNext);
		add(fields, BorderLayout.NORTH);
		add(buttons, BorderLayout.SOUTH);
		btnNext.addActionListener(this);
		btnCancel.addActionListener(this);
	}

	/**
	 * One label and field per grid row, with the label in column 0 and the field stretched across
	 * column 1.
	 */
	private static void row(JPanel panel, int row, String label, JComponent field)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		panel.add(new SmoothLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
	}

	public void setup(SelfRegisterEntry entry)
	{
		this.entry = entry;
		Person person = entry != null ? entry.person : null;
		txtFirstName.setText(person != null ? person.getFirstName() : "");
		txtLastName.setText(person != null ? person.getLastName() : "");
		// The birth date comes from the entry rather than the person, so a date already entered
		// there is shown.
		dfBirth.setDate(entry != null ? entry.birth : null);
		txtAddr1.setText(person != null ? person.getAddr1() : "");
		txtPostalCode.setText(person != null ? person.getPostalCode() : "");
		txtPost.setText(person != null ? person.getPost() : "");
		txtMobile.setText(person != null ? person.getMobilePhone() : "");
		txtEmail.setText(person != null ? person.getEmail() : "");
		// Focus is requested for the first name on each setup.
		txtFirstName.requestFocusInWindow();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnCancel)
		{
			TopTourSelfRegister.getInstance().cancel();
			return;
		}
		String firstName = txtFirstName.getText().trim();
		String lastName = txtLastName.getText().trim();
		Date birth = dfBirth.getDate();
		// Without a mobile number or e-mail address the person counts as imported (Person.isImported),
		// and the registration would bring the form back again.
		if (firstName.length() == 0 || lastName.length() == 0 || birth == null
				|| txtMobile.getText().trim().length() == 0 && txtEmail.getText().trim().length() == 0)
		{
			// Reached for a blank name or birth date, or when mobile and e-mail are both blank,
			// since && binds before ||. A blank mobile with an e-mail filled in passes.
			GuiUtil.showError("Fyll inn fornavn, etternavn, f\u00f8dselsdato og mobil eller epost", "Mangler opplysninger");
			return;
		}
		try
		{
			// An entry's existing person is updated in place. Without an entry, a new Person is
			// created with the first name and put in the participant category before the fields
			// are set.
			Person person = entry != null ? entry.person : new Person();
			if (entry == null)
			{
				person.create(firstName);
				person.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
			}
			// Names are stored trimmed; the other fields are stored as typed.
			person.setFirstName(firstName);
			person.setLastName(lastName);
			person.setBirth(birth);
			person.setAddr1(txtAddr1.getText());
			person.setPostalCode(txtPostalCode.getText());
			person.setPost(txtPost.getText());
			person.setMobilePhone(txtMobile.getText());
			person.setEmail(txtEmail.getText());
			person.save();
			Category category = entry != null ? entry.category : null;
			String school = entry != null ? entry.txtSupplier : null;
			// For a new participant there is no entry, so the category and school passed on are
			// null.
			TopTourSelfRegister.getInstance().autoSearch(firstName, lastName, birth, category, -1, school);
		}
		catch (DatabaseException ex)
		{
			// On a database error nothing is passed on, and the form keeps what was typed.
			GuiUtil.showError(ex);
		}
	}
}
