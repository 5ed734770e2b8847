/*
 * Exercises the global delete, save and insert actions. These act on proxies that
 * applyCapabilities attaches to components, and they look up the proxy nearest the component last
 * passed to componentFocused, walking up its container chain. The nested Delete and Save proxies
 * append to the shared calls list, so each assertion compares the order of calls the actions made.
 * confirm drives the yes/no dialog that delete opens, by polling the open windows from the test
 * thread.
 */
package com.dx.gui.proxies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import com.dx.common.GenericAction;
import com.dx.gui.DXTable;

class ProxiesTest {
	/**
	 * Proxy calls in the order they happened. A Save entry gains a suffix when save() ran on the
	 * event dispatch thread.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Two rows and one column; the Delete proxy's enablement follows this table's selection.
	 */
	private final DXTable table = new DXTable(new DefaultTableModel(2, 1));

	class Delete implements DeleteProxy {
		public boolean canDelete() {
			// Delete is allowed only with a selected row, so the action starts disabled until row
			// 1 is selected.
			return table.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return "fjerne";
		}

		/**
		 * The confirmation text is built from the action name and this description, as the
		 * assertion on the dialog message shows.
		 */
		public String getDeleteDescription() {
			return "booking for Ola";
		}

		public void delete() {
			calls.add("delete");
		}
	}

	/**
	 * One object serves as both the save and the insert proxy, so attaching it to a container
	 * enables both actions; name tells which container's proxy answered.
	 */
	class Save implements SaveProxy, InsertProxy {
		private final String name;

		Save(String name) {
			this.name = name;
		}

		public boolean willSave() {
			return true;
		}

		public void save() {
			calls.add("save " + name + (SwingUtilities.isEventDispatchThread() ? " on event thread" : ""));
		}

		public String getSaveDescription() {
			return name;
		}

		public boolean canInsert() {
			return true;
		}

		public void doInsert(ActionEvent e) {
			calls.add("insert " + name);
		}
	}

	/** Answers the confirmation that the action shows and returns its text. */
	private String confirm(Runnable action, int answer) throws Exception {
		// The action is started with invokeLater because its modal dialog would block
		// invokeAndWait until the dialog closed.
		SwingUtilities.invokeLater(action);
		AtomicReference<JOptionPane> pane = new AtomicReference<JOptionPane>();
		// Polls up to 500 times at 10 ms, about five seconds, for a showing JDialog whose first
		// content component is a JOptionPane. The windows are inspected on the event thread.
		for (int i = 0; i < 500 && pane.get() == null; i++) {
			Thread.sleep(10);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
						pane.set((JOptionPane) ((JDialog) w).getContentPane().getComponent(0));
			});
		}
		// Setting the value closes the dialog with that answer. The empty invokeAndWait then waits
		// until the event thread has handled what the answer triggers, so the caller sees its
		// effects.
		SwingUtilities.invokeAndWait(() -> pane.get().setValue(answer));
		SwingUtilities.invokeAndWait(() -> { });
		return (String) pane.get().getMessage();
	}

	@Test
	void actionsWorkOnTheNearestProxiesOfTheFocusedComponent() throws Exception {
		DeleteAction delete = GenericAction.loadAction(DeleteAction.class);
		SaveAction save = GenericAction.loadAction(SaveAction.class);
		InsertAction insert = GenericAction.loadAction(InsertAction.class);
		JPanel window = new JPanel();
		JPanel page = new JPanel();
		JTextField elsewhere = new JTextField();
		window.add(page);
		page.add(table);
		// The window carries save and insert and the table carries delete, so from the focused
		// table the actions must search both the component itself and its ancestors.
		Proxies.applyCapabilities(window, new Save("window"));
		Proxies.applyCapabilities(table, new Delete());

		SwingUtilities.invokeAndWait(() -> Proxies.componentFocused(table));
		assertTrue(save.isEnabled() && insert.isEnabled());
		assertFalse(delete.isEnabled());
		// Selecting a row in the focused table is enough to enable delete.
		SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(1, 1));
		assertTrue(delete.isEnabled());
		assertEquals("Vil du fjerne booking for Ola?", confirm(() -> delete.actionPerformed(null), JOptionPane.NO_OPTION));
		// Answering no must leave delete uncalled.
		assertEquals(List.of(), calls);
		confirm(() -> delete.actionPerformed(null), JOptionPane.YES_OPTION);
		SwingUtilities.invokeAndWait(() -> {
			save.actionPerformed(null);
			insert.actionPerformed(null);
		});
		// The entries have no event-thread suffix although the actions ran inside invokeAndWait,
		// so the save action must call save() off the event thread.
		assertEquals(List.of("delete", "save window", "insert window"), calls);

		// A page's own save proxy comes before the window's.
		Proxies.applyCapabilities(page, new Save("page"));
		SwingUtilities.invokeAndWait(() -> save.actionPerformed(null));
		assertEquals("save page", calls.get(calls.size() - 1));

		SwingUtilities.invokeAndWait(() -> Proxies.componentFocused(elsewhere));
		// A focused component with no proxy in its chain disables all three actions. Invoking them
		// then adds no calls, which the unchanged count of four shows.
		assertFalse(delete.isEnabled() || save.isEnabled() || insert.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			delete.actionPerformed(null);
			save.actionPerformed(null);
		});
		assertEquals(4, calls.size());

		SwingUtilities.invokeAndWait(() -> {
			Proxies.componentFocused(table);
			// Releasing the page drops its proxy, so save falls back to the window's.
			Proxies.release(page);
			save.actionPerformed(null);
		});
		assertEquals("save window", calls.get(calls.size() - 1));
		// With the table's proxy released, delete has nothing to act on.
		SwingUtilities.invokeAndWait(() -> Proxies.release(table));
		assertFalse(delete.isEnabled());
	}
}
