package com.dx.ebillett.seattool;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Representerer en ikke-modal-dialog der man kan sette prioritet på setene.
 */
public class PriorityDialog extends JDialog implements SeatSelectionListener, ActionListener {
	private SectionModel model;
	/**
	 * The first group clicked gets priority 1, the next one 2, and so on.
	 */
	private int nextPriority = 0;
	private JLabel label;
	private SectionEditor editor;

	public PriorityDialog(SectionEditor editor) throws HeadlessException {
		// false makes the dialog non-modal, so seats can still be clicked in the editor while it
		// is open.
		super(GuiUtil.getMainFrame(), "Set prioritet", false);
		this.editor = editor;
		this.model = editor.getModel();
		// Closing the window disposes it like OK, so the listener is detached.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container content = getContentPane();
		content.setLayout(new FlowLayout());

		initSection();

		JButton btnOK = new JButton("OK");
		content.add(btnOK);
		btnOK.addActionListener(this);
		label = new JLabel(getLabelText());
		content.add(label);

	}

	/**
	 * Every group in the section is set to 0 in memory only. Just the groups clicked afterwards
	 * are saved.
	 */
	private void initSection() {
		Section section = model.getSection();
		List<SeatGroup> groups = SectionInternalModel.getInstance().getGroups(section);
		for (int i = 0; i < groups.size(); i++) {
			SeatGroup group = groups.get(i);
			group.setPriority(0);
		}
		editor.repaint();
	}

	private String getLabelText() {
		return "Neste prioritet er " + TextUtil.format(nextPriority, '0', 3);
	}

	/**
	 * Viser den ikke-modale dialogen.
	 */
	public void display() {
		pack();
		GuiUtil.center(this);

		// The listener is added only when the dialog is shown and is removed in dispose, so a
		// closed dialog stops assigning priorities.
		editor.getSelectionModel().addSeatSelectionListener(this);

		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}

	@Override
	public void dispose() {
		editor.getSelectionModel().removeSeatSelectionListener(this);
		super.dispose();
	}

	public void valueChanged(List<Seat> newSelection) {
		// Only the group of the first selected seat gets the priority; a seat in no group is
		// passed over. Selecting the same group again gives it a higher number.
		if (newSelection != null && newSelection.size() > 0 && SectionInternalModel.getInstance().getGroup(newSelection.get(0)) != null) {
			nextPriority++;
			SeatGroup group = SectionInternalModel.getInstance().getGroup(newSelection.get(0));
			group.setPriority(nextPriority);
			label.setText(getLabelText());
			try {
				// Each click is saved at once. A failed save leaves the new priority in memory
				// only.
				group.save();
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}
	}
}
