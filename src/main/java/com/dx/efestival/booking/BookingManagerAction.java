/*
 * Opens a new BookingManager window sized 1024 by 768 each time the action fires; it carries a
 * house icon.
 */
package com.dx.efestival.booking;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class BookingManagerAction extends GenericAction
{

	public BookingManagerAction()
	{
		super("Overnatting", "Overnatting", ImageLoader.loadImageIcon("icons", "house.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		new BookingManager().display(1024, 768, true);
	}

}
