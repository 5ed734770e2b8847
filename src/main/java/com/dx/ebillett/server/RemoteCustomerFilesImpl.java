/*
 * Stores, reads, copies and deletes per-partner files under a configured root directory. Every
 * path-taking method first builds root/partnerID/path and passes it through inside, which throws
 * when the canonical result leaves that partner's directory. Logo writing and checking use a
 * separate configured image directory and the fixed name LOGO<partnerID>.jpg. All byte transfer
 * goes through the private write loop.
 */
package com.dx.ebillett.server;

import com.dx.common.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RemoteCustomerFilesImpl implements RemoteCustomerFiles
{
	/**
	 * Both directories are read once, when the class loads; the second argument is the value used
	 * when the setting is absent.
	 */
	private static final String root = Settings.getInstance().getValue("customer_files", "/mnt/pay-ebillett-customerfiles");
	private static final String showImages = Settings.getInstance().getValue("show_images", "/mnt/pay-ebillett-showimg");
	
	public void writeFile(long partnerID, String path, byte [] content) throws IOException
	{
		// The containment check runs before any directory is created, so a rejected path throws
		// before mkdirs can create folders outside the partner directory.
		File f = inside(partnerID, getFile(partnerID, path));
		
		if(!f.getParentFile().exists())
			f.getParentFile().mkdirs();

		ByteArrayInputStream bin = new ByteArrayInputStream(content);
		// FileOutputStream truncates an existing file, so writing to an existing path replaces its
		// content.
		FileOutputStream out = new FileOutputStream(f);
		
		write(bin, out);
		out.close();
	}

	public void changeLogo(long partnerID, byte[] content) throws IOException {
		FileOutputStream fileOutputStream = new FileOutputStream(showImages + "/LOGO" + partnerID + ".jpg");
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content);
		write(byteArrayInputStream, fileOutputStream);
		fileOutputStream.close();
	}

	@Override
	public String getShowLogoURL(long partnerID, long showID) throws IOException {
		// For partner 7 and show 42 this checks root/7/images/showlogo42.jpg, and the returned URL
		// mirrors that same relative path.
		File file = new File(String.format("%s/%d/images/showlogo%d.jpg", RemoteCustomerFilesImpl.root, partnerID, showID));
		if (file.exists()) {
			return "https://checkout.example/customerfiles/" + partnerID + "/images/showlogo" + showID + ".jpg";
		} else {
			return null;
		}
	}

	public boolean hasLogo(long partnerID) throws IOException
	{
		return new File(showImages + "/LOGO" + partnerID + ".jpg").exists();
	}
	
	private void write(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 1024-byte chunks until read returns -1 at end of stream; neither stream is
		// closed here, which is left to the caller.
		byte [] buffer = new byte[1024];
		
		int n = in.read(buffer);
		
		while(n >= 0)
		{
			out.write(buffer, 0, n);
			n = in.read(buffer);
		}
	}
	
	private File getFile(long partnerID, String path)
	{
		return new File(root + "/" + partnerID + "/" + path);
	}
	
	private File inside(long partnerID, File f) throws IOException
	{
		// Canonical paths resolve ".." and symlinks, so for partner 7 the path "../8/x" becomes
		// root/8/x and is refused. The separator is appended so that a sibling such as root/70
		// does not pass as inside root/7.
		String base = new File(root + "/" + partnerID).getCanonicalPath();
		String target = f.getCanonicalPath();
		
		if(!target.equals(base) && !target.startsWith(base + File.separator))
			throw new IOException("Ugyldig filsti");
		
		return f;
	}
	
	public byte[] readFile(long partnerID, String path) throws IOException
	{
		File f = inside(partnerID, getFile(partnerID, path));
		
		if(!f.exists())
			throw new IOException(path + ": No such file");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(f.getAbsolutePath());
		
		write(in, out);
		
		in.close();
		
		return out.toByteArray();
	}
	
	public boolean exists(long partnerID, String path) throws IOException
	{
		return inside(partnerID, getFile(partnerID, path)).exists();
	}
	
	public void deleteFile(long partnerID, String path) throws IOException
	{
		File f = inside(partnerID, getFile(partnerID, path));
		
		if(f == null || !f.exists())
			throw new IOException("Fant ikke fil");
		
		f.delete();
	}
	
	public void copyFile(long partnerID, String path, String newName) throws IOException
	{
		File f = inside(partnerID, getFile(partnerID, path));
		
		// The new name is resolved against the source file's folder and checked too, so a name
		// like "../x" cannot place the copy outside the partner directory.
		File newFile = inside(partnerID, new File(f.getParent(), newName));

		FileInputStream in = new FileInputStream(f);
		FileOutputStream out = new FileOutputStream(newFile);
		
		write(in, out);
		
		in.close();
		out.close();
	}
}
