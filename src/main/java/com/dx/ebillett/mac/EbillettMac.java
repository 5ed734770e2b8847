/*
 * Serves as a macOS launcher for the two applications. main first makes sure /var/lock exists on
 * non-Windows systems, asking for administrator rights through osascript if needed. With
 * arguments, it starts eBillett when the first argument is "billett" and the admin backend
 * otherwise. With no arguments, it shows a small window built from an HTML template whose "eadmin"
 * and "ebillett" links start the matching application. Starting one swaps in a progress template
 * and hides the window once that application's main returns.
 */
package com.dx.ebillett.mac;

import com.dx.common.BashScript;
import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.common.Util;
import com.dx.ebillett.backend.Backend;
import com.dx.ebillett.gui.Ebillett;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JFrame;

public class EbillettMac extends JFrame {
	private String[] args;
	private final HtmlPanel contentPanel;
	public EbillettMac(String[] args) {
		this.args=args;
		setLayout(new BorderLayout());
		MemoryLoadedImageURLFactory.getInstance(); // Install handler for images in resources
		contentPanel=new HtmlPanel();
		contentPanel.registerAction("eadmin",new StartAdminHandler());
		contentPanel.registerAction("ebillett",new StartEbillettHandler());
		contentPanel.setSmooth(true);
		// Sets the default locale before the template is loaded, so later formatting in the
		// launched applications uses it too.
		Locale.setDefault(new Locale("no","NO"));
		try {
			setTemplate("template.html");
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(contentPanel,BorderLayout.CENTER);
			setSize(400,300);
		} catch (IOException e) {
			ExceptionHandler.handle(e);
		}
	}
	private void setTemplate(String template) throws IOException {
		// The template is read as a resource next to this class and decoded with the platform
		// default charset.
		contentPanel.setText(new String(IOUtil.readFile(EbillettMac.class, template)));
	}
	public static void main(String[] args) {
		if (!Util.isWindows()) {
			File file=new File("/var/lock");
			if (!file.exists())
				try {
					// The command is written into a script in the working directory and run from
					// there; any failure is handled and startup continues.
					BashScript script=new BashScript(Util.getWorkingDirectory()+"/"+"fixperm");
					script.addExecute("osascript -e \"do shell script \\\"mkdir /var/lock; chmod a+w /var/lock\\\" with administrator privileges\"");
					script.close();
					IOUtil.exec(script.getPath());
				} catch (IOException e) {
					ExceptionHandler.handle(e);
				}
		}
		if (args.length>0)
			try {
				// Any first argument other than "billett" starts the backend, so an unknown
				// argument opens eAdmin.
				if (args[0].equals("billett"))
					Ebillett.main(args);
				else
					Backend.main(args);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		else {
			// This path is taken only when args is empty, so the link handlers later pass an empty
			// array to the application they start.
			EbillettMac frame=new EbillettMac(args);
			GuiUtil.centerAndCloseOnExitAndShowIt(frame);
		}
	}
	private class StartAdminHandler implements LinkListener {
		@Override
		public void activated(String id,String... params) {
			try {
				setTemplate("startadmin.html");
						// The application starts on its own thread so the Swing event thread can
						// repaint the progress template. The launcher is hidden only if main
						// returns without throwing.
						new Thread(new Runnable() {
							public void run() {
								try {
									Backend.main(args);
									EbillettMac.this.setVisible(false);
								} catch (Exception e) {
									ExceptionHandler.handle(e);
								}
							}
						}).start();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		@Override
		public String getDescription(String[] params) {
			return "Start eAdmin";
		}
	}
	private class StartEbillettHandler implements LinkListener {
		@Override
		public void activated(String id,String... params) {
			try {
				setTemplate("startebillett.html");
						// Mirrors the admin handler but starts eBillett; an exception leaves the
						// launcher visible on the progress page.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Ebillett.main(args);
									EbillettMac.this.setVisible(false);
								} catch (Exception e) {
									ExceptionHandler.handle(e);
								}
							}
						}).start();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		@Override
		public String getDescription(String[] params) {
			return "Start eBillett";
		}
	}
}
