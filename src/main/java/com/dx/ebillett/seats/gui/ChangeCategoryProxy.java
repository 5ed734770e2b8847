/*
 * Maps a typed key to a category of the current show and applies it to the basket row selected in
 * the basket view. The show comes from the basket when the basket view has focus and the basket
 * has a selected show, otherwise from the show list, else null.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.SeatUtil;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.gui.KeyEventAdapter;

import java.awt.event.KeyEvent;

/**
 * Responsible for changing category for selected selling items when an appropriate key is pressed
 * @see com.dx.gui.KeyEventAdapter
 *
 */
public class ChangeCategoryProxy extends KeyEventAdapter {
	private ShoppingBasketGUI shoppingBasketGUI;
	private ShowList showList;

	public ChangeCategoryProxy(ShoppingBasketGUI shoppingBasketGUI, ShowList showList) {
		this.shoppingBasketGUI = shoppingBasketGUI;
		this.showList = showList;
	}

	/**
	 * Returns true only when the key character matched a category of the chosen show and the
	 * change was sent to the shared basket; any other key returns false and changes nothing.
	 */
	public boolean keyPressed(KeyEvent e) {
		Category category = SeatUtil.getCategoryByMnemonic(getShow(), e.getKeyChar());

		if (category != null) {
			ShoppingBasket.getInstance().changeCategory(shoppingBasketGUI.getSelectedRow(), category);
			return true;
		}

		return false;
	}

	/**
	 * The basket's show wins only while the basket view has focus, so the key acts on whichever
	 * view is in use.
	 */
	private Show getShow() {
		if (shoppingBasketGUI.hasFocus() && ShoppingBasket.getInstance().getSelectedShow() != null) {
			return ShoppingBasket.getInstance().getSelectedShow();
		}

		if (showList.getSelectedShow() != null) {
			return showList.getSelectedShow();
		}
		
		return null;
	}
}
