/*
 * Modal dialog that lists the seat groups of one section and returns the one the user picks.
 * selectGroup sizes, centres and shows the dialog, which blocks until OK or Cancel disposes it,
 * and then returns the stored choice. The result is null after Cancel, or when OK is pressed with
 * nothing selected.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GroupList extends JDialog implements ActionListener{

	private Section section;
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private SeatGroup selectedGroup;
	private JList list;
	public GroupList(Section section){
		super(MainFrame.getMainFrame(), "Velg gruppe", true);
		// section must be set before the Model is created below, because the Model's constructor
		// reads it.
		this.section = section;
		list = new JList(new Model());
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(new JScrollPane(list),BorderLayout.CENTER);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnCancel);
		pnlButtons.add(btnOK);
		content.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	public SeatGroup selectGroup(){
		setSize(300, 200);
		GuiUtil.center(this);
		setVisible(true);
		return selectedGroup;
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnCancel){
			dispose();
		}else{
			selectedGroup = (SeatGroup) list.getSelectedValue();
			dispose();
		}
	}
	
	
	
	/**
	 * Snapshot of the section's groups taken when the dialog is built; later changes to the groups
	 * do not appear in the list.
	 */
	private class Model extends AbstractListModel{

		private ArrayList<SeatGroup> data = new ArrayList<SeatGroup>();
		
		public Model(){
			data.addAll(SectionInternalModel.getInstance().getGroups(section));
		}
		public int getSize() {
			return data.size();
		}

		public Object getElementAt(int index) {
			return data.get(index);
		}
		
	}
}
