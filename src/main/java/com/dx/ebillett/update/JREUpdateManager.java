/*
 * Upgrades the Java runtime when needed by downloading a runtime installer into local data
 * storage, writing a script that waits and then runs it silently, and ending the JVM. A shutdown
 * hook launches the script, so the installer starts only as this process shuts down.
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

public class JREUpdateManager 
{
	public static boolean shouldPatch()
	{
		// Patching applies only outside development, on Windows, with a running Java version below
		// 1.8; for example, 1.7 on Windows qualifies.
		return !Util.isDevel() && Util.isWindows() && Util.getJavaVersion() < 1.8;
	}
	
	public static void updateJRE() throws PatchException
	{
		try
		{
			File updateFile = new File(Util.getDataStoragePath(), "rtupdate.exe");
			HttpURLConnection connection = (HttpURLConnection) IOUtil.openConnection(new URL(PatchManager.baseURL + "/ebillett/rtupdate.exe"));
			connection.getContentLength();
			IOUtil.copy(connection.getInputStream(), new FileOutputStream(updateFile));
			
			final Script script = Script.createScript(new File(Util.getDataStoragePath(), "update").getAbsolutePath());
			// The sleep delays the installer so that this process has time to exit before it
			// starts.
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
			
			// Exiting triggers the shutdown hook registered above, so on success the method never
			// returns; any earlier failure is wrapped in PatchException.
			System.exit(0);
		}
		catch (Exception e)
		{
			throw new PatchException(e);
		}
	}
}
