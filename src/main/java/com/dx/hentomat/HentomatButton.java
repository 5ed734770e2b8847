/*
 * Toggle focus button made bigger for touch use with a bold 18 point font and an empty border of
 * 16 by 14 pixels that replaces the superclass border.
 */
package com.dx.hentomat;

import com.dx.gui.BigToggleFocusButton;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;

/**
 * Large touch button of the kiosk's admin card.
 */
public class HentomatButton extends BigToggleFocusButton {
	public HentomatButton(Action action) {
		super(action);
		setFont(new Font("Arial", Font.BOLD, 18));
		setBorder(BorderFactory.createEmptyBorder(16, 14, 16, 14));
	}
}
