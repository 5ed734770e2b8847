package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.RoomPage;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Wizard page around the backend's RoomPage.
 */
public class NIWSetupRoomPage extends NIWAbstractPage {
	private RoomPage page;

	public NIWSetupRoomPage() {
		super("Saler", "Legg inn salene du selger billetter til.");
	}

	@Override
	protected JComponent getComponent() {
		page = new RoomPage();
		return page;
	}

	@Override
	protected List<Action> getActions() {
		return page.getActions();
	}

	@Override
	public void pageSelected() {
		page.select();
	}

	@Override
	public boolean canContinue() {
		return true;
	}

	@Override
	public boolean isChanged() {
		return page.isChanged();
	}

	@Override
	public void save() throws Exception {
		page.save();
	}
}
