/*
 * Tests GenericAction's per-class instance cache and its authorization gate. The test expects
 * loadAction to build one instance per class, using the constructor that fits the argument, and
 * then to return that same instance whatever is passed later. The loaded action's key stroke is
 * expected to be registered as global in KeyboardManager. Enabling is checked against the user
 * level given to setUserAuthorizationLevel, with Integer.MAX_VALUE meaning nobody is signed in.
 */
package com.dx.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.gui.KeyboardManager;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GenericActionTest {

	/**
	 * Each constructor records in made which one ran, so the test can see that a JLabel argument
	 * picks the JLabel constructor and not the String one.
	 */
	static class LabelAction extends GenericAction {
		final String made;

		LabelAction(String text) {
			super(text, text, null, "control shift F12");
			made = "String";
		}

		LabelAction(JLabel label) {
			super(label.getText(), label.getText(), null, "control shift F12");
			made = "JLabel";
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * Reports a fixed level; a lower number is stricter, since level 1 stays disabled for a user
	 * of level 3 while level 3 is enabled.
	 */
	static class Restricted extends GenericAction {
		private final int level;

		Restricted(int level) {
			super("Admin", "Admin");
			this.level = level;
		}

		public int getAuthorizationLevel() {
			return level;
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * The user level is static and shared by every action, so each test resets it to signed out.
	 */
	@AfterEach
	void noUser() {
		GenericAction.setUserAuthorizationLevel(() -> Integer.MAX_VALUE);
	}

	@Test
	void loadActionMakesOneInstancePerClassWithTheConstructorTheArgumentsFit() {
		// This must be the first load of LabelAction in the JVM, since the cache outlives a single
		// test.
		assertFalse(GenericAction.isLoaded(LabelAction.class));
		LabelAction action = GenericAction.loadAction(LabelAction.class, new JLabel("Etikett"));
		assertEquals("JLabel", action.made);
		assertTrue(GenericAction.isLoaded(LabelAction.class));
		// Later calls, with a String or with no argument, build nothing new: the cached instance
		// comes back, and made stays "JLabel".
		assertSame(action, GenericAction.loadAction(LabelAction.class, "annen"));
		assertSame(action, GenericAction.loadAction(LabelAction.class));

		// Its key stroke is now a global one of the keyboard manager.
		assertSame(action, new KeyboardManager().getAction(KeyStroke.getKeyStroke("control shift F12")));
		assertEquals(Boolean.TRUE, action.getValue("GLOBAL_KEY_ACTION"));
	}

	@Test
	void actionAboveTheUsersLevelIsRefused() {
		Restricted adminOnly = new Restricted(1);
		Restricted cashier = new Restricted(3);
		// It overrides no level, and the test expects it to be enabled even when nobody is signed
		// in.
		GenericAction open = new GenericAction("Alle") {
			public void actionPerformed(ActionEvent e) {
			}
		};

		// Nobody signed in: only the open action.
		adminOnly.setEnabled(true);
		cashier.setEnabled(true);
		open.setEnabled(true);
		assertFalse(adminOnly.isEnabled());
		assertFalse(cashier.isEnabled());
		assertTrue(open.isEnabled());

		GenericAction.setUserAuthorizationLevel(() -> 3);
		adminOnly.setEnabled(true);
		cashier.setEnabled(true);
		assertFalse(adminOnly.isEnabled());
		assertTrue(cashier.isEnabled());

		// Signing out takes the right away again, even without a new setEnabled.
		GenericAction.setUserAuthorizationLevel(() -> Integer.MAX_VALUE);
		// isEnabled checks the current user level on each call instead of keeping the result of
		// setEnabled.
		assertFalse(cashier.isEnabled());
	}
}
