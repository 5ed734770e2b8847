/*
 * Tests the sale frame's person panel. A visible main frame with a desktop pane is built, and the
 * sale action opens the internal frame. Insert runs with the person table focused. Each field is
 * then typed through a helper that first asserts the field is fully in view within the panel.
 * Ctrl-S is fired and the test polls until the person row exists, then checks every saved column.
 */
package com.dx.topptur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.DateField;
import com.dx.gui.proxies.InsertAction;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.SaveAction;

import java.awt.Rectangle;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Påmelding (TopTourSaleFrame, opened as from TopTourClient's toolbar): a new person typed into the
 * person panel, each field in sight in the room the frame gives the panel, and saved with Ctrl-S
 * has its name, birth date, mobile and e-mail in its person row.
 */
class TopTourSaleFrameTest {

	@Test
	void newPersonIsSavedWithMobileAndEmail() throws Exception {
		TopTour.start();
		JInternalFrame[] frame = new JInternalFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			DXDesktopPane desktop = new DXDesktopPane();
			MainFrame.setDesktopPane(desktop);
			GuiUtil.getMainFrame().add(desktop);
			// The main frame needs a real size and visibility; isShowing and the layout bounds
			// checked in type depend on it.
			GuiUtil.getMainFrame().setSize(1280, 1024);
			GuiUtil.getMainFrame().setVisible(true);
			new TopTourSaleAction().actionPerformed(null);
			// The desktop is new, so its only internal frame is the one the sale action just
			// opened.
			frame[0] = desktop.getAllFrames()[0];
			// The table is marked as focused first, as a user's click into it would do, before
			// Insert runs.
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

		// The save completes later, so the test polls before checking the row's columns.
		TopTour.waitFor(() -> count(lastName) > 0);
		assertEquals(1, Database.count("select count(*) from person where partner_id = ? and fornavn = 'Kari' and etternavn = ? "
				+ "and fodselsdato = '1985-03-14' and mobil = '91234567' and epost = 'kari@nordtind.example'", TopTour.partnerID, lastName));
	}

	/** Types into the panel's field, which must be in sight whole within the panel, as the user clicks it. */
	private static void type(EditPersonPanel panel, String name, String text) {
		JTextField field = TopTour.field(panel, name);
		// The field's bounds are relative to its own parent, so they are converted into the
		// panel's coordinates before the comparison.
		Rectangle bounds = SwingUtilities.convertRectangle(field.getParent(), field.getBounds(), panel);
		// Three conditions: the field is showing, not squeezed below its preferred height, and
		// fully inside the panel. For example, with a 400-pixel panel, a 20-pixel field at y 390
		// ends at 410 and fails as cut off.
		assertTrue(field.isShowing() && field.getHeight() >= field.getPreferredSize().height
				&& SwingUtilities.isRectangleContainingRectangle(new Rectangle(panel.getSize()), bounds), name + " is cut off");
		Proxies.componentFocused(field);
		field.setText(text);
	}

	private static int count(String lastName) {
		try {
			// The checked exception is wrapped so the helper can be used in waitFor's lambda.
			return Database.count("select count(*) from person where partner_id = ? and etternavn = ?", TopTour.partnerID, lastName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	@AfterAll
	static void cleanUp() throws Exception {
		TopTour.cleanUp();
	}
}
