/*
 * Action that creates a new SelectProjectDialog and displays it each time it fires.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * En GenericAction som vil åpne et prosjekt
 *
 *
 */
@SuppressWarnings("serial")
public class SelectProjectAction extends GenericAction
{
	/**
	 * Konstruktør
	 *
	 */
	public SelectProjectAction()
	{
		super("Åpne prosjekt...","Åpne et prosjekt");
	}
	
	public void actionPerformed(ActionEvent e)
	{
		SelectProjectDialog		dialog = new SelectProjectDialog();
		
		dialog.display();
	}
}
