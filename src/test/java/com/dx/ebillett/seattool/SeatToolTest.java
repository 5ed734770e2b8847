/*
 * Integration tests that drive the seat tool's Swing components against a real database. setUp
 * inserts a partner, a user, a hall with one version and five sections, and some of them get seats
 * and groups; it then logs in and picks sections out of the model's list. Each test fires
 * synthetic mouse or key events on the event thread and then polls the database, because the
 * expected rows show up only after a wait. Modal questions are answered by a background thread
 * started just before the action that opens them. Several tests share static sections, and cleanUp
 * removes the seats, groups and graphics made in this hall.
 */
package com.dx.ebillett.seattool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.Festival;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The seat tool: halls and sections in the tree; a row of seats drawn, numbered, grouped, moved and saved; rows drawn in a
 * section made in the session and their groups; a graphic drawn and loaded again; "Auto prioriter" ranks a section's rows from the top; the priority windows set
 * priorities only while open and pass over a seat in no group; the Delete key deletes the selected seats.
 */
class SeatToolTest
{
	/**
	 * The milliseconds modulo 100000 give a suffix of at most five digits, so later runs mostly
	 * get new partner and user names; for example, a clock ending in 12345 gives "seattool12345".
	 */
	private static final String PREFIX = "seattool" + System.currentTimeMillis() % 100000;
	private static long partnerID;
	private static long salID;
	private static long sectionID;
	private static Section section;
	private static Section losje;
	private static Section orkestergrav;
	private static Section kor;
	/**
	 * The group of the grouped Kor seat, inserted with priority 5 and move priority 5, which the
	 * two priority-window tests read back.
	 */
	private static long korGroupID;

