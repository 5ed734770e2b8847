/*
 * Turns an Alt-plus-arrow key press into a step of dx and dy and asks ShoppingBasket to move that
 * show's seats on a new thread, off the event thread. The boolean result tells the key handling
 * whether the key was consumed.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.gui.KeyEventAdapter;

import java.awt.event.KeyEvent;

/**
 * Alt and the arrow keys move the basket's seats of the show on the seat map: left and right one
 * seat along the row, up and down to the row before or after.
 */
public class SeatsMoveProxy extends KeyEventAdapter
{
	private final ShowList showList;

	public SeatsMoveProxy(ShowList showList)
	{
		this.showList = showList;
	}

	public boolean keyPressed(KeyEvent e)
	{
		// Any combination with Control passes through unconsumed.
		if (!e.isAltDown() || e.isControlDown())
		{
			return false;
		}
		final int dx;
		final int dy;
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_LEFT:
				dx = -1;
				dy = 0;
				break;
			case KeyEvent.VK_RIGHT:
				dx = 1;
				dy = 0;
				break;
			case KeyEvent.VK_UP:
				dx = 0;
				dy = -1;
				break;
			case KeyEvent.VK_DOWN:
				dx = 0;
				dy = 1;
				break;
			default:
				return false;
		}
		// The show follows the focus: the show list's selected show while the list has the focus,
		// otherwise the basket's selected show. With neither, the key passes through.
		final Show show = showList.hasFocus() ? showList.getSelectedShow() : ShoppingBasket.getInstance().getSelectedShow();
		if (show == null)
		{
			return false;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					ShoppingBasket.getInstance().move(show, dx, dy);
				}
				catch (Exception ex)
				{
					GuiUtil.showError(ex);
				}
			}
		}).start();
		// The key counts as handled once the move is started, before it finishes or fails.
		return true;
	}
}
