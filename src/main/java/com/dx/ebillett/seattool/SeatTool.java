/*
 * The seat tool's top panel, which rebuilds its whole content on every connect. The content is a
 * toolbar of hall and section actions above a split pane, with the SectionTree on the left and an
 * EditorArea holding a new SectionEditor on the right. Tree selection drives the rest: the actions
 * listen to it, and a lambda passes a selected Section to the editor. disconnect empties the
 * panel. main sets up the connection, the keyboard manager and SectionInternalModel before the
 * MainFrame is built.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.GridPanel;
import com.dx.gui.KeyboardManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The seat-map tool's window content: the hall tree with its actions on the left and the
 * EditorArea on the right, built for the partner that logs in.
 */
public class SeatTool extends JPanel implements ConnectionListener
{
	public SeatTool()
	{
		super(new BorderLayout());
		// The panel registers with the shared Connection in its constructor so that connect and
		// disconnect reach it.
		Connection.getInstance().addConnectionListener(this);
	}

	public void connect() throws Exception
	{
		// The work is queued on the Swing event thread, so connect returns before the content
		// exists.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Removing the old content first means a repeated connect replaces the tree and
				// editor instead of adding a second set.
				removeAll();
				SectionTree tree = new SectionTree(new SectionTreeModel());
				NewSalAction newSal = GenericAction.loadAction(NewSalAction.class);
				newSal.setSectionTree(tree);
				NewSectionAction newSection = GenericAction.loadAction(NewSectionAction.class);
				newSection.setTree(tree);
				RenameAction rename = GenericAction.loadAction(RenameAction.class);
				rename.setTreeModel(tree.getSectionTreeModel());
				DeleteAction delete = GenericAction.loadAction(DeleteAction.class);
				delete.setTree(tree);
				// Unlike the other actions, the copy action gets no tree reference; it learns the
				// selection only through the listener added below.
				CopySalVersjonAction copy = GenericAction.loadAction(CopySalVersjonAction.class);
				JToolBar toolBar = new JToolBar();
				for (GenericAction action : new GenericAction[] { newSal, newSection, rename, delete, copy })
				{
					toolBar.add(action);
				}
				tree.addTreeSelectionListener(newSection);
				tree.addTreeSelectionListener(rename);
				tree.addTreeSelectionListener(delete);
				tree.addTreeSelectionListener(copy);
				SectionEditor editor = new SectionEditor();
				// EditorArea hands the chosen section to its tools; the seat layer gets it here.
				tree.addTreeSelectionListener(e -> {
					// A cleared selection gives null. Selecting a node that is not a Section
					// leaves the editor on its previous section.
					Object object = e.getNewLeadSelectionPath() == null ? null
							: ((DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent()).getUserObject();
					if (object instanceof Section)
						editor.setSection((Section) object);
				});
				add(toolBar, BorderLayout.NORTH);
				add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new EditorArea(tree, editor, new GridPanel())));
				// The panel may already be showing, so revalidate is needed for the new children
				// to be laid out.
				revalidate();
			}
		});
	}

	public void disconnect()
	{
		removeAll();
	}

	public String getDescription()
	{
		return null;
	}

	/** Starts the seat tool: log-in, then the tool for the user's partner. */
	public static void main(String[] args) throws Exception
	{
		// The application values are set before anything else uses the Connection.
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Seattool", "seattool.exe"));
		KeyboardManager.setInstance(new DXKeyboardManager());
		Setup.initialize();
		Connection.getInstance().setLoginAuthorizationLevel(1);
		// This must run before the MainFrame is built, because each SectionEditor's constructor
		// registers with SectionInternalModel.getInstance.
		SectionInternalModel.initialize();
		new MainFrame("Seattool", new SeatTool());
	}
}