	@BeforeAll
	static void setUp() throws Exception
	{
		// The settings property is set before Setup.initialize runs, and it points at an empty
		// temporary file when none was given.
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("seattool", ".properties").getPath());
		LoadingPage.setSilent(true);
		Setup.initialize();
		// Application values are only filled in when none exist, so a value set earlier in the
		// same JVM is kept.
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Seattool", "seattool.exe"));
		// The value that execute returns is used as the new row's id and becomes the foreign key
		// of the rows below.
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX);
		// The stored password is a BCrypt hash of "secret", the same plain text that login is
		// given after the inserts.
		Database.execute("insert into ixusers (p_id, username, auth_level, password, ebillett) values (?, ?, 3, ?, 1)",
				partnerID, PREFIX, BCrypt.hashpw("secret", BCrypt.gensalt()));
		salID = Database.execute("insert into Sal (p_id, navn) values (?, 'Storsalen')", partnerID);
		long versionID = Database.execute("insert into salversjon (sal_id, description) values (?, 'Standard')", salID);
		// Parkett gets no priority, while Losje, Sidescene, Orkestergrav and Kor get 1 to 4;
		// indexes 0, 1, 3 and 4 below pick Parkett, Losje, Orkestergrav and Kor out of this order.
		sectionID = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Parkett')", versionID);
		Database.execute("insert into Seksjon (sal_versjon_id, description, priority) values (?, 'Losje', 1)", versionID);
		long sideID = Database.execute("insert into Seksjon (sal_versjon_id, description, priority) values (?, 'Sidescene', 2)", versionID);
		// Sidescene gets three single-seat rows, inserted at y 40, 10 and 25 in that order and all
		// with priority 9, so auto prioritizing has to rank them by y and not by insertion; the
		// inner execute makes each row's group ("Rad y40" and so on).
		for (int y : new int[] { 40, 10, 25 })
			Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, 1, 10, ?)", sideID,
					Database.execute("insert into Seatgroup (name, priority, move_priority) values (?, 9, 9)", "Rad y" + y), y);
		// Orkestergrav gets a single seat at (10, 10), which the Delete key test selects and
		// removes.
		long pitID = Database.execute("insert into Seksjon (sal_versjon_id, description, priority) values (?, 'Orkestergrav', 3)", versionID);
		Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, 1, 10, 10)", pitID,
				Database.execute("insert into Seatgroup (name, priority) values ('Rad O', 1)"));
		// One seat in a group and one in none.
		long korID = Database.execute("insert into Seksjon (sal_versjon_id, description, priority) values (?, 'Kor', 4)", versionID);
		korGroupID = Database.execute("insert into Seatgroup (name, priority, move_priority) values ('Rad K', 5, 5)");
		Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, 1, 10, 10)", korID, korGroupID);
		// The ungrouped seat sits at x 30, next to the grouped one at x 10; the clicks at (35, 15)
		// and (15, 15) in the priority tests aim at these two.
		Database.execute("insert into Sete (seksjon_id, number, x, y) values (?, 2, 30, 10)", korID);
		SectionInternalModel.initialize();
		assertNotNull(Connection.getInstance().login(PREFIX, "secret"));
		SalVersjon version = SectionInternalModel.getInstance().getSalVersjoner(SectionInternalModel.getInstance().getSal(salID)).get(0);
		section = SectionInternalModel.getInstance().getSections(version).get(0);
		losje = SectionInternalModel.getInstance().getSections(version).get(1);
		orkestergrav = SectionInternalModel.getInstance().getSections(version).get(3);
		// Sidescene, at index 2, is not kept here; the auto prioritize test finds it in the tree
		// by its name.
		kor = SectionInternalModel.getInstance().getSections(version).get(4);
	}

	@AfterAll
	static void cleanUp() throws Exception
	{
		// Subquery for the ids of every section in this hall's versions.
		String sections = "(select Seksjon.id from Seksjon, salversjon where sal_versjon_id = salversjon.id and sal_id = ?)";
		// Groups go first because they are found through Sete.group_id; once the seats are
		// deleted, nothing points at them any more.
		Database.execute("delete from Seatgroup where id in (select group_id from Sete where seksjon_id in " + sections + ")", salID);
		Database.execute("delete from Sete where seksjon_id in " + sections, salID);
		Database.execute("delete from sete_grafikk where section_id = ?", sectionID);
		Connection.getInstance().disconnect(false);
	}

	private static MouseEvent mouse(java.awt.Component source, int id, int x, int y)
	{
		// Left button, click count 1, no modifiers, stamped with the current time.
		return new MouseEvent(source, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	private static void waitFor(String sql, long expected) throws Exception
	{
		// Shorthand that polls for the shared Parkett section.
		waitFor(sql, sectionID, expected);
	}

	private static void waitFor(String sql, long id, long expected) throws Exception
	{
		// Polls up to 100 times, 100 ms apart (about ten seconds), then asserts once more so that
		// a failure reports the last count seen.
		for (int i = 0; i < 100 && Database.count(sql, id) != expected; i++)
			Thread.sleep(100);
		assertEquals(expected, Database.count(sql, id));
	}

	/** A mouse drag over the editor, from press to release, on the event thread. */
	private static void drag(SectionEditor editor, int x1, int y1, int x2, int y2) throws Exception
	{
		// The three handlers run as one task on the event thread, and invokeAndWait blocks until
		// the release has been handled.
		SwingUtilities.invokeAndWait(() -> {
			editor.mousePressed(mouse(editor, MouseEvent.MOUSE_PRESSED, x1, y1));
			editor.mouseDragged(mouse(editor, MouseEvent.MOUSE_DRAGGED, x2, y2));
			editor.mouseReleased(mouse(editor, MouseEvent.MOUSE_RELEASED, x2, y2));
		});
	}

	/** A mouse click on the editor, on the event thread. */
	private static void click(SectionEditor editor, int x, int y) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			editor.mousePressed(mouse(editor, MouseEvent.MOUSE_PRESSED, x, y));
			editor.mouseReleased(mouse(editor, MouseEvent.MOUSE_RELEASED, x, y));
		});
	}

	/** Answers the next modal dialog: types the text (if any) and presses its first button (OK, Ja). */
	private static void answer(String text)
	{
		// The thread must be started before the action that opens the dialog, since a modal dialog
		// blocks the thread that shows it. It looks for a showing JDialog up to 100 times, 100 ms
		// apart, answers only the first one it finds, and then ends; if no dialog appears it ends
		// silently.
		new Thread(() -> {
			for (int i = 0; i < 100; i++)
			{
				for (Window window : Window.getWindows())
				{
					if (window instanceof JDialog && window.isShowing())
					{
						// The text and the click are done on the event thread; a null text is
						// passed to setText as it is.
						SwingUtilities.invokeLater(() -> {
							JTextField field = find((Container) window, JTextField.class);
							if (field != null)
								field.setText(text);
							// The first button is the first JButton in the depth-first order of
							// find.
							find((Container) window, JButton.class).doClick();
						});
						return;
					}
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}).start();
	}

	/**
	 * Depth-first search of the container's descendants, not the container itself: a child that
	 * matches is returned before its later siblings are looked at, and null comes back when none
	 * matches.
	 */
	private static <T extends Component> T find(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
				return type.cast(component);
			T found = component instanceof Container ? find((Container) component, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static DefaultMutableTreeNode waitForNode(SectionTree tree, String text, boolean present) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			DefaultMutableTreeNode found = null;
			// Each attempt scans the whole tree breadth-first and keeps the last node whose
			// Section description equals the text.
			for (Enumeration<TreeNode> nodes = tree.getSectionTreeModel().getRootNode().breadthFirstEnumeration(); nodes.hasMoreElements();)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				if (node.getUserObject() instanceof Section && text.equals(((Section) node.getUserObject()).getDescription()))
					found = node;
			}
			// The method returns as soon as presence matches what is asked; when waiting for
			// absence, the node returned is null.
			if ((found != null) == present)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError(text + (present ? " not in the tree" : " still in the tree"));
	}

	@Test
	void aSectionIsAddedRenamedAndDeletedWithItsSeatsInTheHallTree() throws Exception
	{
		SectionTree tree = new SectionTree(new SectionTreeModel());
		NewSectionAction newSection = new NewSectionAction();
		newSection.setTree(tree);
		RenameAction rename = new RenameAction();
		rename.setTreeModel(tree.getSectionTreeModel());
		DeleteAction delete = new DeleteAction();
		delete.setTree(tree);
		// The actions listen to the tree's selection, so selecting a node below is what gives them
		// their target.
		tree.addTreeSelectionListener(newSection);
		tree.addTreeSelectionListener(rename);
		tree.addTreeSelectionListener(delete);
		DefaultMutableTreeNode version = (DefaultMutableTreeNode) tree.getSectionTreeModel().findNode(section).getParent();
		tree.setSelectionPath(new TreePath(version.getPath()));

		// The answer is started before the action, and it types the new section's name into the
		// input dialog.
		answer("Balkong");
		newSection.actionPerformed(null);
		DefaultMutableTreeNode node = waitForNode(tree, "Balkong", true);
		long balkongID = ((Section) node.getUserObject()).getId();
		// The new section must belong to the version node that was selected.
		assertEquals(1, Database.count("select count(*) from Seksjon where id = ? and sal_versjon_id = ?", balkongID, ((SalVersjon) version.getUserObject()).getId()));

		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node.getPath())));
		answer("Galleri");
		rename.actionPerformed(null);
		for (int i = 0; i < 100 && Database.count("select count(*) from Seksjon where id = ? and description = 'Galleri'", balkongID) == 0; i++)
			Thread.sleep(100);
		assertEquals(1, Database.count("select count(*) from Seksjon where id = ? and description = 'Galleri'", balkongID));

		// A grouped seat is inserted straight into the database, so the delete must also remove
		// seats and their groups and not only the section row.
		long groupID = Database.execute("insert into Seatgroup (name, priority) values ('Rad G', 1)");
		Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, 1, 10, 10)", balkongID, groupID);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node.getPath())));
		// No text: the confirmation only needs its first button pressed.
		answer(null);
		delete.actionPerformed(null);
		waitForNode(tree, "Galleri", false);
		assertEquals(0, Database.count("select count(*) from Seksjon where id = ?", balkongID));
		assertEquals(0, Database.count("select count(*) from Sete where seksjon_id = ?", balkongID));
		assertEquals(0, Database.count("select count(*) from Seatgroup where id = ?", groupID));
	}

	@Test
	void aRowDrawnIsNumberedRightToLeftGroupedAndItsMovesSaved() throws Exception
	{
		SectionEditor editor = new SectionEditor();
		SaveAction save = new SaveAction();
		save.setModel(editor.getModel());
		editor.getModel().addSectionModelListener(save);
		SwingUtilities.invokeAndWait(() -> editor.setSection(section));
		// Numbering starts at 1 and runs right to left, and each new row gets a group of its own.
		SeatCreationValues.getInstance().setAutoNumber(true);
		SeatCreationValues.getInstance().setAutoNumberStart(1);
		SeatCreationValues.getInstance().setAutoNumbering(SelectNumberingDialog.Numbering.RIGHT_LEFT);
		SeatCreationValues.getInstance().setAutoCreateGroup(true);
		AddRowAction addRow = new AddRowAction();
		addRow.setSectionEditor(editor);
		addRow.actionPerformed(null);

		editor.mousePressed(mouse(editor, MouseEvent.MOUSE_PRESSED, 20, 40));
		editor.mouseDragged(mouse(editor, MouseEvent.MOUSE_DRAGGED, 50, 40));
		// While the drag is still going on, the status line already counts the seats along x 20 to
		// 50.
		assertEquals("3 seter", StatusPanel.getInstance().getText());
		editor.mouseReleased(mouse(editor, MouseEvent.MOUSE_RELEASED, 50, 40));
		waitFor("select count(*) from Sete, Seatgroup where seksjon_id = ? and group_id = Seatgroup.id and name = 'Rad 1'", 3);

		SectionInternalModel.getInstance().reloadSeats(section);
		SectionModel loaded = new SectionModel();
		loaded.select(section);
		List<String> numbers = new ArrayList<String>();
		for (Seat seat : loaded.getSeats())
			numbers.add(seat.getX() + ":" + seat.getNumber());
		// The seats lie 15 apart; right to left puts number 1 on the rightmost seat at x 50, then
		// 2 at 35 and 3 at 20.
		assertEquals(List.of("50:1", "35:2", "20:3"), numbers);

		// The test expects the next drag over the row to select rather than draw: at least the
		// three seats end up selected and save stays disabled, since nothing changed.
		addRow.actionPerformed(null);
		SwingUtilities.invokeAndWait(() -> {
			editor.mousePressed(mouse(editor, MouseEvent.MOUSE_PRESSED, 5, 5));
			editor.mouseDragged(mouse(editor, MouseEvent.MOUSE_DRAGGED, 60, 60));
			editor.mouseReleased(mouse(editor, MouseEvent.MOUSE_RELEASED, 60, 60));
		});
		assertTrue(editor.getSelectionModel().getSelectedSeats().size() >= 3);
		assertTrue(!save.isEnabled());
		// Dragging a selected seat from y 45 down to y 75 shifts the selection by 30, so the row
		// at y 40 should be saved at y 70, and the change enables save.
		SwingUtilities.invokeAndWait(() -> {
			editor.mousePressed(mouse(editor, MouseEvent.MOUSE_PRESSED, 25, 45));
			editor.mouseDragged(mouse(editor, MouseEvent.MOUSE_DRAGGED, 25, 75));
			editor.mouseReleased(mouse(editor, MouseEvent.MOUSE_RELEASED, 25, 75));
		});
		assertTrue(save.isEnabled());
		save.actionPerformed(null);
		waitFor("select count(*) from Sete where seksjon_id = ? and y = 70", 3);
	}

	@Test
	void aRowDrawnInASectionMadeInTheSessionIsSaved() throws Exception
	{
		SeatTool tool = new SeatTool();
		tool.connect();
		// The empty task flushes the event thread, so work the tool queued while connecting is
		// done before its components are looked up.
		SwingUtilities.invokeAndWait(() -> {});
		SectionTree tree = find(tool, SectionTree.class);
		SectionEditor editor = find(tool, SectionEditor.class);
		DefaultMutableTreeNode version = (DefaultMutableTreeNode) tree.getSectionTreeModel().findNode(section).getParent();
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(version.getPath())));
		answer("Nord");
		GenericAction.loadAction(NewSectionAction.class).actionPerformed(null);
		long nordID = ((Section) waitForNode(tree, "Nord", true).getUserObject()).getId();
		// Flushes the event thread again so the new section's selection is handled before drawing.
		SwingUtilities.invokeAndWait(() -> {});

		SeatCreationValues.getInstance().setAutoCreateGroup(true);
		AddRowAction addRow = new AddRowAction();
		addRow.setSectionEditor(editor);
		addRow.actionPerformed(null);
		drag(editor, 20, 40, 50, 40);
		// The row is expected in the section made in this session, grouped as "Rad 1".
		waitFor("select count(*) from Sete, Seatgroup where seksjon_id = ? and group_id = Seatgroup.id and name = 'Rad 1'", nordID, 3);
	}

	@Test
	void groupsOfRowsDrawnInTheSessionJoinTheSectionsGroupList() throws Exception
	{
		SectionEditor editor = new SectionEditor();
		CopyGroupAction copy = new CopyGroupAction();
		copy.setSelectionModel(editor.getSelectionModel());
		editor.getSelectionModel().addSeatSelectionListener(copy);
		SwingUtilities.invokeAndWait(() -> editor.setSection(losje));
		SeatCreationValues.getInstance().setAutoCreateGroup(true);
		AddRowAction addRow = new AddRowAction();
		addRow.setSectionEditor(editor);
		addRow.actionPerformed(null);
		long losjeID = losje.getId();
		// Between the rows the section is read again, as a save does (and the watcher, in the background).
		drag(editor, 20, 20, 50, 20);
		// Three seats from x 20 to 50, as in the Parkett test.
		waitFor("select count(*) from Sete where seksjon_id = ?", losjeID, 3);
		SectionInternalModel.getInstance().reloadSeats(losje);
		drag(editor, 20, 40, 50, 40);
		waitFor("select count(*) from Sete where seksjon_id = ?", losjeID, 6);
		SectionInternalModel.getInstance().reloadSeats(losje);

		List<String> names = new ArrayList<String>();
		for (SeatGroup group : SectionInternalModel.getInstance().getGroups(losje))
			names.add(group.getName());
		names.sort(null);
		// Both groups made in the session must be listed after the reloads; sorting makes the
		// check independent of list order.
		assertEquals(List.of("Rad 1", "Rad 2"), names);
		addRow.actionPerformed(null);
		// The box from (5, 10) to (60, 30) covers only the row at y 20, so exactly three seats are
		// selected, and copying a group becomes possible.
		drag(editor, 5, 10, 60, 30);
		assertEquals(3, editor.getSelectionModel().getSelectedSeats().size());
		assertTrue(copy.isEnabled());
	}

	@Test
	void autoPrioritizeRanksTheSectionsRowsFromTheTop() throws Exception
	{
		SeatTool tool = new SeatTool();
		tool.connect();
		SwingUtilities.invokeAndWait(() -> {});
		SectionTree tree = find(tool, SectionTree.class);
		DefaultMutableTreeNode node = waitForNode(tree, "Sidescene", true);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node.getPath())));
		// invokeLater, not invokeAndWait: the click may open a modal question, which would block
		// the caller until someone closed it.
		SwingUtilities.invokeLater(Festival.button(tool, "Auto prioriter")::doClick);
		try
		{
			// The rows at y 10, 25 and 40 get 0, 1 and 2, in both priorities.
			waitFor("select count(*) from Sete, Seatgroup where seksjon_id = ? and group_id = Seatgroup.id and priority * 15 + 10 = y and move_priority = priority",
					((Section) node.getUserObject()).getId(), 3);
		}
		finally
		{
			// A question left open would take the answer meant for another test's.
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					SwingUtilities.invokeAndWait(window::dispose);
		}
	}

	@Test
	void aClosedMovePriorityWindowSetsNoMorePriorities() throws Exception
	{
		SectionEditor editor = new SectionEditor();
		SwingUtilities.invokeAndWait(() -> {
			editor.setSection(kor);
			new OpenMovePriorityDialogAction(editor.getSelectionModel(), editor.getModel()).actionPerformed(null);
			for (Window window : Window.getWindows())
				if (window instanceof MovePriorityDialog && window.isShowing())
					window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		// Selecting the grouped seat after the window is closed leaves its move priority as it was.
		click(editor, 15, 15);
		// count reads the query's single value here, the group's move priority, which must still
		// be its inserted 5.
		assertEquals(5, Database.count("select move_priority from Seatgroup where id = ?", korGroupID));
	}

	@Test
	void aSeatInNoGroupIsPassedOverWhenGroupsArePrioritized() throws Exception
	{
		SectionEditor editor = new SectionEditor();
		SwingUtilities.invokeAndWait(() -> {
			editor.setSection(kor);
			// The priority window is opened in the same event-thread task that loads Kor into the
			// editor.
			new OpenPriorityDialogAction(editor).actionPerformed(null);
		});
		try
		{
			// The seat in no group first, then the grouped one, which still gets the first priority.
			click(editor, 35, 15);
			click(editor, 15, 15);
			// The grouped seat is clicked second yet still gets priority 1, so the ungrouped seat
			// used up no priority.
			assertEquals(1, Database.count("select priority from Seatgroup where id = ?", korGroupID));
		}
		finally
		{
			// Every PriorityDialog is disposed, whether or not it is showing.
			for (Window window : Window.getWindows())
				if (window instanceof PriorityDialog)
					SwingUtilities.invokeAndWait(window::dispose);
		}
	}

	@Test
	void theDeleteKeyDeletesTheSelectedSeats() throws Exception
	{
		SectionEditor editor = new SectionEditor();
		// The action is wired to the editor and its selection, so it acts on whatever the drag
		// below selects.
		DeleteSeatsAction delete = GenericAction.loadAction(DeleteSeatsAction.class);
		delete.setEditor(editor);
		editor.getSelectionModel().addSeatSelectionListener(delete);
		SwingUtilities.invokeAndWait(() -> editor.setSection(orkestergrav));
		// The box from (5, 5) to (30, 30) covers the single seat at (10, 10).
		drag(editor, 5, 5, 30, 30);
		// The key press goes through DXKeyboardManager, which is expected to route Delete to the
		// delete action.
		SwingUtilities.invokeAndWait(() -> new DXKeyboardManager().dispatchEvent(
				new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		waitFor("select count(*) from Sete where seksjon_id = ?", orkestergrav.getId(), 0);
	}

	@Test
	void aLineDrawnOnTheGraphicsLayerIsStoredWithItsHandlerAndDrawnAgain() throws Exception
	{
		GraphicsPanel panel = new GraphicsPanel();
		// The panel is given a parent container before it is used.
		new JPanel().add(panel);
		panel.setSection(section);
		new GraphicAction("Linje", "firkant.gif", DrawLineHandler.class, panel).actionPerformed(null);
		SwingUtilities.invokeAndWait(() -> {
			panel.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 10, 40));
			panel.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, 30, 25));
			panel.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 50, 10));
		});
		// A line from (10, 40) to (50, 10) is stored by its bounding box: x and y are the smaller
		// ends (10, 10), width 50 - 10 = 40 and height 40 - 10 = 30.
		waitFor("select count(*) from sete_grafikk where section_id = ? and x = 10 and y = 10 and width = 40 and height = 30", 1);

		ImageEntry entry = DataObject.loadSingle(ImageEntry.class, "select * from sete_grafikk where section_id = ?", sectionID);
		assertEquals(DrawLineHandler.class, entry.getHandler().getClass());
		BufferedImage image = (BufferedImage) entry.getHandler().getImage();
		// Rising from the bottom left corner to the top right one, in the foreground colour.
		assertEquals(Color.black.getRGB() & 0xffffff, image.getRGB(0, 29) & 0xffffff);
		assertTrue(image.getRGB(0, 29) >>> 24 > 0x80);
		// The top left corner must be fully transparent, since 0 has no alpha and no colour.
		assertEquals(0, image.getRGB(0, 0));
	}
}
