/*
 * Singleton registry that maps components to proxy objects and remembers the component last
 * reported as focused. Actions store themselves in the package fields when constructed. find walks
 * from the focused component up through its parents and checks each registered list from newest to
 * oldest. update uses find to set the enabled state of each registered action, and when called off
 * the event thread it reschedules itself there.
 */
package com.dx.gui.proxies;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * Connects the delete, insert and save actions to the focused component. Components register
 * proxies with applyCapabilities; the focused component's nearest registered ancestor (or itself)
 * with a proxy of the needed kind is the one the action works on.
 */
public class Proxies
{
	private static Proxies instance = new Proxies();
	/**
	 * A concurrent map and copy-on-write lists let find read while proxies are being registered or
	 * released.
	 */
	private Map<JComponent, List<Object>> proxies = new ConcurrentHashMap<JComponent, List<Object>>();
	/**
	 * Set only through componentFocused and cleared by release; while it is null, find returns
	 * null and every action is disabled.
	 */
	private JComponent focused;
	/** A table's selection decides what can be deleted, so its changes refresh the actions. */
	private ListSelectionListener selectionListener = e -> update();
	DeleteAction deleteAction;
	InsertAction insertAction;
	SaveAction saveAction;

	public static Proxies getInstance()
	{
		return instance;
	}

	/**
	 * Registers the proxy (a DeleteProxy, InsertProxy and/or SaveProxy) for the component.
	 */
	public static void applyCapabilities(JComponent component, Object proxy)
	{
		// Duplicates are allowed, so registering the same proxy twice adds it twice.
		instance.proxies.computeIfAbsent(component, c -> new CopyOnWriteArrayList<Object>()).add(proxy);
		// Removing the listener before adding it keeps one listener per table even when several
		// proxies are registered for it.
		if (component instanceof JTable)
		{
			((JTable) component).getSelectionModel().removeListSelectionListener(instance.selectionListener);
			((JTable) component).getSelectionModel().addListSelectionListener(instance.selectionListener);
		}
		instance.update();
	}

	public static void componentFocused(JComponent component)
	{
		instance.focused = component;
		instance.update();
	}

	/**
	 * The component's state changed, so what the actions can do may have changed.
	 */
	public static void componentUpdated(JComponent component)
	{
		instance.update();
	}

	public static void release(JComponent component)
	{
		// Drops all of the component's proxies at once.
		instance.proxies.remove(component);
		if (component instanceof JTable)
			((JTable) component).getSelectionModel().removeListSelectionListener(instance.selectionListener);
		if (instance.focused == component)
			instance.focused = null;
		instance.update();
	}

	<T> T find(Class<T> type)
	{
		// The nearest component wins: a proxy on the focused component hides one of the same kind
		// on a container around it.
		for (Component c = focused; c != null; c = c.getParent())
		{
			List<Object> list = proxies.get(c);
			// Searching newest first lets a later proxy of the same kind override an earlier one
			// on the same component; -1 skips components with no registered proxies.
			for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--)
			{
				if (type.isInstance(list.get(i)))
					return type.cast(list.get(i));
			}
		}
		return null;
	}

	/**
	 * Sets the actions' enabled state from the focused component's proxies.
	 */
	public void update()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			// Runs again on the event thread, so action states change only there; SaveAction's
			// background task relies on this when it calls update.
			SwingUtilities.invokeLater(this::update);
			return;
		}
		if (deleteAction != null)
		{
			DeleteProxy proxy = find(DeleteProxy.class);
			deleteAction.setEnabled(proxy != null && proxy.canDelete());
		}
		if (insertAction != null)
		{
			InsertProxy proxy = find(InsertProxy.class);
			insertAction.setEnabled(proxy != null && proxy.canInsert());
		}
		if (saveAction != null)
		{
			SaveProxy proxy = find(SaveProxy.class);
			saveAction.setEnabled(proxy != null && proxy.willSave());
		}
	}
}
