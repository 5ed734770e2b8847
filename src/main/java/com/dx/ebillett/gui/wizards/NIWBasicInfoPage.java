/*
 * Wraps a backend BasicInfoPage, made by createPage, as a wizard page. The wrapped page supplies
 * the content, the buttons, the select call when the wizard reaches the page, the change flag and
 * the save. The user may always move on from it.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.BasicInfoPage;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Wizard page around one of the backend's BasicInfoPages.
 */
public abstract class NIWBasicInfoPage extends NIWAbstractPage {
	/**
	 * Has no initialiser, so the value set in getComponent during the superclass constructor is
	 * not overwritten afterwards.
	 */
	private BasicInfoPage page;

	public NIWBasicInfoPage(String name, String description) {
		super(name, description);
	}

	/** The backend page this wizard page shows; called once, while the page is built. */
	protected abstract BasicInfoPage createPage();

	@Override
	protected JComponent getComponent() {
		page = createPage();
		return page;
	}

	@Override
	protected List<Action> getActions() {
		// Relies on getComponent having already set page; NIWAbstractPage's constructor calls it
		// first.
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
