/*
 * Shows the resource picker for an order as a grouped table over ResourceSelecterModel. Group rows
 * are drawn by a bold group renderer, and entry rows by a renderer that formats dates and numbers
 * and marks overbooked rows red. One editor object serves every editable column. Its two combo
 * models are reloaded per row: the price combo with the row's resource's price elements, and the
 * type combo with the types the chosen element offers. Saving is passed straight to the model.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.PriceElement;
import com.dx.ebillett.models.PriceElement.PriceType;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateField;
import com.dx.gui.GroupTableRenderer;
import com.dx.gui.LineBorder;
import com.dx.gui.NumberTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ResourceSelecterTable extends DXTable {

	private ResourceSelecterModel model;
	private Ordre ordre;
	
	public ResourceSelecterTable(Ordre ordre) {		
		this.ordre = ordre;
		model = new ResourceSelecterModel(ordre);
		setModel(model);
		
		configureColumn(0, "", 20);
		configureColumn(1, "Beskrivelse", 200);
		configureColumn(2, "Tilgjengelighet", 40, SwingConstants.RIGHT);
		configureColumn(3, "Antall", 40);
		configureColumn(4, "Fra", 80);
		configureColumn(5, "Til", 80);		
		configureColumn(6, "Pris", 80);
		configureColumn(7, "Type", 80);
		configureColumn(8, "Pris", 80);
		// Field initializers run before this constructor body, so priceModel, priceTypeModel and
		// groupRenderer already exist when the Renderer and Editor are built here.
		setRenderer(new Renderer());
		setEditor(new Editor());
	}
	
	public void save() throws DatabaseException {
		model.save();		
	}
	
	private class Renderer extends DefaultTableCellRenderer  {

		private JCheckBox chkBox = new JCheckBox();
		
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			
			// Group rows are drawn entirely by groupRenderer, whatever the column.
			if (model.get(row) instanceof ResourceGroup) {				
				return groupRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			
			if (column==0) {
				chkBox.setOpaque(false);
				chkBox.setSelected((Boolean)value);
				return chkBox;
			}
			
			if (value instanceof Date) {
				value = TextUtil.formatDate((Date)value);
			}
			
			// Numbers are shown as whole values, so a price of 12.5 appears as 12.
			if (value instanceof Number)
				value = ((Number)value).intValue();
			
			setHorizontalAlignment((column==2||column==3||column==8)?RIGHT:LEFT);	
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The renderer is reused for every cell, so the colour is reset on each call;
			// otherwise the red from an overbooked row would carry over to later cells.
			setForeground(isSelected?table.getSelectionForeground():table.getForeground());
			
			Object o = model.get(row);
			if (o instanceof ResourceSelecterModel.Entry) {
				ResourceSelecterModel.Entry entry = (ResourceSelecterModel.Entry)o;
				if (entry.isOverBooked()) {
					super.setForeground(Color.red);
				}
			}
			
			return this;
		}
	}
	
	/**
	 * Shared by the single Editor and reloaded each time its column starts editing.
	 */
	private PriceModel priceModel = new PriceModel();
	private PriceTypeModel priceTypeModel = new PriceTypeModel(); 
	
	private class PriceModel extends DXDefaultComboModel {
		
		/**
		 * Clears first, so a resource without price elements leaves the combo empty.
		 */
		public void load(Resource resource) {
			clear();
			if (resource!=null) {
				List<PriceElementResource> priceElements = model.getPriceElements(resource);
				if (priceElements!=null)
					addAll(priceElements);
			}
		}
		
	}
	
	/**
	 * Draws a group's name in bold on a light grey band with a bottom border.
	 */
	private class ResourceGroupRenderer extends GroupTableRenderer {
		
		private ResourceGroupRenderer() {
			super();
			setFont(getFont().deriveFont(Font.BOLD));
			setBorder(new LineBorder(Color.lightGray, true, true, true, true, new Insets(0, 0, 2, 0)));
		}
		
		public void paintRenderer(Graphics g, JTable table, int row,int width,int height) {
			setOpaque(true);
			setBackground(GuiUtil.brighter(Color.lightGray, 40));
			ResourceGroup group = (ResourceGroup) model.get(row);
			setText(group.getName());
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);						
			paint(g);
		    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		
		/**
		 * Group rows are drawn 30 pixels high.
		 */
		public int getRowHeight(JTable table, int row) {
			return 30;
		}
	}
	
	private ResourceGroupRenderer groupRenderer = new ResourceGroupRenderer();
	
	/**
	 * Offers time only when the element has an hour price and dag only when it has a day price;
	 * fast is always offered once an element exists. A null element leaves the list empty.
	 */
	private class PriceTypeModel extends DXDefaultComboModel {
		
		public void load(PriceElement priceElement) {
			clear();
			if (priceElement!=null) {
				if (priceElement.getHourPrice()!=null)
					add(PriceType.time);
				if (priceElement.getDayPrice()!=null)
					add(PriceType.dag);
				add(PriceType.fast);
			}
		}
	}
	
	/**
	 * editingColumn records which column is being edited, so getCellEditorValue reads from the
	 * matching component.
	 */
	private class Editor extends AbstractTableCellEditor implements ActionListener {

		private int editingColumn;

		private JCheckBox checkBox = new JCheckBox();
		private NumberTextField nbrTextField = new NumberTextField();
		private DateField dateField = new DateField();		
		private JComboBox comboBox = new JComboBox(priceModel);
		private JComboBox priceTypeCombo = new JComboBox(priceTypeModel);
		
		/**
		 * Any pick in the checkbox or either combo stops editing at once, so the value reaches
		 * setValueAt without the user leaving the cell.
		 */
		private Editor() {
			checkBox.addActionListener(this);
			comboBox.addActionListener(this);
			priceTypeCombo.addActionListener(this);
		}
		
		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) {
						
			editingColumn = column;			
			switch (column) {
			case 0 :
				checkBox.setSelected((Boolean)value);
				return checkBox;
			case 3 :
				nbrTextField.setValue((Number)value);
				GuiUtil.selectAll(nbrTextField);
				return nbrTextField;
			case 4:
			case 5:
				dateField.setDate((Date)value);
				GuiUtil.selectAll(dateField.getTextField());
				return dateField;
			// The combo opens with nothing selected, so any choice fires an action and commits.
			case 6:			
				Resource resource = ((ResourceSelecterModel.Entry)model.get(row)).resource;
				priceModel.load(resource);
				comboBox.setSelectedItem(null);
				comboBox.setSelectedIndex(-1);
				return comboBox;
			case 7:
				// Offers the types of the price element in this row.
				ResourceSelecterModel.Entry entry = (ResourceSelecterModel.Entry)model.get(row);
				// The type combo starts on the row's current type.
				priceTypeModel.load(entry.priceElement);
				priceTypeCombo.setSelectedItem(entry.priceType);
				return priceTypeCombo;
			case 8 :
				nbrTextField.setValue((Number)value);
				GuiUtil.selectAll(nbrTextField);
				return nbrTextField;
		}
			
			return null;
		}

		public Object getCellEditorValue() {
		
			switch (editingColumn) {
			case 0 :
				return checkBox.isSelected();
			case 3 :
				return nbrTextField.getValue();
			case 4:
			case 5:
				return dateField.getDate();
			case 6:			
				PriceElement priceElement = (PriceElement) comboBox.getSelectedItem();
				// Reloading the type choices here prepares column 7's list for the newly picked
				// element.
				priceTypeModel.load(priceElement);
				return priceElement;
			case 7:
				return priceTypeCombo.getSelectedItem();
			case 8 :
				return nbrTextField.getValue();
			}			
			return null;
		}
		
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}
		
		/**
		 * Returning false means clicking into an editor does not change the table's row selection.
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			stopCellEditing();			
		}

	}
}
