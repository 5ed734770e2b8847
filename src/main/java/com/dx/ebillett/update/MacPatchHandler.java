/*
 * Installs an application patch on systems other than Windows. It removes any old archive, then
 * has Patch download, unpack and turn the files into a move-and-restart script. The script is
 * launched from a shutdown hook after the user is told, and the JVM then exits; I/O failures
 * become PatchException with a user-facing message.
 */
package com.dx.ebillett.update;

import com.dx.common.ExceptionHandler;
import com.dx.common.Util;
import com.dx.ebillett.gui.MainFrame;

import java.io.File;
import java.io.IOException;

public class MacPatchHandler implements PatchHandler 
{
	private File getPatchFile()
	{
		return new File(Util.getWorkingDirectory(), "patch/patch.zip");
	}
	
	public void installPatch() throws PatchException 
	{
		File patchFile = getPatchFile();
		
		// Clears an archive left by an earlier run before a new one is fetched to the same path.
		if ( patchFile.exists() )
			patchFile.delete();
		
		try
		{
			Patch patch = new Patch(getPatchFile());
			patch.download();
			patch.unzip();
			
			final String path = patch.createPatchScript();
			
			// The script runs only as the JVM shuts down, so it can replace application files
			// after this process has let go of them.
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				public void run() {
					try {
						Runtime.getRuntime().exec(path);
					} catch (IOException e) {
						ExceptionHandler.handle(e);
					}
				}
			}));
			
			MainFrame.showInfo("Programmet er oppdatert og vil nå starte på nytt", "Oppdatering ferdig");
			System.exit(0);
		}
		catch (IOException e)
		{
			throw new PatchException("Kunne ikke laste ned oppdatering", e);
		}
	}
}
