/*
 * Action on control Z that forwards to zoom on the SectionGUI2 given through setSectionGUI, which
 * has to be called before the action fires.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ZoomAction extends GenericAction
	{
	private SectionGUI2 sectionGUI;
	
	public ZoomAction()
		{
		super("Zoom", "Zoom inn på seksjon", null, "control Z");
		}

	public void setSectionGUI(SectionGUI2 sectionGUI)
		{
		this.sectionGUI = sectionGUI;
		}

	public void actionPerformed(ActionEvent e)
		{
		sectionGUI.zoom();
		}
	}
