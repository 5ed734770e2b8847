/*
 * Keeps one action instance per class in a static registry and makes its key strokes reachable
 * program-wide. loadAction builds an action reflectively on first use and passes it to
 * registerAction, which stores it by class and hands each collected stroke to the KeyboardManager.
 * Strokes added later re-run that registration. Enabled state is gated by the user level supplied
 * through setUserAuthorizationLevel, which is consulted on every call. Toggle and display state
 * live in the action's value map, so property-change listeners see every update.
 */
package com.dx.common;

import com.dx.gui.KeyboardManager;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base of the suite's actions. Actions are loaded once per class with loadAction (or handed in
 * with registerAction); their key strokes then work from anywhere in the program through the
 * KeyboardManager. A key string is a KeyStroke description ("control T", "F5"); a single letter
 * is a mnemonic, reached with Alt and the letter.
 * <p>
 * Besides the Action keys of Swing, an action keeps its state under these keys, for the
 * components that show it: "selected" (Boolean, toggle state; isSelectable() tells toggle
 * actions apart), "showText" (Boolean, show the name beside the icon), "visible" (Boolean) and
 * "GLOBAL_KEY_ACTION" (Boolean.TRUE once its key strokes are registered).
 * <p>
 * An action is enabled only for a user whose authorisation level is at least as trusted as
 * getAuthorizationLevel() asks (1 is the most trusted level; a lower number asks more).
 */
public abstract class GenericAction extends AbstractAction {

	/** Level asked by an action open to everyone. */
	private static final int OPEN = Integer.MAX_VALUE;

	/**
	 * Keyed by concrete class and kept in load order. Every reader and writer synchronises on this
	 * map.
	 */
	private static final Map<Class<?>, GenericAction> loaded = new LinkedHashMap<Class<?>, GenericAction>();

	/** Level of the signed-in user; OPEN (nobody signed in) until the connection sets its own. */
	private static volatile IntSupplier userAuthorizationLevel = () -> OPEN;

	/**
	 * Collected from construction on. They reach the KeyboardManager only when registerAction runs
	 * for this instance.
	 */
	private final List<KeyStroke> keyStrokes = new ArrayList<KeyStroke>();
	private boolean toggleAction;
	private boolean canBeOverridden;

	public GenericAction() {
	}

	public GenericAction(String name) {
		super(name);
	}

	public GenericAction(String name, String description) {
		this(name, description, null);
	}

