/*
 * Action bound to PAGE_UP that moves the section view to its previous section.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class PreviousSectionAction extends GenericAction 
{
	private SectionGUI2 sectionGUI;
	public PreviousSectionAction()
	{
		super("Forrige seksjon", "Velg forrige seksjon", null, "PAGE_UP");
	}

	public void setSectionGUI(SectionGUI2 sectionGUI)
	{
		this.sectionGUI = sectionGUI;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// setSectionGUI must be called before the action fires, because sectionGUI starts out
		// null.
		sectionGUI.selectPreviousSection();
	}

}
