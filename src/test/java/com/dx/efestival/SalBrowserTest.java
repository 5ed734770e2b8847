/*
 * Adds a hall through the SalBrowser editor and checks what is stored. The private editor and its
 * fields are reached by reflection and filled on the Swing event thread. save then runs on the
 * test thread. SQL counts expect one Sal row under the test partner with the prefixed name and
 * count 150, and one salversjon row joined to it.
 */
package com.dx.efestival;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.ebillett.models.Sal;
import com.dx.gui.NumberTextField;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Grunndata > Saler/lokasjoner, "Legg til ny": the hall is made with the name and count typed into
 * the form, and with a version.
 */
class SalBrowserTest {

	@Test
	void newHallTakesTheFormsNameAndCount() throws Exception {
		long partnerID = Festival.start();
		SalBrowserEditor editor = field(new SalBrowser(), "editor");
		SwingUtilities.invokeAndWait(() -> {
			try {
				editor.select(null);
				editor.setClazz(Sal.class);
				((JTextField) field(editor, "txtName")).setText(PREFIX + "G-Salen");
				((NumberTextField) field(editor, "txtNumberEditable")).setValue(150);
			} catch (Exception e) {
				// The Runnable cannot throw the reflective lookups' checked exceptions, so they
				// are wrapped; invokeAndWait hands them back in an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		editor.save();

		assertEquals(1, Festival.count("select count(*) from Sal where p_id = ? and navn = ? and antall = 150", partnerID, PREFIX + "G-Salen"));
		assertEquals(1, Festival.count("select count(*) from salversjon join Sal on salversjon.sal_id = Sal.id where Sal.navn = ?", PREFIX + "G-Salen"));
		// The message is the list of collected errors, so a failure shows what went wrong.
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
