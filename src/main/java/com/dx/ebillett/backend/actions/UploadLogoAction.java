/*
 * Lets the user pick a JPEG file and uploads its bytes as the logo of the show currently selected
 * in a show table. setShowTable must be called first: it registers this action as a selection
 * listener, and valueChanged then keeps the chosen show and enables the action only while a show
 * is held. actionPerformed opens the file dialog on the calling thread. It then reads and uploads
 * the file on a new thread while a loading page is shown.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class UploadLogoAction extends GenericAction implements ListSelectionListener {
	private Show show;
	private ShowContainer showContainer;

	public UploadLogoAction() {
		super("Logo", "Last opp egen logo for forestilling", GuiUtil.ensureSize(ImageLoader.loadImageIcon("dx", "picture.png"),
				16, 16));
		// Starts disabled because no show is known until the first selection event reaches
		// valueChanged.
		setEnabled(false);
	}

	public void setShowTable(ShowContainer showContainer) {
		this.showContainer = showContainer;
		showContainer.addListSelectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories are accepted so the user can browse into folders; files match by a
				// case-insensitive suffix, so "Logo.JPG" is accepted.
				return f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith("jpg");
			}

			@Override
			public String getDescription() {
				return ".jpg";
			}
		});
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setControlButtonsAreShown(true);
		// Removes the "all files" choice so the JPEG filter is the only one offered.
		fileChooser.setAcceptAllFileFilterUsed(false);
		if (fileChooser.showSaveDialog(GuiUtil.getMainFrame()) != JFileChooser.APPROVE_OPTION)
			return;

		final File file = fileChooser.getSelectedFile();
		// Only an existing regular file is uploaded; a null or directory selection silently does
		// nothing.
		if (file != null && file.isFile()) {
			// The read and upload run off the Swing event thread, so the dialog closes and the GUI
			// keeps painting while the loading page is up.
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Laster opp fil");
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						FileInputStream input = new FileInputStream(file);
						byte[] buf = new byte[1024];
						// read returns -1 at end of file, ending the loop; only the bytes actually
						// read in each pass are copied.
						for (int read = input.read(buf); read >= 0; read = input.read(buf)) {
							output.write(buf, 0, read);
						}

						RemoteCustomerFiles customerFiles = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
						// The target path comes from the show held when the thread runs, e.g. show
						// ID 42 gives "/images/showlogo42.jpg", stored under the connected
						// partner's ID.
						customerFiles.writeFile(Connection.getInstance().getPartner().getPartnerID(), "/images/showlogo" + show.getShowID()
								+ ".jpg", output.toByteArray());
					} catch (IOException e) {
						GuiUtil.showError(e);
					} finally {
						// Runs after both success and an IOException, so the loading page is
						// always closed.
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// The show is only replaced once the selection has settled, and the enabled state follows
		// whether a show is held.
		if (!e.getValueIsAdjusting())
			this.show = showContainer.getSelectedShow();
		setEnabled(this.show != null);
	}

}
