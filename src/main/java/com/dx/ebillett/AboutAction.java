/*
 * Menu action labelled with the application name; performing it opens the about dialog, which
 * builds and shows itself in its constructor.
 */
package com.dx.ebillett;

import com.dx.common.ApplicationValues;
import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AboutAction extends GenericAction
{
	public  AboutAction()
	{
		super( String.format("Om %s", ApplicationValues.getInstance().getApplicationName()), String.format("Om %s", ApplicationValues.getInstance().getApplicationName()));
	}
	public void actionPerformed(ActionEvent e)
	{
		new AboutDialog();
	}
}
