package com.dx.ebillett.util;

import com.dx.common.Settings;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Addresses on the web server of this installation (setting web_host, host:port).
 */
public class DXUrl
{
	public static URL createUrl(String path) throws MalformedURLException
	{
		return new URL("http://" + Settings.getInstance().getValue("web_host", "127.0.0.1:8093") + path);
	}
}
