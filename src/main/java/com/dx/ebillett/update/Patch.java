package com.dx.ebillett.update;

import com.dx.common.ApplicationValues;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Script;
import com.dx.common.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Patch 
{
	/**
	 * Archive that unzip reads and that the generated script deletes; it must be the same path
	 * download writes to, working directory plus patch/patch.zip.
	 */
	private File patchFile;
	
	public Patch(File patFile)
	{
		this.patchFile = patFile;
	}
	
	public void download() throws IOException
	{
		// Fetches from baseURL/<application directory>/patch.zip.
		URL url = new URL(String.format("%s/%s/patch.zip", PatchManager.baseURL, ApplicationValues.getInstance().getApplicationDirectory()));
		InputStream inputStream = IOUtil.openConnection(url).getInputStream();
		
		File patchDirectory = new File( Util.getWorkingDirectory(), "patch" );
		
		// Deletes the folder's previous contents so createPatchScript moves only files from this
		// patch into place.
		if ( patchDirectory.exists() )
		{
			for ( File file : patchDirectory.listFiles() )
				file.delete();
		}
		else patchDirectory.mkdir();
		
		File patchFile = new File(patchDirectory, "patch.zip");
		
		FileOutputStream output = new FileOutputStream(patchFile);
		byte[] buf = new byte[1024];
		// read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes nothing.
		for ( int read=inputStream.read(buf) ; read>=0 ; read=inputStream.read(buf) )
			output.write(buf, 0, read);
		
		output.flush();
		output.close();
	}
	
	public void unzip() throws IOException
	{
		ZipFile zipFile = new ZipFile(patchFile);
		// Entries resolve under working/patch/; directory entries are created with mkdirs, file
		// entries are written straight to that path.
		String patchDirectory = Util.getWorkingDirectory() + "/patch/";
		
		for (Enumeration<? extends ZipEntry> zipEntries = zipFile.entries(); zipEntries.hasMoreElements();) 
		{
			ZipEntry zipEntry = zipEntries.nextElement();

			if (zipEntry.isDirectory()) 
			{
				Logger.log(Logger.LogType.INFO, String.format("Creating %s...\n", zipEntry.getName()));
				File dir = new File(patchDirectory + zipEntry.getName());
				dir.mkdirs();
			}
			else 
			{
				Logger.log(Logger.LogType.INFO, String.format("Extracting %s...\n", zipEntry.getName()));
				InputStream inputStream = zipFile.getInputStream(zipEntry);
				FileOutputStream outputStream = new FileOutputStream(patchDirectory + zipEntry.getName());
				IOUtil.copy(inputStream, outputStream);
			}
		}
	}
	
	public String createPatchScript() throws IOException
	{
		Script script = Script.createScript(Util.getWorkingDirectory() + "/patch");
		script.addSleep(4);
		
		String directory = Util.getWorkingDirectory();
		File patchDirectory = new File(directory, "patch");
		
		// Relies on the patch folder existing, which download guarantees.
		File files[] = patchDirectory.listFiles();
		boolean deletefiles = false;
		
		for ( int i=0 ; i<files.length ; i++ )
		{
			File file = files[i];
			
			// deletefiles.ctl lists one path per line, each turned into a delete step; every other
			// file except the archive is moved into the working directory.
			if ( file.getName().equals("deletefiles.ctl") )
			{
				deletefiles = true;
				FileInputStream stream = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				for ( String line=reader.readLine() ; line!=null ; line=reader.readLine() )
					script.addDeleteFile(line);
				stream.close();
			}
			else
			{
				if ( ! file.getName().equals("patch.zip") )
					script.addMoveFile(file.getAbsolutePath(), directory);
			}
		}
			
		// Cleanup steps come after all moves, so the archive and control file are removed only
		// once the patch is applied.
		script.addDeleteFile(patchFile.getAbsolutePath());
		
		if ( deletefiles ) 
			script.addDeleteFile("deletefiles.ctl");
		
		// The script then changes to the working directory and starts the application stub by a
		// path relative to it.
		script.addExecute(String.format("cd %s", directory));
		script.addExecute("../../MacOS/JavaApplicationStub");
		script.close();
		System.out.println(script.getPath());
		return script.getPath();
	}
}
