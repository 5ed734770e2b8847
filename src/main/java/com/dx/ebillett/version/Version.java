/*
 * Lazily created, single shared record of the program's version string and build date, both read
 * once in the private constructor. The version comes from the package manifest and the date from
 * the modification time of the code location.
 */
package com.dx.ebillett.version;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The version of the running program: the Implementation-Version of its jar, and the date its
 * code was built (the jar's or class directory's time).
 */
public class Version
{
	private static Version instance;
	private final String version;
	private final Date date;

	private Version()
	{
		String implementation = Version.class.getPackage().getImplementationVersion();
		// Without a manifest Implementation-Version, for example when running from a class
		// directory, the version is "1.0".
		version = implementation != null ? implementation : "1.0";
		long time = 0;
		try
		{
			URL location = Version.class.getProtectionDomain().getCodeSource().getLocation();
			// lastModified gives 0 for a missing file. Any failure, such as a location that is not
			// a file URL, also leaves 0.
			time = new File(location.toURI()).lastModified();
		} catch (Exception e)
		{
		}
		// A time of 0 falls back to the current time.
		date = new Date(time > 0 ? time : System.currentTimeMillis());
	}

	public static synchronized Version getInstance()
	{
		if (instance == null)
			instance = new Version();
		return instance;
	}

	public String getVersionString()
	{
		return version;
	}

	public String getFormattedDate()
	{
		// A new SimpleDateFormat is made on each call because that class is not thread-safe.
		return new SimpleDateFormat("dd.MM.yyyy").format(date);
	}
}
