/*
 * Wizard page for adding sellers; a UserSetupPage built with a null argument supplies everything
 * it shows.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.BasicInfoPage;
import com.dx.ebillett.backend.UserSetupPage;

/**
 * Wizard page around the backend's UserSetupPage.
 */
public class NIWSetupUserPage extends NIWBasicInfoPage {
	public NIWSetupUserPage() {
		super("Brukere", "Legg inn brukerne som skal selge billetter.");
	}

	@Override
	protected BasicInfoPage createPage() {
		return new UserSetupPage(null);
	}
}
