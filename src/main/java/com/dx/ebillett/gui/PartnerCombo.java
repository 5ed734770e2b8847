/*
 * Combo box of partners that guards a partner change while a sale is running and passes the
 * accepted changes on to its own listeners. Its action listener asks for confirmation when the
 * current transaction holds tickets. On OK it resets the transaction, remembers the new selection
 * and notifies the listeners; on cancel it goes back to the last accepted selection. An inner
 * renderer shows each partner by its description.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.PartnerModel;
import com.dx.ebillett.models.TransactionManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class PartnerCombo extends JComboBox {

	private Dimension prefferedSize = new Dimension(200, 20);
	private ArrayList<PartnerSelectionListener> partnerSelectionListeners = new ArrayList<PartnerSelectionListener>();
	/**
	 * Last selection that passed the sale check; it stays null until one has, so cancelling the
	 * first change goes back to no selection.
	 */
	private Object lastSelected = null;

	/**
	 * Set by each constructor call, so it holds the most recently created combo.
	 */
	private static PartnerCombo instance;
	public PartnerCombo() {
		instance = this;
		// The model is handed this combo as its argument.
		setModel(new PartnerModel(this));
		setRenderer(new Renderer());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (TransactionManager.getInstance().getTotalTickets() > 0) {
					int answer = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
							"Et salg pågår, vil du avbryte dette?", "Avbryte Salg?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (answer == JOptionPane.OK_OPTION) {
						TransactionManager.getInstance().transactionReset();
						lastSelected = getSelectedItem();
						fireSelected();
					}
					else {
						setSelectedItem(lastSelected);
					}
				}
				else {
					lastSelected = getSelectedItem();
					fireSelected();
				}
			}
		});
	}

	public void addPartnerSelectionListener(PartnerSelectionListener listener) {
		partnerSelectionListeners.add(listener);
	}
	public void removePartnerSelectionListener(PartnerSelectionListener listener) {
		partnerSelectionListeners.remove(listener);
	}

	/**
	 * Builds a single event from the selected item cast to Partner and passes it to every listener
	 * in the order they were added.
	 */
	public void fireSelected() {
		PartnerSelectionEvent event = new PartnerSelectionEvent(this, (Partner) getSelectedItem());
		for (int i = 0; i < partnerSelectionListeners.size(); i++) {
			partnerSelectionListeners.get(i).partnerSelected(event);
		}
	}

	private class Renderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (value instanceof Partner) {
				value = ((Partner) value).getPartnerDescription();
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Always 200 by 20, whatever the length of the partner descriptions.
	 */
	public Dimension getPreferredSize() {
		return prefferedSize;
	}
}
