/*
 * Wizard page for entering halls; a new RoomPage supplies its content, actions and saving.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.BasicInfoPage;
import com.dx.ebillett.backend.RoomPage;

/**
 * Wizard page around the backend's RoomPage.
 */
public class NIWSetupRoomPage extends NIWBasicInfoPage {
	public NIWSetupRoomPage() {
		super("Saler", "Legg inn salene du selger billetter til.");
	}

	@Override
	protected BasicInfoPage createPage() {
		return new RoomPage();
	}
}
