/*
 * Parses an update server changelog once, in the constructor, against the running version from
 * Version. It keeps the newest version named, whether any newer version is required, and the text
 * of all newer entries. The getters only read what the constructor stored.
 */
package com.dx.ebillett.update;

import com.dx.ebillett.version.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The changelog.txt of a program on the update server, newest version first. A line that starts
 * with a digit starts a version ("1.2" or "1.2 required" for a patch that must be installed); the
 * lines after it describe its changes; lines starting with # are left out. Only the versions newer
 * than the running one count.
 */
public class ChangeLog
{
	private String latestVersion;
	private boolean required;
	private final StringBuilder changes = new StringBuilder();

	public ChangeLog(InputStream changelog) throws IOException
	{
		String current = Version.getInstance().getVersionString();
		BufferedReader reader = new BufferedReader(new InputStreamReader(changelog, "UTF-8"));
		boolean newer = false;
		try
		{
			// Example with current 1.2 and the lines "1.4 required", "fix A", "1.3", "fix B",
			// "1.2", "fix C": latestVersion is 1.4, required is true, and changes holds the first
			// four lines. "fix C" is dropped because newer turns false at 1.2.
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				if (line.startsWith("#"))
					continue;
				// Empty lines never start a version; inside a newer version they are kept as text.
				if (line.length() > 0 && Character.isDigit(line.charAt(0)))
				{
					String[] words = line.trim().split("\\s+");
					// The file is newest first, so the first header names the latest version.
					if (latestVersion == null)
						latestVersion = words[0];
					newer = compare(words[0], current) > 0;
					// Once set, required is never cleared, so one required newer version makes the
					// whole update required.
					if (newer && words.length > 1 && words[1].equalsIgnoreCase("required"))
						required = true;
				}
				if (newer)
					changes.append(line).append('\n');
			}
		} finally
		{
			// The stream is closed even when reading throws.
			changelog.close();
		}
	}

	/** Compares dotted version numbers part by part as numbers: 1.10 is newer than 1.9. */
	static int compare(String a, String b)
	{
		// Splitting on runs of non-digits turns "1.10" into 1 and 10, and missing parts count as
		// 0, so 1.2 equals 1.2.0. Example: compare("1.10", "1.9") returns 1 because 10 > 9.
		String[] as = a.split("\\D+"), bs = b.split("\\D+");
		for (int i = 0; i < Math.max(as.length, bs.length); i++)
		{
			long x = i < as.length && as[i].length() > 0 ? Long.parseLong(as[i]) : 0;
			long y = i < bs.length && bs[i].length() > 0 ? Long.parseLong(bs[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	public boolean hasChanges()
	{
		// True only when at least one version newer than the running one was found.
		return changes.length() > 0;
	}

	public String getLatestVersion()
	{
		return latestVersion;
	}

	public boolean isRequired()
	{
		return required;
	}

	public String toString()
	{
		return changes.toString();
	}
}
