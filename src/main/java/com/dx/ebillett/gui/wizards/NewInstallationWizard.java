/*
 * Builds a first-run setup wizard for a partner as soon as a connection is made. connect() checks
 * the server for a logo and queries the database for rooms, price categories and users. It then
 * shows the wizard only when rooms or categories are missing. Pages are added in a fixed order:
 * welcome, logo, rooms, categories, users. On finish, each page that reports a change is saved
 * through its own task. disconnect() clears the page list, so the next connection starts fresh.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.wizard.FinishTask;
import com.dx.ebillett.gui.wizard.Wizard;
import com.dx.ebillett.gui.wizard.WizardDialog;
import com.dx.ebillett.gui.wizard.WizardPage;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.util.ArrayList;
import java.util.List;

public class NewInstallationWizard implements Wizard,ConnectionListener {
	private ArrayList<WizardPage> pages=new ArrayList<WizardPage>();
	public NewInstallationWizard() {
		// Registering here makes connect and disconnect run on every connection change for the
		// wizard's lifetime.
		Connection.getInstance().addConnectionListener(this);
	}
	@Override
	public String getDescription() {
		return null;
	}
	@Override
	public void nextPage(WizardDialog source, WizardPage page) {
	}
	@Override
	public void previousPage(WizardDialog source, WizardPage page) {
	}
	@Override
	public void cancelled(WizardDialog source) {
	}
	@Override
	public void finished(WizardDialog source) {
	}
	@Override
	public List<FinishTask> getFinishTasks() {
		ArrayList<FinishTask> tasks=new ArrayList<FinishTask>();
		for (int i=0;i<pages.size();i++) {
			WizardPage page=pages.get(i);
			// Unchanged pages, and pages outside the NIW family, produce no task and are not
			// saved.
			if (page instanceof NIWAbstractPage && ((NIWAbstractPage)page).isChanged())
				tasks.add(new NIWFinishTask((NIWAbstractPage)page));
		}
		return tasks;
	}
	@Override
	public List<WizardPage> getPages() {
		return pages;
	}
	@Override
	public String getName() {
		return "Ny innstallasjonsveiviser";
	}
	@Override
	public String getDescription1() {
		return "Velkommen til eBillett";
	}
	@Override
	public String getDescription2() {
		return "Denne veiviseren vil guide gjennom noen grunnoppsett";
	}
	@Override
	public void connect() throws Exception {
		boolean hasLogo=RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).hasLogo(Connection.getInstance().getPartner().getPartnerID());
		// With 0 or 1 users, the user setup page is offered; with 2 or more, it is not.
		boolean couldUseMoreUsers=countUsers() <= 1;
		boolean rooms=Database.isEmpty("select count(*) from Sal where p_id = ?",Connection.getInstance().getPartner().getPartnerID());
		boolean categories=Database.isEmpty("select count(*) from ixstd_prices where p_id = ?",Connection.getInstance().getPartner().getPartnerID());
		// Only missing rooms or categories open the wizard. A missing logo or too few users alone
		// adds no pages and shows nothing, though those flags still shape the welcome page and
		// page list when the wizard does open.
		if (rooms || categories) {
			pages.add(new NIWWelcomePage(rooms,categories,hasLogo,couldUseMoreUsers));
			if (!hasLogo)
				pages.add(new NIWChangeLogoPage());
			if (rooms)
				pages.add(new NIWSetupRoomPage());
			if (categories)
				pages.add(new NIWSetupCategoriesPage());
			if (couldUseMoreUsers)
				pages.add(new NIWSetupUserPage());
			// The dialog is shown on a new thread so connect returns without waiting for the user
			// to work through the wizard.
			new Thread(new Runnable() {
				@Override
				public void run() {
					new WizardDialog(NewInstallationWizard.this).display();
				}
			}).start();
		}
	}
	private int countUsers() throws Exception {
		return Database.count("select count(*) from ixusers where p_id = ?",Connection.getInstance().getPartner().getPartnerID());
	}
	@Override
	public void disconnect() {
		// Without this, a later connect would append a second set of pages to the same list.
		pages.clear();
	}
	/**
	 * Ties one changed page to the wizard's finish step: running the task saves the page, and the
	 * task takes the page's name.
	 */
	public class NIWFinishTask implements FinishTask {
		private NIWAbstractPage page;
		public NIWFinishTask(NIWAbstractPage page) {
			this.page=page;
		}
		@Override
		public void execute() throws Exception {
			page.save();
		}
		@Override
		public String getName() {
			return page.getName();
		}
	}
}
