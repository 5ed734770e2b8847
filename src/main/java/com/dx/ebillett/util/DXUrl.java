package com.dx.ebillett.util;

import com.dx.common.Settings;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Addresses on the web server of this installation (settings server_host and port).
 */
public class DXUrl
{
	public static URL createUrl(String path) throws MalformedURLException
	{
		Settings settings = Settings.getInstance();
		return new URL("http", settings.getValue("server_host", "127.0.0.1"), settings.getValueAsInteger("port", 8080), path);
	}
}
