/*
 * Modal question whose constructor builds a start spinner and one radio button per Numbering
 * value, shows them, and returns only after the dialog is closed. The caller must construct the
 * object first and only then read getStart and getNumbering, which read the controls as the user
 * left them. The dialog has only an OK button, so closing it gives the same values as confirming.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** Asks, when made, for the first number and the direction to number seats in. */
public class SelectNumberingDialog
{
	public enum Numbering
	{
		/**
		 * The declaration order is the button order: buttons[i] stands for values()[i], and
		 * getNumbering relies on that.
		 */
		UP_DOWN("Ovenfra og ned"), DOWN_UP("Nedenfra og opp"), LEFT_RIGHT("Venstre mot høyre"), RIGHT_LEFT("Høyre mot venstre");

		private final String text;

		Numbering(String text)
		{
			this.text = text;
		}

		public String toString()
		{
			return text;
		}
	}

	/**
	 * Starts at 1, steps by 1, and is limited to 0 through 100000.
	 */
	private final JSpinner start = new JSpinner(new SpinnerNumberModel(1, 0, 100000, 1));
	private final JRadioButton[] buttons = new JRadioButton[Numbering.values().length];

	public SelectNumberingDialog()
	{
		JPanel directions = new JPanel(new GridLayout(0, 1));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < buttons.length; i++)
		{
			// The first button, UP_DOWN, is selected from the start, so a selection exists even if
			// the user touches nothing.
			buttons[i] = new JRadioButton(Numbering.values()[i].toString(), i == 0);
			group.add(buttons[i]);
			directions.add(buttons[i]);
		}
		JPanel startPanel = new JPanel(new BorderLayout(5, 5));
		startPanel.add(new JLabel("Start"), BorderLayout.WEST);
		startPanel.add(start, BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(startPanel, BorderLayout.NORTH);
		panel.add(directions, BorderLayout.CENTER);
		JOptionPane.showMessageDialog(MainFrame.getMainFrame(), panel, "Nummerering", JOptionPane.QUESTION_MESSAGE);
	}

	public int getStart()
	{
		return ((Number) start.getValue()).intValue();
	}

	public Numbering getNumbering()
	{
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i].isSelected())
			{
				return Numbering.values()[i];
			}
		}
		// This fallback matches the preselected default.
		return Numbering.UP_DOWN;
	}
}
