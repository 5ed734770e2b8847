/*
 * An action that opens the accreditation panel in a 1000x650 internal frame. A database error
 * while the panel is being built is shown as an error message. Closing the frame also disposes the
 * panel it holds.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.accreditation.AccreditationPanel;

import java.awt.event.ActionEvent;

public class ShowAccreditationPanelAction extends GenericAction {

	public ShowAccreditationPanelAction() {
		super("Akkreditering", "Akkreditering");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The panel is built on a new thread, so its database work does not run on the thread that
		// delivered the action event.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new MyInternalFrame(new AccreditationPanel()).display(1000, 650);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
		
	}
	
	private class MyInternalFrame extends DXInternalFrame {
		private AccreditationPanel accreditPanel;
		
		public MyInternalFrame(AccreditationPanel p) {
			super("Akkreditering", p);
			this.accreditPanel = p;
		}

		@Override
		public void dispose() {
			// Releases the wrapped panel first and then the frame itself.
			accreditPanel.dispose();
			super.dispose();
		}
		
		
	}
}
