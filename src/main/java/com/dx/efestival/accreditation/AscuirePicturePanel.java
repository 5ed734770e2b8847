/*
 * Panel for capturing a picture through TWAIN. A combo box lists the available TWAIN sources, and
 * a button acquires an image from the chosen source. The result is shown in a ClipableImagePanel,
 * whose image getImage returns.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.scavino.twain.JTwain;

public class AscuirePicturePanel extends JPanel implements ActionListener {
	
	private JTwain twain;
	private ClipableImagePanel imagePanel;
	private JButton btnPicture;
	private JComboBox cmbSources;

	public AscuirePicturePanel() {
		ArrayList<String> sources = new ArrayList<String>();
		twain = JTwain.getInstance();
		// When TWAIN is unavailable the list stays empty, so the combo box has no selection and
		// the button starts disabled.
		if (twain.isTwainAvailble()) {
			sources.addAll(Arrays.asList(twain.getAvailableSources()));
		}
		cmbSources = new JComboBox(sources.toArray(new String[sources.size()]));
		setLayout(new BorderLayout());

		JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlTop.add(cmbSources);
		btnPicture = new JButton("Ta bilde");
		pnlTop.add(btnPicture);
		btnPicture.addActionListener(this);
		btnPicture.setEnabled(cmbSources.getSelectedItem() != null);
		cmbSources.addActionListener(this);
		add(pnlTop, BorderLayout.NORTH);

		imagePanel = new ClipableImagePanel();
		add(imagePanel, BorderLayout.CENTER);
	}
	
	public BufferedImage getImage() {
		return imagePanel.getImage();
	}

    public void actionPerformed(ActionEvent e) {
		// Selection changes in the combo box only toggle the button; any other event comes from
		// the button.
		if (e.getSource() == cmbSources) {
			btnPicture.setEnabled(cmbSources.getSelectedItem() != null);

		} else {
			try {
				// acquire returns a file path, which is then loaded as an image; a null or empty
				// path leaves the current image in place.
				String picture = twain.acquire((String) cmbSources.getSelectedItem());
				if (picture != null && picture.length() > 0) {
					FileInputStream inputStream = new FileInputStream(picture);
					byte[] buf = new byte[1024];
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					int i = inputStream.read(buf);
					while (i >= 0) {
						output.write(buf);
						i = inputStream.read(buf);
					}
					// The image is built from the file's URL through the default Toolkit.
					Image image = Toolkit.getDefaultToolkit().createImage(new File(picture).toURL());
					imagePanel.setImage(image);
				}
			} catch (Exception e1) {
				GuiUtil.showError(e1);
			} 
		}
	}
	
	/**
	 * Shows the panel alone in a 400 by 300 frame.
	 */
	public static void main(String[] args) {
		GuiUtil.createFrame(new AscuirePicturePanel(), 400, 300);
	}

}
