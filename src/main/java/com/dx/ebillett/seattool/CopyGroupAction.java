/*
 * Copies the selected seat group into a new group whose name the user types in. The selection
 * arrives through valueChanged, which enables the action only when the selection is non-null and
 * SectionInternalModel reports it as a group. setModel, setSection and setSelectionModel must be
 * called before the action runs, because the worker thread reads model, section and
 * selectionModel. The copy runs on its own thread behind a loading page: it creates the group and
 * its seats through DataObject.create, reloads the section's seats, and then clears the selection
 * on the event thread.
 */
package com.dx.ebillett.seattool;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class CopyGroupAction extends GenericAction implements SeatSelectionListener,SectionHolder {
	private List<Seat> seats;
	private SectionModel model;
	private Section section;
	private SeatSelectionModel selectionModel;

	public CopyGroupAction() {
		super("Kopier",
				"Kopier gruppe",ImageLoader.loadImageIcon("dx","copy.png"));
	}
	public void setSelectionModel(SeatSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}
	public void actionPerformed(ActionEvent e) {
		// Takes a local copy of the selection, so the worker copies the seats chosen when the
		// action fired even if valueChanged later replaces the field.
		final List<Seat> seats = this.seats;
		SimpleInputDialog inputDialog = 
			new SimpleInputDialog(MainFrame.getMainFrame(), "Kopier gruppe", "Skriv inn navn på gruppe");
		final String input = inputDialog.getInput();
		if (input != null) {
			new Thread(new Runnable() {
				public void run() {
					LoadingPage.getInstance().showLoading("Kopierer gruppe");
					try {
						// The old group is looked up from the first selected seat, so the
						// selection must hold at least one seat.
						SeatGroup oldGroup = SectionInternalModel.getInstance()
							.getGroup(seats.get(0));
						// The new group gets the old group's priority plus one; for example,
						// priority 3 becomes 4.
						SeatGroup group = 
							DataObject.create(
								SeatGroup.class,
								new Object[] { input , new Integer(oldGroup.getPriority() + 1)});
						Point point = model.getCreatePoint(seats);
						// By the end of the loop the offset holds the smallest x and the smallest
						// y among the seats; -1 marks a coordinate that has not been set yet.
						Point offset = new Point(-1,-1);
						for (int i = 0; i < seats.size(); i++) {
							Seat seat = seats.get(i);
							if (offset.x < 0 || seat.getX() < offset.x)
								offset.x = seat.getX();
							
							if (offset.y < 0 || seat.getY() < offset.y)
								offset.y = seat.getY();
						}
						ArrayList<Seat> newGroup = new ArrayList<Seat>();
						for (int i = 0; i < seats.size(); i++) {
							Seat seat = seats.get(i);
							// Each copy keeps its place relative to the group's top-left corner
							// and is moved to the create point; for example, a seat at (12,7) with
							// offset (10,5) and point (40,20) lands at (42,22).
							int x = seat.getX() - offset.x + point.x;
							int y = seat.getY() - offset.y + point.y;
							// Copies keep the rotation, section and number of the original seat
							// but point at the new group's id.
							newGroup.add(DataObject.create(Seat.class,  new Object[] { 
									new Integer(x),
									new Integer(y),
									new Double(seat.getRotation()),
									new Long(seat.getSectionID()),
									new Long(group.getId()),
									new Integer(seat.getNumber()) }));
							}
						// Reloads so the section's seats include the new ones, then clears the
						// selection on the Swing event thread, since this code runs on a worker
						// thread.
						SectionInternalModel.getInstance().reloadSeats(section);
						SwingUtilities.invokeLater(new Runnable() {
			                public void run() {
								selectionModel.setSeats(null);
			                }
						});
					} catch (DatabaseException e1) {
						// The finally block disposes the loading page whether the copy succeeded
						// or threw.
						ExceptionHandler.handle(e1);
					} finally { LoadingPage.getInstance().dispose(); }
				}
			}).start();
		}
	}
	public void valueChanged(List<Seat> newSelection) {
		seats = newSelection;
		updateEnabled();
	}
	private void updateEnabled() {
		setEnabled(seats != null && SectionInternalModel.getInstance().isGroup(seats));
	}
	public void setModel(SectionModel model) {
		this.model = model;
	}
	public void setSection(Section section) {
		this.section = section;
	}
}
