package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.UserSetupPage;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Wizard page around the backend's UserSetupPage.
 */
public class NIWSetupUserPage extends NIWAbstractPage {
	private UserSetupPage page;

	public NIWSetupUserPage() {
		super("Brukere", "Legg inn brukerne som skal selge billetter.");
	}

	@Override
	protected JComponent getComponent() {
		page = new UserSetupPage(null);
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
