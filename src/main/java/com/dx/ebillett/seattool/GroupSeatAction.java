/*
 * Action that turns the current seat selection into a new named seat group. It listens for
 * selection changes so that it stays enabled only while at least one seat is selected, and it
 * holds the section whose seats are reloaded afterwards. When used, it asks for a name and then
 * does the database work on a worker thread while a loading page is shown.
 */
package com.dx.ebillett.seattool;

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

import java.awt.event.ActionEvent;
import java.util.List;

public class GroupSeatAction extends GenericAction implements SeatSelectionListener, SectionHolder {

	private List<Seat> selectedSeats;

	private Section section;

	public GroupSeatAction(){
		super("Grupper", "Lag en gruppe av seter", ImageLoader.loadImageIcon("dx", "group.png"));
		setEnabled(false);
	}
	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(),"Ny gruppe", "Skriv inn navn på gruppe");
		final String navn = inputDialog.getInput();
		if(navn != null){
			// Local copy so that a selection change after the dialog closes does not alter the
			// seats being grouped.
			final List<Seat> selectedSeats = this.selectedSeats;
			new Thread(new Runnable(){
				public void run() {
					LoadingPage.getInstance().showLoading("Lager guppe");
					try{
						List<SeatGroup> list = SectionInternalModel.getInstance().getGroups(SectionInternalModel.getInstance().getSection(selectedSeats));
						// The new group's priority is the number of groups already in the seats'
						// section; for example, 3 existing groups give priority 3, and a null list
						// gives 0.
						int priority =  list == null ? 0 : list.size();
						SeatGroup group = DataObject.create(SeatGroup.class, navn, priority);
						for (int i = 0; i < selectedSeats.size(); i++) {
							Seat seat = selectedSeats.get(i);
							seat.setGroupID(group.getId());
							seat.save();
						}
						// Reloads the section set through setSection, not the section derived from
						// the seats, so setSection must have been called.
						SectionInternalModel.getInstance().reloadSeats(section);
					}catch(DatabaseException e){
						MainFrame.showError(e.getMessage(), "Feil under oppretting", e);
					}finally{
						// The loading page is removed even when creation fails.
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}
	public void valueChanged(List<Seat> newSelection) {
		selectedSeats = newSelection;
		setEnabled(selectedSeats != null && selectedSeats.size() > 0);
	}
	public void setSection(Section section) {
		this.section = section;
	}

}
