/*
 * Base panel for one wizard step. The name is stored as the Swing component name and the
 * description is kept for the dialog. The owning WizardDialog is passed in through setDialog, and
 * a page needs it before it can report that canContinue's answer may have changed.
 */
package com.dx.ebillett.gui.wizard;

import javax.swing.JPanel;

/**
 * One page of a wizard. WizardDialog lists the pages by name, shows the description above the
 * current one, and asks canContinue whether Next (or Finish on the last page) may be pressed; a
 * page calls dialog.fireChanged(this) when that answer may have changed.
 */
public abstract class WizardPage extends JPanel
{
	/**
	 * Null until setDialog is called; subclasses use it to call fireChanged.
	 */
	protected WizardDialog dialog;
	private String description;

	public WizardPage(String name, String description)
	{
		setName(name);
		this.description = description;
	}

	public void setDialog(WizardDialog dialog)
	{
		this.dialog = dialog;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Checked by the dialog to enable Next, or Finish on the last page.
	 */
	public abstract boolean canContinue();

	/** Called when the dialog moves to this page. */
	public void pageSelected()
	{
	}
}
