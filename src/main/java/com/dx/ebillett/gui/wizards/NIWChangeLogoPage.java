/*
 * Provides the wizard page for uploading the partner's own ticket logo. The constructor builds a
 * preview panel and a file-picker button, then checks on a background thread whether the partner
 * already has a logo on the server. Until that check finishes, the preview shows an hourglass
 * placeholder. Picking a .jpg file stores it in imageFile, which marks the page as changed. save()
 * then sends the file's bytes to the server under the partner ID.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.gui.ImagePanel;
import com.dx.gui.LineBorder;
import com.dx.gui.ListLayout;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class NIWChangeLogoPage extends NIWAbstractPage implements ActionListener {
	private JPanel panel;
	private ImagePanel imagePanel;
	private File imageFile=null;
	private JFileChooser fileChooser;
	/**
	 * The preview area's size in pixels, which is also the size of the placeholder image; it
	 * matches the 100x200 limit stated in the help text.
	 */
	private static final int IMAGE_WIDTH=100,IMAGE_HEIGHT=200;
	public NIWChangeLogoPage() {
		super("Logo", "Her kan du laste opp egen logo for bruk på eBillettene.");
		// panel is created only in getComponent, so this relies on that method having run during
		// the superclass constructor. panel has no field initializer, so the value set there is
		// not overwritten once super() returns.
		panel.setLayout(new BorderLayout());
		imagePanel=new ImagePanel(new WaitImage());
		JPanel dummyPanel=new JPanel(new FlowLayout());
		imagePanel.setPreferredSize(new Dimension(IMAGE_WIDTH,IMAGE_HEIGHT));
		imagePanel.setBorder(new LineBorder(true, true, true, true));
		dummyPanel.add(imagePanel);
		panel.add(dummyPanel,BorderLayout.WEST);
		JPanel pnlCenter=new JPanel(new ListLayout());
		JButton button=new JButton("Finn logo...");
		button.addActionListener(this);
		JPanel pnlButtons=new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlButtons.add(button);
		pnlCenter.add(pnlButtons);
		JEditorPane editorPane=new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setContentType("text/html");
		editorPane.setText("<html><body>Trykk på \"Finn logo...\" for å finne en logo å bruke på ebilletter. <p>Størrelsen på logoen bør ikke være mer enn 100x200 piksler</body></html>");
		editorPane.setOpaque(false);
		pnlCenter.add(editorPane);
		panel.add(pnlCenter,BorderLayout.CENTER);
		// The server lookup runs off the calling thread so building the page does not wait on the
		// network. The preview shows the server logo if one exists, or no image if not, replacing
		// the hourglass. An IOException is shown to the user and leaves the placeholder in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long pid=Connection.getInstance().getPartner().getPartnerID();
					if (RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).hasLogo(pid))
						imagePanel.setImage(String.format("https://pay.vendor.example/images/showimg/LOGO%d.jpg", pid));
					else
						imagePanel.setImage((Image)null);
				} catch (IOException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
	@Override
	public boolean canContinue() {
		return true;
	}
	@Override
	protected List<Action> getActions() {
		return null;
	}
	@Override
	protected JComponent getComponent() {
		panel=new JPanel();
		return panel;
	}
	@Override
	public boolean isChanged() {
		// The page counts as changed only after a file has been picked. The wizard creates a
		// finish task, and so calls save(), only for changed pages.
		return imageFile!=null;
	}
	@Override
	public void save() throws Exception {
		// Needs imageFile to be set, which isChanged guarantees when save is reached through the
		// wizard's finish tasks. The file is read in 1024-byte chunks until read returns -1 and
		// uploaded as one byte array.
		ByteArrayOutputStream output=new ByteArrayOutputStream();
		FileInputStream input=new FileInputStream(imageFile);
		byte[] buf=new byte[1024];
		for (int read=input.read(buf);read>=0;read=input.read(buf))
			output.write(buf,0,read);
		RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).changeLogo(Connection.getInstance().getPartner().getPartnerID(),output.toByteArray());
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// The chooser is built once and reused, so it reopens in the last folder used.
		if (fileChooser==null) {
			fileChooser=new JFileChooser();
			fileChooser.setFileFilter(new FileFilter() {
				@Override
				public String getDescription() {
					return ".jpg";
				}
				@Override
				public boolean accept(File file) {
					// Directories stay visible so the user can navigate; files match on a
					// case-insensitive .jpg ending, so LOGO.JPG passes but .jpeg does not.
					return file.isDirectory() || file.getName().toLowerCase().endsWith(".jpg");
				}
			});
		}
		// Cancelling or closing the dialog leaves any earlier choice and the preview unchanged.
		if (fileChooser.showOpenDialog(GuiUtil.getMainFrame())!=JFileChooser.APPROVE_OPTION)
			return;
		imageFile=fileChooser.getSelectedFile();
		if (imageFile!=null)
			imagePanel.setImage(imageFile);
	}
	/**
	 * A transparent 100x200 image with the hourglass drawn once at (42,92).
	 */
	private class WaitImage extends BufferedImage implements ImageObserver {
		public WaitImage() {
			super(IMAGE_WIDTH,IMAGE_HEIGHT,BufferedImage.TYPE_INT_ARGB);
			Graphics graphics=getGraphics();
			Image image=ImageLoader.loadImage("hourglass","hg1.gif");
			graphics.drawImage(image, 42, 92, this);
		}
		@Override
		public boolean imageUpdate(Image img, int infoflags, int x, int y,
				int width, int height) {
			// Returning false tells AWT that no further updates are wanted, so if the hourglass
			// has not fully loaded when drawn, it is not redrawn later.
			return false;
		}
	}
}
