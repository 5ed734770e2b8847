/*
 * Builds the seat editor screen, with a layered canvas in the centre holding grid, graphics and
 * seat layers, and on the right a card panel of tools, a layer list and the status panel. Picking
 * a layer in the list shows the tool card of the same name, because the three string constants
 * serve as card, layer and list names alike. Seat actions are added through add, which wires each
 * one into the editor's selection model, its section model or the section holder list according to
 * the interfaces it implements. When the section tree selects a Section, every registered holder
 * receives it.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Section;
import com.dx.gui.GridPanel;
import com.dx.gui.LayeredPanel;
import com.dx.gui.Toolbox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class EditorArea extends JPanel implements TreeSelectionListener {
	private SectionEditor editor;
	/**
	 * Holders get the selected Section in valueChanged; the list holds the graphics panel plus
	 * each SectionHolder action passed to add.
	 */
	private ArrayList<SectionHolder> sectionHolders = new ArrayList<SectionHolder>();	
	/**
	 * These names are used for the tool cards, the layers and the layer list entries, so each must
	 * stay the same across all three.
	 */
	private static final String GRAPHICS = "Grafikk";
	private static final String SEATS = "Seter";
	private static final String GRID = "Grid";
	public EditorArea(SectionTree tree, SectionEditor editor, final GridPanel gridPanel) {
		setLayout(new BorderLayout());
		this.editor = editor;
		tree.addTreeSelectionListener(this);
		
		JPanel rightPanel = new JPanel(new GridLayout(3,1));
		final CardLayout cardLayout = new CardLayout();		
		final JPanel tools = new JPanel(cardLayout);	
		final GraphicsPanel graphicsPanel = new GraphicsPanel();		
		Toolbox seatsToolbox = new Toolbox(3);
		Toolbox imagesToolbox = new Toolbox(3);
		Toolbox graphicsToolbox = new Toolbox(3);
		// Grid width runs from 2 to 30 and starts at 15; each change goes straight to the grid
		// panel.
		final JSlider widthSlider = new JSlider(JSlider.VERTICAL,2,30,15);
		// Grid colour runs from 0 to 100 and starts at 0.
		final JSlider colorSlider = new JSlider(JSlider.VERTICAL,0,100,0);
		widthSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				gridPanel.setGridWidth(widthSlider.getValue());
			}
		});
		colorSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				gridPanel.setColor(colorSlider.getValue());								
			}
		});
		JPanel pnlSlider = new JPanel(new FlowLayout());
		pnlSlider.add(widthSlider);
		pnlSlider.add(colorSlider);
		List controlActions = graphicsPanel.getControlActions();
		for (int i = 0; i < controlActions.size(); i++)
			graphicsToolbox.add((Action)controlActions.get(i));
		JPanel graphicsToolboxPanel = new JPanel(new GridLayout(2,1));
		graphicsToolboxPanel.add(imagesToolbox);
		graphicsToolboxPanel.add(graphicsToolbox);
		tools.add(graphicsToolboxPanel,GRAPHICS);					
		tools.add(seatsToolbox,SEATS);	
		tools.add(pnlSlider,GRID);
		// The seat tools show first, matching the first layer list entry, which is selected below.
		cardLayout.show(tools,SEATS);

		LayeredPanel layeredPanel = new LayeredPanel();
		layeredPanel.add(gridPanel,GRID);	
		layeredPanel.add(graphicsPanel,GRAPHICS);
		sectionHolders.add(graphicsPanel);
		layeredPanel.add(editor,SEATS);
		
		final LayerList layerList = new LayerList(layeredPanel);
		rightPanel.add(tools);
		rightPanel.add(layerList);
		rightPanel.add(StatusPanel.getInstance());		
		add(rightPanel,BorderLayout.EAST);
		add(layeredPanel,BorderLayout.CENTER);
		layerList.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		
		tools.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		
		imagesToolbox.add(new GraphicAction("Firkant","firkant.gif",
				DrawRectHandler.class,graphicsPanel));
		imagesToolbox.add(new GraphicAction("Fyll Firkant","firkant.gif",
				FillRectHandler.class,graphicsPanel));
		imagesToolbox.add(new GraphicAction("Sirkel","firkant.gif",
				DrawCircleAction.class,graphicsPanel));
		imagesToolbox.add(new GraphicAction("Fyll Sirkel","firkant.gif",
				FillCircleAction.class,graphicsPanel));
		imagesToolbox.add(new GraphicAction("Linje","firkant.gif",
				DrawLineHandler.class,graphicsPanel));
		imagesToolbox.add(new AddTextAction(graphicsPanel));
		
		layerList.add(SEATS);
		layerList.add(GRAPHICS);
		layerList.add(GRID);
		// Index 0 (SEATS) is selected before the listener is attached, so this startup selection
		// does not trigger it.
		layerList.getSelectionModel().setSelectionInterval(0,0);
		layerList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				// Skips events while the selection is still adjusting; the chosen layer name picks
				// the card, and the graphics layer also takes keyboard focus.
				if (!e.getValueIsAdjusting()) {
					Object selected = layerList.getSelectedValue();
					if (selected != null) {
						cardLayout.show(tools,(String)selected);
						if (selected.equals(GRAPHICS)) 
							graphicsPanel.requestFocusInWindow();
					}
				}
			}
		});
		
		AddRowAction addRowAction = GenericAction.loadAction(AddRowAction.class, new Object[0]);
		DeleteSeatsAction deleteAction = GenericAction.loadAction(DeleteSeatsAction.class, new Object[0]);
		deleteAction.setEditor(editor);
		SaveAction saveAction = GenericAction.loadAction(SaveAction.class, new Object[0]);
		saveAction.setModel(editor.getModel());
		addRowAction.setSectionEditor(editor);
		// CopyGroupAction gets its model and selection model here; its section arrives later
		// through sectionHolders, since add registers it as a SectionHolder.
		CopyGroupAction copyGroupAction = GenericAction.loadAction(CopyGroupAction.class, new Object[0]);
		copyGroupAction.setModel(editor.getModel());
		copyGroupAction.setSelectionModel(editor.getSelectionModel());						
		add(seatsToolbox,addRowAction);
		add(seatsToolbox,GenericAction.loadAction(AutoGroupAction.class, new Object[0]));
		add(seatsToolbox,GenericAction.loadAction(AutoNumberAction.class, new Object[0]));
		add(seatsToolbox,deleteAction);	
		add(seatsToolbox,saveAction);
		add(seatsToolbox,GenericAction.loadAction(GroupSeatAction.class, new Object[0]));
		add(seatsToolbox,GenericAction.loadAction(NumberSeatAction.class, new Object[0]));
		add(seatsToolbox,copyGroupAction);
		// These two dialog actions take their dependencies through their constructors instead of
		// through setters.
		add(seatsToolbox,new OpenMovePriorityDialogAction(editor.getSelectionModel(), editor.getModel()));
		add(seatsToolbox,new OpenPriorityDialogAction(editor));		
		JoinGroupAction joinGroupAction = GenericAction.loadAction(JoinGroupAction.class, new Object[0]);
		joinGroupAction.setSelectionModel(editor.getSelectionModel());
		// Some actions also listen to the section tree directly, in addition to the wiring done by
		// add.
		tree.addTreeSelectionListener(joinGroupAction);
		add(seatsToolbox,joinGroupAction);
		RenameGroupAction renameGroupAction = GenericAction.loadAction(RenameGroupAction.class, new Object[0]);
		renameGroupAction.setSelectionModel(editor.getSelectionModel());
		add(seatsToolbox,renameGroupAction);
		AutoPrioritizeGroupAction autoPrioritizeAction = GenericAction.loadAction(AutoPrioritizeGroupAction.class, new Object[0]);
		autoPrioritizeAction.setSectionEditor(editor);
		tree.addTreeSelectionListener(autoPrioritizeAction);
		add(seatsToolbox,autoPrioritizeAction);
		RenameSeatAction renameSeatAction = GenericAction.loadAction(RenameSeatAction.class, new Object[0]);
		renameSeatAction.setSectionEditor(editor);
		tree.addTreeSelectionListener(renameSeatAction);
		add(seatsToolbox,renameSeatAction);
	}
	/**
	 * Adds an action to a toolbox and registers it for each listener interface it implements, so a
	 * single action can be wired in up to three ways.
	 */
	public void add(Toolbox toolbox, Action action) {
		toolbox.add(action);
		if (action instanceof SeatSelectionListener) 
			editor.getSelectionModel().addSeatSelectionListener((SeatSelectionListener)action);
		if (action instanceof SectionModelListener)
			editor.getModel().addSectionModelListener((SectionModelListener)action);
		if (action instanceof SectionHolder)
			sectionHolders.add((SectionHolder)action);			
	}	
	/**
	 * Only a non-null lead path whose node holds a Section is passed on; any other selection
	 * leaves the holders with their previous section.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (treeNode.getUserObject() instanceof Section)
				for (int i = 0; i < sectionHolders.size(); i++)
					sectionHolders.get(i).setSection((Section)treeNode.getUserObject());
		}
	}
}
