/*
 * Builds a two-column form, loads the partner's resources into the first combo, and keeps the
 * price in step. Changing the resource reloads its price elements, and changing the element, type,
 * number or either time reruns recalculatePrice. The period starts as the order's from and to, and
 * the type as fast. The caller shows the pane with display and then reads the choices through the
 * getters. getPrice parses the field as the user left it, so a typed price stands until the next
 * recalculation overwrites it.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.gui.DateTimeField2;

import java.awt.GridLayout;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Books one resource on an order (Ctrl + "Ressurs" in the order manager): the resource, how many,
 * from and to, and the price from one of the resource's price elements by hour, day or a fixed
 * sum, which the user may change.
 */
public class ResourceDialogPane extends JPanel {
	private final JComboBox cmbResource = new JComboBox();
	private final JTextField txtNumber = new JTextField("1", 5);
	private final DateTimeField2 dfFrom = new DateTimeField2();
	private final DateTimeField2 dfTo = new DateTimeField2();
	private final JComboBox cmbPriceElement = new JComboBox();
	private final JComboBox cmbPriceType = new JComboBox(PriceElement.PriceType.values());
	private final JTextField txtPrice = new JTextField(8);

	public ResourceDialogPane(Ordre ordre) {
		super(new GridLayout(0, 2, 4, 4));
		try {
			// If loading fails the error is shown and the combo stays empty, so getResource gives
			// null and display returns false.
			List<Resource> resources = DataObject.load(Resource.class, Resource.sql + " order by ressurs.navn", Connection.getInstance().getPartner().getPartnerID());
			cmbResource.setModel(new DefaultComboBoxModel(resources.toArray()));
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
		dfFrom.setDate(ordre.getFrom());
		dfTo.setDate(ordre.getTo());
		cmbPriceType.setSelectedItem(PriceElement.PriceType.fast);
		add(new JLabel("Ressurs"));
		add(cmbResource);
		add(new JLabel("Antall"));
		add(txtNumber);
		add(new JLabel("Fra"));
		add(dfFrom);
		add(new JLabel("Til"));
		add(dfTo);
		add(new JLabel("Priselement"));
		add(cmbPriceElement);
		add(new JLabel("Pristype"));
		add(cmbPriceType);
		add(new JLabel("Pris"));
		add(txtPrice);
		cmbResource.addActionListener(e -> resourceChanged());
		cmbPriceElement.addActionListener(e -> recalculatePrice());
		cmbPriceType.addActionListener(e -> recalculatePrice());
		txtNumber.getDocument().addDocumentListener(new ResourceDialogPaneRecalculateAdapter(this));
		dfFrom.getDateField().getTextField().getDocument().addDocumentListener(new ResourceDialogPaneDateTimeAdapter(this));
		dfTo.getDateField().getTextField().getDocument().addDocumentListener(new ResourceDialogPaneDateTimeAdapterTwo(this));
		// Runs once here so the price elements of the first selected resource are loaded before
		// the user touches anything.
		resourceChanged();
	}

	private void resourceChanged() {
		Resource resource = getResource();
		try {
			// With no resource selected, the element combo gets an empty model.
			List<PriceElementResource> elements = resource != null ? PriceElementResource.load(resource) : null;
			cmbPriceElement.setModel(new DefaultComboBoxModel(elements != null ? elements.toArray() : new Object[0]));
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
		recalculatePrice();
	}

	/** The times changed: the price by hour or day follows. */
	public void dateTimeChanged(Object source) {
		// The source is ignored; any time edit simply reruns the price.
		recalculatePrice();
	}

	/** The price element's price of the chosen type for the period, times the number. */
	public void recalculatePrice() {
		PriceElement element = getPriceElement();
		Date from = dfFrom.getDate();
		Date to = dfTo.getDate();
		// While an element or either time is missing, the price text is left as it was.
		if (element == null || from == null || to == null) {
			return;
		}
		Float unit;
		double units;
		switch (getPriceType()) {
		case time:
			unit = element.getHourPrice();
			// Started hours round up: 10:00 to 12:30 is 2.5 hours, which counts as 3.
			units = Math.ceil((to.getTime() - from.getTime()) / 3600000.0);
			break;
		case dag:
			unit = element.getDayPrice();
			// Started days round up: 30 hours counts as 2 days.
			units = Math.ceil((to.getTime() - from.getTime()) / 86400000.0);
			break;
		default:
			unit = element.getFixedPrice();
			units = 1;
		}
		if (unit != null) {
			// Math.max makes a zero or reversed period cost one unit, and a null unit price leaves
			// the field untouched. Example: hour price 100, 3 hours and 2 items gives "600.0".
			txtPrice.setText(String.valueOf((float) (unit * Math.max(units, 1) * getNumber())));
		}
	}

	/** Shows the pane in a dialog; true on OK with a resource chosen. */
	public boolean display() {
		// Pressing OK with no resource chosen still returns false.
		return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), this, "Legg til ressurs", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && getResource() != null;
	}

	public Resource getResource() {
		return (Resource) cmbResource.getSelectedItem();
	}

	public int getNumber() {
		try {
			// Text that is not a number counts as 0, which makes the computed price 0.
			return Integer.parseInt(txtNumber.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Date getFrom() {
		return dfFrom.getDate();
	}

	public Date getTo() {
		return dfTo.getDate();
	}

	public PriceElement getPriceElement() {
		return (PriceElement) cmbPriceElement.getSelectedItem();
	}

	public PriceElement.PriceType getPriceType() {
		return (PriceElement.PriceType) cmbPriceType.getSelectedItem();
	}

	public Float getPrice() {
		try {
			// A comma is taken as the decimal point, so "12,50" gives 12.5; text that is not a
			// number gives null.
			return Float.valueOf(txtPrice.getText().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
