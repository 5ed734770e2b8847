package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.StandardCategoryPage;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Wizard page around the backend's StandardCategoryPage.
 */
public class NIWSetupCategoriesPage extends NIWAbstractPage {
	private StandardCategoryPage page;

	public NIWSetupCategoriesPage() {
		super("Kategorier", "Legg inn billettkategoriene (for eksempel Voksen, Barn).");
	}

	@Override
	protected JComponent getComponent() {
		page = new StandardCategoryPage();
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
