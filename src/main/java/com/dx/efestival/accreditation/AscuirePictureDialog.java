/*
 * Modal dialog that shows an AscuirePicturePanel with OK and Cancel buttons and hands back the
 * panel's image once the dialog closes.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AscuirePictureDialog extends JDialog implements ActionListener {

	private AscuirePicturePanel picturePanel;
	private JButton btnOK;
	private JButton btnCancel;
	private boolean cancelled = false;
	
	public AscuirePictureDialog() throws HeadlessException {
		// The final true makes the dialog modal, which lets getImage block on setVisible.
		super(GuiUtil.getMainFrame(), "Ta bilde", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		picturePanel = new AscuirePicturePanel();
		content.add(picturePanel, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		pnlButtons.add(btnOK);
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		content.add(pnlButtons, BorderLayout.SOUTH);
	}

	/**
	 * setVisible(true) does not return until actionPerformed disposes of the dialog; a null result
	 * means Cancel was pressed.
	 */
	public BufferedImage getImage() {
		setSize(500, 400);
		GuiUtil.center(this);
		setVisible(true);
		if (cancelled) {
			return null;
		} else {
			return picturePanel.getImage();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Either button closes the dialog; only Cancel sets cancelled.
		cancelled = e.getSource() == btnCancel;
		dispose();
	}
}
