/*
 * Gives the card designer its fixed-text tool. create places a new TextCardElement in the drawn
 * box, and edit asks for the text and style in one dialog, writing the answers into the element
 * only on OK. Style builds that dialog around whatever first field it is given.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Puts fixed texts on cards.
 */
public class TextCardElementEditor implements CardElementEditor {

	public String getElementName() {
		return "Tekst";
	}

	public String getElementDescription() {
		return "Fast tekst";
	}

	public CardElement create(double x, double y, double width, double height) {
		TextCardElement element = new TextCardElement();
		// init takes width and height before x and y, the reverse of the order create receives
		// them in.
		element.init(width, height, x, y);
		return element;
	}

	public void edit(CardElement cardElement) {
		TextCardElement element = (TextCardElement) cardElement;
		JTextField txtText = new JTextField(element.getText(), 20);
		Style style = new Style(element.getSize(), element.isBold(), element.isCentred());
		if (style.ask("Tekst", "Tekst", txtText)) {
			element.setText(txtText.getText());
			element.setSize(style.size());
			// The colour is not asked for, so editing keeps whatever colour the element already
			// had.
			element.setBold(style.chkBold.isSelected());
			element.setCentred(style.chkCentred.isSelected());
		}
	}

	public Class<? extends CardElement> getElementType() {
		return TextCardElement.class;
	}

	/** Font size, bold and centring of a text on a card, asked together with the first field. */
	static class Style {
		final JTextField txtSize;
		final JCheckBox chkBold = new JCheckBox("Fet");
		final JCheckBox chkCentred = new JCheckBox("Midtstilt");

		Style(float size, boolean bold, boolean centred) {
			txtSize = new JTextField(String.valueOf(size), 4);
			chkBold.setSelected(bold);
			chkCentred.setSelected(centred);
		}

		boolean ask(String title, String label, JComponent field) {
			JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
			panel.add(new JLabel(label));
			panel.add(field);
			panel.add(new JLabel("Skriftstørrelse (punkt)"));
			panel.add(txtSize);
			panel.add(chkBold);
			panel.add(chkCentred);
			// With two grid columns, the first label and field, the size label and field, and the
			// two check boxes each fill one row.
			return JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
		}

		float size() {
			try {
				// A comma is accepted as the decimal mark, e.g. "8,5" parses as 8.5. An empty or
				// unparsable field gives 10.
				return Float.parseFloat(txtSize.getText().replace(',', '.'));
			} catch (NumberFormatException e) {
				return 10;
			}
		}
	}
}
