package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.Database;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.model.Person;
import com.dx.gui.DateField;
import com.dx.gui.SearchableCombo;
import com.dx.gui.proxies.InsertAction;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.SaveAction;

import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Påmelding (TopTourSaleFrame, opened as from TopTourClient's toolbar): a new person typed into the
 * person panel, each field in sight in the room the frame gives the panel, and saved with Ctrl-S
 * has its name, birth date, mobile and e-mail in its person row; a school name typed for a
 * person with a tour takes the partner's alias of that name, or its school where it has one.
 */
class TopTourSaleFrameTest {

	@Test
	void newPersonIsSavedWithMobileAndEmail() throws Exception {
		JInternalFrame[] frame = { openFrame() };
		SwingUtilities.invokeAndWait(() -> {
			Proxies.componentFocused(TopTour.field(frame[0], "personSaleTable"));
			GenericAction.loadAction(InsertAction.class).actionPerformed(null); // Insert
		});
		EditPersonPanel panel = TopTour.field(frame[0], "editPersonPanel");
		String lastName = TopTour.PREFIX + "ny";
		SwingUtilities.invokeAndWait(() -> {
			type(panel, "txtFirstName", "Kari");
			type(panel, "txtLastName", lastName);
			((DateField) TopTour.field(panel, "dfBirth")).getTextField().setText("14.03.1985");
			type(panel, "txtMobile", "91234567");
			type(panel, "txtEmail", "kari@nordtind.example");
			GenericAction.loadAction(SaveAction.class).actionPerformed(null); // Ctrl-S
		});

		TopTour.waitFor(() -> count(lastName) > 0);
		assertEquals(1, Database.count("select count(*) from person where partner_id = ? and fornavn = 'Kari' and etternavn = ? "
				+ "and fodselsdato = '1985-03-14' and mobil = '91234567' and epost = 'kari@nordtind.example'", TopTour.partnerID, lastName));
	}

	@Test
	void aTypedSchoolNameTakesTheAliasOfThatNameOnly() throws Exception {
		TopTour.start();
		Person person = TopTour.person("Per", TopTour.PREFIX + "skole", "2005-05-05");
		long ticket = Database.execute("insert into ixshow_tickets (p_id, show_id, person_id, antall) values (?, ?, ?, 1)", TopTour.partnerID, TopTour.showID, person.getId());
		long school = Database.execute("insert into leverandor (partner_id, navn) values (?, 'Nordtind skole')", TopTour.partnerID);
		Database.execute("insert into leverandor_alias (partner_id, leverandor_id, alias) values (?, ?, 'A')", TopTour.partnerID, school);
		long alias = Database.execute("insert into leverandor_alias (partner_id, alias) values (?, 'C')", TopTour.partnerID);
		PersonSaleTable table = TopTour.field(openFrame(), "personSaleTable");
		TopTour.waitFor(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					for (int i = 0; i < table.getRowCount(); i++)
						if (person.getLastName().equals(table.getValueAt(i, 1)))
							table.setRowSelectionInterval(i, i);
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return table.getSelectedPerson() != null;
		});

		// A name the partner has no alias of leaves the tour without a school; the alias's own name gives its school.
		chooseSchool("B");
		assertEquals(0, Database.count("select count(*) from ixshow_tickets where id = ? and leverandor_id is not null", ticket));
		chooseSchool("A");
		assertEquals(school, Database.count("select leverandor_id from ixshow_tickets where id = ?", ticket));
		// An alias linked to no school goes onto the tour as the alias itself.
		chooseSchool("C");
		assertEquals(alias, Database.count("select alias_id from ixshow_tickets where id = ?", ticket));
		assertEquals(school, Database.count("select leverandor_id from ixshow_tickets where id = ?", ticket));
	}

	/** Opens Påmelding as from TopTourClient's toolbar, on the main window's desktop. */
	private static TopTourSaleFrame openFrame() throws Exception {
		TopTour.start();
		TopTourSaleAction action = new TopTourSaleAction();
		SwingUtilities.invokeAndWait(() -> {
			if (MainFrame.getDesktopPane() == null) {
				DXDesktopPane desktop = new DXDesktopPane();
				MainFrame.setDesktopPane(desktop);
				GuiUtil.getMainFrame().add(desktop);
				GuiUtil.getMainFrame().setSize(1280, 1024);
				GuiUtil.getMainFrame().setVisible(true);
			}
			action.actionPerformed(null);
		});
		return TopTour.field(action, "frame");
	}

	/** Velg skole (Ctrl-B) for the selected person: the name typed into the school field and OK pressed. */
	private static void chooseSchool(String name) throws Exception {
		AddSchoolAction action = GenericAction.loadAction(AddSchoolAction.class);
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			action.actionPerformed(null);
			done.set(true);
		});
		SimpleInputDialog[] dialog = new SimpleInputDialog[1];
		TopTour.waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof SimpleInputDialog && window.isShowing())
					dialog[0] = (SimpleInputDialog) window;
			return dialog[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> {
			((SearchableCombo) TopTour.field(action, "combo")).getTextField().setText(name);
			dialog[0].getRootPane().getDefaultButton().doClick();
		});
		TopTour.waitFor(done::get);
	}

	/** Types into the panel's field, which must be in sight whole within the panel, as the user clicks it. */
	private static void type(EditPersonPanel panel, String name, String text) {
		JTextField field = TopTour.field(panel, name);
		Rectangle bounds = SwingUtilities.convertRectangle(field.getParent(), field.getBounds(), panel);
		assertTrue(field.isShowing() && field.getHeight() >= field.getPreferredSize().height
				&& SwingUtilities.isRectangleContainingRectangle(new Rectangle(panel.getSize()), bounds), name + " is cut off");
		Proxies.componentFocused(field);
		field.setText(text);
	}

	private static int count(String lastName) {
		try {
			return Database.count("select count(*) from person where partner_id = ? and etternavn = ?", TopTour.partnerID, lastName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from leverandor_alias where partner_id = ?", TopTour.partnerID);
		TopTour.cleanUp();
	}
}
