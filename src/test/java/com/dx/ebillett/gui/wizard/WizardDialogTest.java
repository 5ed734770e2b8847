/*
 * Opens a WizardDialog on TestWizard and clicks through it with the buttons labelled Neste,
 * Forrige and Ferdig. After each step it checks which of them the current page enables. Everything
 * runs inside one invokeAndWait, so the Swing calls and the asserts happen on the event thread, in
 * order.
 */
package com.dx.ebillett.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * WizardDialog with the demo TestWizard: each page's canContinue gates Next, and on the last
 * page Finish.
 */
class WizardDialogTest {

	/**
	 * Appends every descendant of the given type to found, parents before children, and returns
	 * that same list.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				find((Container) component, type, found);
			}
		}
		return found;
	}

	private static AbstractButton button(WizardDialog dialog, String text) {
		// Returns the first button with exactly this text. get() throws when there is none, which
		// fails the test.
		return find(dialog.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>()).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	@Test
	void eachPageDecidesWhetherTheWizardMayGoOn() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			WizardDialog dialog = new WizardDialog(new TestWizard());
			AbstractButton next = button(dialog, "Neste"), finish = button(dialog, "Ferdig"), previous = button(dialog, "Forrige");
			assertTrue(next.isEnabled());
			assertFalse(previous.isEnabled());

			next.doClick();
			assertFalse(next.isEnabled(), "page 1 waits for its box");
			// The first check box on page 1 is the one that enables Next.
			find(dialog.getContentPane(), JCheckBox.class, new ArrayList<JCheckBox>()).get(0).doClick();
			assertTrue(next.isEnabled());

			next.doClick();
			assertFalse(next.isEnabled());
			assertFalse(finish.isEnabled(), "the last page waits for its text");
			List<JTextField> fields = find(dialog.getContentPane(), JTextField.class, new ArrayList<JTextField>());
			assertEquals(1, fields.size());
			fields.get(0).setText("x");
			assertTrue(finish.isEnabled());

			// Back on page 1 the box is still ticked, so Next is on again, and Finish is off
			// because this is not the last page.
			previous.doClick();
			assertTrue(next.isEnabled());
			assertFalse(finish.isEnabled());
			dialog.dispose();
		});
	}
}
