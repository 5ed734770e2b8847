/*
 * Installs an application patch on Windows by downloading update.exe from the application's
 * directory on the update server into local data storage. It then writes a script that waits and
 * runs the installer silently with the application executable, and exits the JVM. A shutdown hook
 * runs the script, so the installer starts after the process ends.
 */
package com.dx.ebillett.update;

import com.dx.common.ApplicationValues;
import com.dx.common.ExceptionHandler;
import com.dx.common.IOUtil;
import com.dx.common.Script;
import com.dx.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WindowsPatchHandler implements PatchHandler
{
	@Override
	public void installPatch() throws PatchException 
	{
		try
		{
			File updateFile = new File(Util.getDataStoragePath(), "update.exe");
			HttpURLConnection connection = (HttpURLConnection) IOUtil.openConnection(new URL(String.format("%s/%s/update.exe", PatchManager.baseURL, ApplicationValues.getInstance().getApplicationDirectory())));
			connection.getContentLength();
			IOUtil.copy(connection.getInputStream(), new FileOutputStream(updateFile));
			
			final Script script = Script.createScript(new File(Util.getDataStoragePath(), "update").getAbsolutePath());
			script.addSleep(4);
			script.addExecute(String.format("\"%s\" /SILENT /startp %s", updateFile.getAbsolutePath(), ApplicationValues.getInstance().getExecutable()));
			script.close();
			
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
			{
				public void run() 
				{
					try 
					{
						Runtime.getRuntime().exec(script.getPath());
					} 
					catch (IOException e) 
					{
						ExceptionHandler.handle(e);
					}
				}
			}));
			
			// Any failure in downloading, writing the script or registering the hook reaches the
			// caller as PatchException.
			System.exit(0);
		}
		catch (Exception e)
		{
			throw new PatchException(e);
		}
	}
	

}