	public GenericAction(String name, String description, Icon icon) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, description);
	}

	public GenericAction(String name, String description, Icon icon, String keyStroke) {
		this(name, description, icon);
		if (keyStroke == null) return;
		// One character is taken as a mnemonic: "T" gives MNEMONIC_KEY for T and an Alt+T stroke,
		// but no accelerator.
		if (keyStroke.length() == 1) {
			int key = KeyEvent.getExtendedKeyCodeForChar(keyStroke.charAt(0));
			putValue(MNEMONIC_KEY, key);
			registerKeystroke(KeyStroke.getKeyStroke(key, InputEvent.ALT_DOWN_MASK));
		} else {
			registerKeystroke(keyStroke);
			// Only the first parsed stroke becomes the accelerator; a string that cannot be parsed
			// leaves none.
			if (!keyStrokes.isEmpty()) putValue(ACCELERATOR_KEY, keyStrokes.get(0));
		}
	}

	public GenericAction(String name, String description, Icon icon, String keyStroke, boolean showText) {
		this(name, description, icon, keyStroke);
		setShowText(showText);
	}

	/** A toggle action starting in the given state. */
	public GenericAction(String name, String description, Icon icon, String keyStroke, boolean showText, boolean selected) {
		this(name, description, icon, keyStroke, showText);
		setIsToggleAction(true);
		setSelected(selected);
	}

	/** A toggle action starting in the given state. */
	public GenericAction(String name, String description, Icon icon, boolean selected) {
		this(name, description, icon);
		setIsToggleAction(true);
		setSelected(selected);
	}

	// ----- one instance per class -----

	/**
	 * The loaded action of the class; the first call makes it with the constructor whose
	 * parameters take the given arguments, and registers it.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends GenericAction> T loadAction(Class<T> actionClass, Object... args) {
		// Lookup, creation and registration all run under the lock, so two threads cannot build
		// two instances of one class. registerAction re-enters the same monitor, which Java
		// allows.
		synchronized (loaded) {
			GenericAction action = loaded.get(actionClass);
			if (action == null) {
				// A null varargs array, as in loadAction(X.class, (Object[]) null), counts as no
				// arguments and selects the no-argument constructor.
				action = create(actionClass, args == null ? new Object[0] : args);
				registerAction(action);
			}
			return (T) action;
		}
	}

	public static boolean isLoaded(Class<? extends GenericAction> actionClass) {
		synchronized (loaded) {
			return loaded.containsKey(actionClass);
		}
	}

	/** Keeps the action as the loaded one of its class and makes its key strokes global. */
	public static void registerAction(GenericAction action) {
		synchronized (loaded) {
			loaded.put(action.getClass(), action);
		}
		// Runs outside the lock. When registerKeystroke calls it again, every stroke is handed
		// over anew, the earlier ones included.
		if (!action.keyStrokes.isEmpty()) {
			action.putValue("GLOBAL_KEY_ACTION", Boolean.TRUE);
			for (KeyStroke keyStroke : action.keyStrokes) KeyboardManager.registerAction(keyStroke, action);
		}
	}

	/** The loaded actions, in the order they were loaded. */
	public static List<GenericAction> getLoadedActions() {
		synchronized (loaded) {
			// Returns a copy, so callers can iterate while other threads load actions.
			return new ArrayList<GenericAction>(loaded.values());
		}
	}

	private static GenericAction create(Class<?> actionClass, Object[] args) {
		// The first declared constructor, in reflection's order, that accepts the arguments is
		// used. setAccessible lets private constructors be used too.
		for (Constructor<?> constructor : actionClass.getDeclaredConstructors()) {
			if (accepts(constructor.getParameterTypes(), args)) {
				try {
					constructor.setAccessible(true);
					return (GenericAction) constructor.newInstance(args);
				} catch (Exception e) {
					throw new IllegalStateException("Could not create " + actionClass.getName(), e);
				}
			}
		}
		throw new IllegalArgumentException(String.format("%s has no constructor for %d such arguments", actionClass.getName(), args.length));
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any reference parameter but no primitive one. Other arguments
			// are tested against the boxed type, so ("x", null) fits (String, Icon) but not
			// (String, int), and an Integer fits an int.
			if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) return false;
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == char.class) return Character.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		// Once the other primitives are tested, byte is the only primitive parameter type left.
		return Byte.class;
	}

	public static ImageIcon loadImageIcon(String dir, String file) {
		return ImageLoader.loadImageIcon(dir, file);
	}

	// ----- authorisation -----

	/** Called by the connection code with the signed-in user's level (OPEN when nobody is). */
	public static void setUserAuthorizationLevel(IntSupplier level) {
		userAuthorizationLevel = level;
	}

	/** The level a user needs for this action; every user may use it unless a subclass asks more. */
	public int getAuthorizationLevel() {
		return OPEN;
	}

	private boolean isAuthorized() {
		// Lower numbers are more trusted. An action asking 3 passes for a user at 1 (3 >= 1), and
		// one asking 1 fails for a user at 3. With nobody signed in, only OPEN actions pass.
		return getAuthorizationLevel() >= userAuthorizationLevel.getAsInt();
	}

	/**
	 * An action asking more than the signed-in user has is never enabled. The state is told every
	 * time, since the user's level may have changed since the components last asked (as at login).
	 */
	public void setEnabled(boolean enabled) {
		// The stored flag already includes the check. isEnabled checks again, because the user
		// level can change later without setEnabled being called.
		this.enabled = enabled && isAuthorized();
		firePropertyChange("enabled", null, isEnabled());
	}

	public boolean isEnabled() {
		return super.isEnabled() && isAuthorized();
	}

	// ----- properties -----

	public String getName() {
		return (String) getValue(NAME);
	}

	public void setName(String name) {
		putValue(NAME, name);
	}

	public void setHelpText(String helpText) {
		putValue(SHORT_DESCRIPTION, helpText);
	}

	public void setSmallIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	public void setShowText(boolean showText) {
		putValue("showText", showText);
	}

	public void setVisible(boolean visible) {
		putValue("visible", visible);
	}

	/** Adds a key stroke; it is global once the action is loaded. */
	public void registerKeystroke(String keyStroke) {
		KeyStroke stroke = KeyStroke.getKeyStroke(keyStroke);
		// A key name may be written in lower case ("delete"); KeyStroke knows only the VK_ spelling.
		int key = keyStroke.lastIndexOf(' ') + 1;
		if (stroke == null) stroke = KeyStroke.getKeyStroke(keyStroke.substring(0, key) + keyStroke.substring(key).toUpperCase());
		if (stroke != null) registerKeystroke(stroke);
	}

	private void registerKeystroke(KeyStroke stroke) {
		keyStrokes.add(stroke);
		boolean registered;
		synchronized (loaded) {
			// Identity check: only the instance that is the loaded one re-registers. During
			// construction nothing is loaded yet, so strokes just accumulate.
			registered = loaded.get(getClass()) == this;
		}
		if (registered) registerAction(this);
	}

	/** Whether a component's own binding for the same key may win over this action. */
	public boolean isCanBeOveridden() {
		return canBeOverridden;
	}

	public void setCanBeOveridden(boolean canBeOverridden) {
		this.canBeOverridden = canBeOverridden;
	}

	// ----- toggle state -----

	public void setIsToggleAction(boolean toggleAction) {
		this.toggleAction = toggleAction;
	}

	/** Whether this is a toggle action, shown with its selected state. */
	public boolean isSelectable() {
		return toggleAction;
	}

	public boolean isSelected() {
		// An unset "selected" value reads as false.
		return Boolean.TRUE.equals(getValue("selected"));
	}

	public void setSelected(boolean selected) {
		putValue("selected", selected);
	}

	public void flipSelected() {
		// Goes through putValue, so listeners on "selected" see the flip.
		setSelected(!isSelected());
	}
}
