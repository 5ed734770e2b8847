/*
 * Contract that WizardDialog drives: it supplies the pages, a name and descriptions, declares
 * callbacks for page changes, cancel and finish, and may return tasks to run at Finish.
 */
package com.dx.ebillett.gui.wizard;

import java.util.List;

public interface Wizard 
{
	void nextPage(WizardDialog source, WizardPage page);
	void previousPage(WizardDialog source, WizardPage page);
	void cancelled(WizardDialog source); 
	void finished(WizardDialog source);
	List<FinishTask> getFinishTasks();
	List<WizardPage> getPages();
	String getName();
	String getDescription1();
	String getDescription2();
}
