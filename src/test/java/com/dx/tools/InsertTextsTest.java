/*
 * Drives the InsertTexts editor through its Swing components against the database. The test
 * inserts a Norwegian and an English row for one text id, opens the editor, types the id into its
 * searchable combo and waits until both text areas show the stored texts. It then edits both areas
 * and clicks the button labelled "Sett inn", and checks that the table holds the new texts with
 * still only one Norwegian row. Components are found by walking the frame's content pane, and
 * polling bridges the delay before the editor has loaded.
 */
package com.dx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.gui.SearchableCombo;
import com.dx.net.EBConnect;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The text editor InsertTexts: choosing an id shows both languages, and "Sett inn" stores them.
 */
class InsertTextsTest {

	/**
	 * The nanoTime remainder adds up to eight digits, so parallel or repeated runs don't share an
	 * id and cleanUp deletes only this run's rows.
	 */
	private static final String ID = "eb_textstest" + System.nanoTime() % 100000000;

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from tekst where tekst_id = ?", ID);
	}

	/**
	 * Searches depth-first in child order and does not look inside a component that already
	 * matched; that order decides that text area 0 is expected to hold Norwegian and area 1
	 * English.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			} else if (component instanceof Container) {
				find((Container) component, type, found);
			}
		}
		return found;
	}

	/**
	 * Polls up to 100 times with 100 ms sleeps, about ten seconds, then fails the test if the
	 * condition is still false.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void showsAndStoresBothLanguagesOfTheChosenId() throws Exception {
		Database.execute("insert into tekst (tekst_id, partner_id, sprak, tekst) values (?, 0, 'no', 'Hei'), (?, 0, 'en', 'Hello')", ID, ID);
		SwingUtilities.invokeAndWait(InsertTexts::new);
		JFrame frame = GuiUtil.getMainFrame();
		try {
			SearchableCombo combo = find(frame.getContentPane(), SearchableCombo.class, new ArrayList<SearchableCombo>()).get(0);
			List<JTextArea> texts = find(frame.getContentPane(), JTextArea.class, new ArrayList<JTextArea>());
			// The combo's list must be filled before an id typed into it can be matched.
			waitFor(() -> combo.getModel().getSize() > 0);
			SwingUtilities.invokeAndWait(() -> combo.setText(ID));
			// Re-selecting the current item makes the combo act on the typed id; the wait below
			// proves it took effect.
			SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(combo.getSelectedItem()));
			waitFor(() -> texts.get(0).getText().equals("Hei") && texts.get(1).getText().equals("Hello"));

			// The edits and the click run inside invokeAndWait on the event thread, and the
			// database checks right after rely on the store being done when it returns.
			SwingUtilities.invokeAndWait(() -> {
				texts.get(0).setText("Hallo");
				texts.get(1).setText("Hi");
				find(frame.getContentPane(), JButton.class, new ArrayList<JButton>()).stream().filter(b -> b.getText().equals("Sett inn")).findFirst().get().doClick();
			});
			// A single Norwegian row means storing replaced the existing row rather than adding a
			// second one.
			assertEquals(1, Database.count("select count(*) from tekst where tekst_id = ? and partner_id = 0 and sprak = 'no'", ID));
			assertEquals(1, Database.count("select count(*) from tekst where tekst_id = ? and partner_id = 0 and sprak = 'no' and tekst = 'Hallo'", ID));
			assertEquals(1, Database.count("select count(*) from tekst where tekst_id = ? and partner_id = 0 and sprak = 'en' and tekst = 'Hi'", ID));
		} finally {
			// Disposed in finally so that a failing assertion doesn't leave the frame open for
			// later tests.
			frame.dispose();
		}
	}
}
