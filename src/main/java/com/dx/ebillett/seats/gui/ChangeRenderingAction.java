/*
 * Action that switches the global seat drawing style to one fixed type, labelled with that type's
 * description and icon from the seat renderer.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.SeatRenderer;

import java.awt.event.ActionEvent;

public class ChangeRenderingAction extends GenericAction {
	private int type;
	
	public ChangeRenderingAction(int type) {		
		super(SeatRenderer.getDescription(type), "Endre setetegning", SeatRenderer.getIcon(type));
		this.type = type;
	}

	public void actionPerformed(ActionEvent e) {
		SeatRenderer.setPaintType(type);
	}

}
