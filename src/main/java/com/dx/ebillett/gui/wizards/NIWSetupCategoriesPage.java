/*
 * Wizard page for entering ticket categories. Its content, actions and saving all come from a new
 * StandardCategoryPage.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.BasicInfoPage;
import com.dx.ebillett.backend.StandardCategoryPage;

/**
 * Wizard page around the backend's StandardCategoryPage.
 */
public class NIWSetupCategoriesPage extends NIWBasicInfoPage {
	public NIWSetupCategoriesPage() {
		super("Kategorier", "Legg inn billettkategoriene (for eksempel Voksen, Barn).");
	}

	@Override
	protected BasicInfoPage createPage() {
		return new StandardCategoryPage();
	}
}
