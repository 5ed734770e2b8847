/*
 * Holds program-wide keyboard state in static collections: key strokes mapped to actions, and
 * dialog classes that Escape must not close. The registration methods are static and work before
 * any manager exists. Lookups go through the installed instance, which getInstance creates and
 * installs as AWT's current focus manager on first use.
 */
package com.dx.gui;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * The program's keyboard focus manager. It knows the global key strokes of the loaded actions
 * (GenericAction.registerAction) and which dialogs Escape may close; a subclass's dispatchEvent
 * uses both.
 */
public class KeyboardManager extends DefaultKeyboardFocusManager {

	private static KeyboardManager instance;
	/**
	 * Concurrent, so actions can be registered from any thread while the event thread looks them
	 * up. A second action for the same stroke replaces the first.
	 */
	private static final Map<KeyStroke, Action> actions = new ConcurrentHashMap<KeyStroke, Action>();
	/**
	 * Copy-on-write set, written rarely and iterated on every isEscapable call.
	 */
	private static final Set<Class<?>> notEscapable = new CopyOnWriteArraySet<Class<?>>();

	/** Installs the manager as the current keyboard focus manager. */
	public static synchronized void setInstance(KeyboardManager manager) {
		instance = manager;
		// Makes AWT route key events through this manager.
		KeyboardFocusManager.setCurrentKeyboardFocusManager(manager);
	}

	public static synchronized KeyboardManager getInstance() {
		if (instance == null) setInstance(new KeyboardManager());
		return instance;
	}

	public static void registerAction(KeyStroke keyStroke, Action action) {
		actions.put(keyStroke, action);
	}

	public static void disableEscape(Class<?> dialogClass) {
		notEscapable.add(dialogClass);
	}

	/** The global action of the key stroke, or null. */
	public Action getAction(KeyStroke keyStroke) {
		return actions.get(keyStroke);
	}

	public boolean isEscapable(JDialog dialog) {
		// Matches subclasses too, so disabling Escape for a dialog class covers every dialog that
		// extends it.
		for (Class<?> type : notEscapable) {
			if (type.isInstance(dialog)) return false;
		}
		return true;
	}
}
