/*
 * A named step that WizardDialog runs on Finish; throwing an exception marks the step as failed.
 */
package com.dx.ebillett.gui.wizard;

public interface FinishTask 
{
	String getName();
	void execute() throws Exception;
}
