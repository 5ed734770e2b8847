/*
 * Base for the new-installation wizard's pages. It lays out the component a subclass supplies,
 * with a row of buttons for the subclass's actions beneath it. isChanged and save let the wizard
 * store only the pages the user changed.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.gui.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A page of the new-installation wizard: its component, with the page's actions as buttons
 * below it. The NewInstallationWizard saves each changed page when the wizard finishes.
 */
public abstract class NIWAbstractPage extends WizardPage {
	public NIWAbstractPage(String name, String description) {
		super(name, description);
		setLayout(new BorderLayout());
		// getComponent and getActions run inside this constructor, before subclass field
		// initialisers run; subclasses must therefore build what those methods need inside them,
		// as NIWBasicInfoPage and NIWWelcomePage do.
		add(getComponent(), BorderLayout.CENTER);
		List<Action> actions = getActions();
		// A null list gives no button row; an empty list gives an empty one.
		if (actions != null) {
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			for (Action action : actions)
				buttons.add(new JButton(action));
			add(buttons, BorderLayout.SOUTH);
		}
	}

	protected abstract JComponent getComponent();

	/** Null when the page has no actions. */
	protected abstract List<Action> getActions();

	public abstract boolean isChanged();

	public abstract void save() throws Exception;
}
