/*
 * Checks for updates once the main window is shown, offering first a Java runtime upgrade and then
 * an application patch. checkForUpdates registers a listener on the frame, and componentShown runs
 * this task on a new thread. The run method asks the user with dialogs and downloads a change log
 * from the update server under the application's directory. It then hands installation to a
 * platform handler: Windows, or Mac otherwise.
 */
package com.dx.ebillett.update;

import com.dx.common.ApplicationValues;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.RunnableTask;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JOptionPane;

public class PatchManager extends RunnableTask implements ComponentListener
{
	private ApplicationValues applicationValues;
	/**
	 * Base address is read from the "update_url" setting, with a default; JREUpdateManager and
	 * WindowsPatchHandler also build their download addresses from it.
	 */
	public static final String baseURL = Settings.getInstance().getValue("update_url", "https://updates.example/download");
	
	public PatchManager(ApplicationValues applicationValues)
	{
		this.applicationValues = applicationValues;
	}
	
	/**
	 * Vil lytte etter når vinduet er synlig og starte patch prosessen fra der
	 */
	public static void checkForUpdates(MainFrame mainFrame, ApplicationValues applicationValues)
	{
		PatchManager patchManager = new PatchManager(applicationValues);
		mainFrame.addComponentListener(patchManager);
	}
	
	@Override
	public void run() 
	{
		try
		{
			if ( JREUpdateManager.shouldPatch() )
			{
				int value = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("<html><body>Det finnes en oppdatering av kjøretidsmiljøet til %s. Denne inneholder viktige endringer og <b>BØR</b> gjøres.<br>Vil du fortsette?</body></html>", ApplicationValues.getInstance().getApplicationName()), "Oppdatering, kjøretidsmiljø", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				
				if ( value == JOptionPane.YES_OPTION )
				{
					try
					{
						LoadingPage.getInstance().showLoading("Laster ned og installerer oppdatering.");
						JREUpdateManager.updateJRE();
					}
					catch (PatchException e)
					{
						GuiUtil.showError(e);
					}
					finally
					{
						LoadingPage.getInstance().dispose();
					}
				}
			}
			
			if ( applicationValues.shouldPatch() )
			{
				ChangeLog changeLog = getChangeLog(applicationValues);
				
				// The application patch is offered only when the change log has changes, no server
				// connection is open or opening, and the user agrees in PatchGUI.
				if ( changeLog != null && isDisconnected() && new PatchGUI(changeLog).shoudPatch() )
					try
					{
						LoadingPage.getInstance().showLoading("Laster ned og installerer oppdatering");
						
						PatchHandler patchHandler;
						if ( Util.isWindows() ) patchHandler = new WindowsPatchHandler();
						else patchHandler = new MacPatchHandler();
						
						patchHandler.installPatch();
					}
					catch (PatchException e)
					{
						// On failure the loading page is closed without showing an error, unlike
						// the runtime update above.
						LoadingPage.getInstance().dispose();
					}
			}
		}
		catch (Exception e)
		{
			// Any other exception, including a failed change log download, is only printed.
			e.printStackTrace();
		}
	}
	
	private boolean isDisconnected()
	{
		return !Connection.getInstance().isConnecting() && !Connection.getInstance().isConnected();
	}
	
	public static ChangeLog getChangeLog(ApplicationValues applicationValues) throws IOException
	{
		URL url = new URL(String.format("%s/%s/changelog.txt", PatchManager.baseURL, applicationValues.getApplicationDirectory()));
		InputStream inputStream = IOUtil.openConnection(url).getInputStream();
		ChangeLog changeLog = new ChangeLog(inputStream);
		
		// Returns null when the log lists no changes, so callers must check for null.
		if ( changeLog.hasChanges() ) return changeLog;
		else return null;
	}
	
	@Override
	public void componentResized(ComponentEvent e) 
	{
	}

	@Override
	public void componentMoved(ComponentEvent e) 
	{
	}

	@Override
	public void componentShown(ComponentEvent e) 
	{
		// Every show event starts a separate thread running this task.
		new Thread(this).start();
	}

	@Override
	public void componentHidden(ComponentEvent e) 
	{
	}
}
