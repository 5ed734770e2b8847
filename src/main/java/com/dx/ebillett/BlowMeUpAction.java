/*
 * Full-screen toggle on alt F11 whose initial state comes from the "window-fullscreen" setting
 * (default false); each activation flips the state and passes it to the main frame.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class BlowMeUpAction extends GenericAction
{
	public BlowMeUpAction()
	{
		super("Fullskjerm", "Slå på/av fullskjerm", null, "alt F11", true, Settings.getInstance().getValueAsBoolean("window-fullscreen", false));
	}
	public void actionPerformed(ActionEvent e)
	{
		setSelected(!isSelected());
		MainFrame.getMainFrame().blowUp(isSelected());
	}
}
