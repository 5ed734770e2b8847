/*
 * Combo box with five fixed labels whose selected index maps to an ActivityTreeModel.ModelType.
 * The label order in Model.getElementAt must stay in step with the switch in getSelectedType.
 */
package com.dx.efestival.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class SelectModelTypeCombo extends JComboBox {

	public SelectModelTypeCombo() {
		setModel(new Model());
		// Starts on index 0, which maps to ModelType.show.
		setSelectedIndex(0);
		
	}
	
	public ActivityTreeModel.ModelType getSelectedType() {
		
		switch(getSelectedIndex()) {
		case 0: return ActivityTreeModel.ModelType.show;
		case 1: return ActivityTreeModel.ModelType.artist;
		case 2: return ActivityTreeModel.ModelType.day;
		case 3: return ActivityTreeModel.ModelType.function;
		}
		// Index 4 and index -1 (no selection) both fall through to sal.
		return ActivityTreeModel.ModelType.sal;
	}
	
	private class Model extends AbstractListModel implements ComboBoxModel {

		/**
		 * The selected label. The index used by getSelectedType is taken from this item.
		 */
		private Object	item;
		
		public void setSelectedItem(Object anItem) {
			item = anItem;
		}

		public Object getSelectedItem() {
			return item;
		}

		public int getSize() {
			return 5;
		}

		public Object getElementAt(int index) {
			switch(index) {
			case 0: return "Arrangement";
			case 1: return "Artist";
			case 2: return "Dag";
			case 3: return "Funksjon";
			}
			return "Sal/lokasjon";
		}
		
	}
}
