/*
 * Opens a new card designer window at 800 by 600 each time the action fires, passing it the
 * element editors supplied when the action was built.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;
import java.util.List;

public class AccreditationDesignerAction extends GenericAction {
	private List<CardElementEditor> editors;

	public AccreditationDesignerAction(List<CardElementEditor> editors) {
		super("Kortdesigner", "Kortdesigner for akkrediteringskort");
		this.editors = editors;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AccreditationDesigner designer = new AccreditationDesigner(editors);
		designer.display(800, 600, true);
	}
}
